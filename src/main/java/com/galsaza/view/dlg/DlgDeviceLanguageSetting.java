/*
 * A centered, untitled dialog with two radio choices, English and Chinese, whose buttons report to
 * an IOnLanSubmitListener. SetCurrLan chooses which button starts checked. Confirm sends the code
 * of the checked choice, and cancel sends only the dialog. The dialog never dismisses itself and
 * ignores back presses and outside taps, so without a listener neither button closes it.
 */
package com.galsaza.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.utils.FontManager;

/**
 * Lint's default-locale warning comes from the toUpperCase call in SetCurrLan.
 */
@SuppressLint("DefaultLocale")
public class DlgDeviceLanguageSetting extends Dialog
{
	TextView vtitle;
	RadioGroup vlan_group;
	LinearLayout vlan_group_lanbox;
	RadioButton vlan_group_ch;
	RadioButton vlan_group_en;
	Button vcancel;
	Button vconfirm;
	private String strCurrLan = "";

	IOnLanSubmitListener onLanguageSubmitListener;

	private Context context;

	public DlgDeviceLanguageSetting(Context context)
	{
		super(context);
		this.context = context;
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.setContentView(createContentView());

	}

	/**
	 * strLan must not be null. The match ignores case and looks for a substring: "en_us" or
	 * "xx-EN_US" selects English, while "zh_cn", "" or any other text selects Chinese.
	 */
	public void SetCurrLan(String strLan)
	{
		strCurrLan = strLan;
		if (strCurrLan.toUpperCase().contains("EN_US"))
		{
			vlan_group_en.setChecked(true);
			vlan_group_ch.setChecked(false);
		}
		else
		{
			vlan_group_en.setChecked(false);
			vlan_group_ch.setChecked(true);
		}
	}

	private View createContentView()
	{
		View cview = LayoutInflater.from(context).inflate(R.layout.dlg_device_language_setting, null);
		FontManager.changeFonts((ViewGroup)cview);
		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vcancel = (Button)cview.findViewById(R.id.lan_cancel);
		vconfirm = (Button)cview.findViewById(R.id.lan_confirm);
		vlan_group = (RadioGroup)cview.findViewById(R.id.lan_group);
		vlan_group_en = (RadioButton)cview.findViewById(R.id.lan_group_en);
		vlan_group_ch = (RadioButton)cview.findViewById(R.id.lan_group_ch);
		vconfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (onLanguageSubmitListener != null)
				{
					// Sends the lower-case code "en_us" or "zh_cn". If neither button is checked,
					// nothing is sent.
					if (vlan_group_en.isChecked())
						onLanguageSubmitListener.onConfirm(DlgDeviceLanguageSetting.this, "en_us");
					else if (vlan_group_ch.isChecked())
						onLanguageSubmitListener.onConfirm(DlgDeviceLanguageSetting.this, "zh_cn");
				}
			}
		});

		vcancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// The listener decides whether to dismiss the dialog.
				if (onLanguageSubmitListener != null)
					onLanguageSubmitListener.onCancel(DlgDeviceLanguageSetting.this);
			}

		});
		return cview;
	}

	public void setOnLanSubmitListener(IOnLanSubmitListener onLanguageSubmitListener)
	{
		this.onLanguageSubmitListener = onLanguageSubmitListener;
	}

	public interface IOnLanSubmitListener
	{
		void onCancel(Dialog dlg);

		void onConfirm(Dialog dlg, String strlan);
	}
}
