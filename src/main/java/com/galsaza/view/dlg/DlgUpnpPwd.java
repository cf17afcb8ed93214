/*
 * Modal dialog that asks for a speaker's password, names the speaker SSID in its prompt, and has a
 * checkbox that switches the field between masked and visible text. The three-argument constructor
 * configures the window and then builds the view. Confirm passes the checkbox state and the typed
 * text to the registered callback, and cancel calls the callback's dismiss method. Neither button
 * closes the dialog itself, so the callback owner has to dismiss it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.utils.FontManager;

/**
 * 
 * 输入upnp密码界面,带checkbox的
 * 
 * 
 */
public class DlgUpnpPwd extends Dialog {
	private String oldPassword;
	TextView vtitle;
	EditText pwdinputer;
	private Context context;
	private String speakerSSID;
	IPasswordCallback pwdCallback;

	/**
	 * Builds no content view and leaves context null; only the three-argument form creates the
	 * views that setTitle and setEditHint use.
	 */
	public DlgUpnpPwd(Context context) {
		super(context);
	}

	public DlgUpnpPwd(Context context, String oldPassword, String speakerSSID) {
		this(context);
		this.oldPassword = oldPassword;
		this.context = context;
		this.speakerSSID = speakerSSID;

		getWindow().getAttributes().gravity = Gravity.CENTER;
		// requestFeature must be called before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		this.setCanceledOnTouchOutside(false);
		// Neither back nor an outside tap closes it, which leaves the two buttons as the only way
		// out.
		this.setCancelable(false);

		setContentView(createContentView());

	}

	private View createContentView() {
		View dlgView = LayoutInflater.from(context).inflate(
				R.layout.dlg_repeat_password, null);
		FontManager.changeFonts((ViewGroup) dlgView);

		vtitle = (TextView) dlgView.findViewById(R.id.vtitle);
		pwdinputer = (EditText) dlgView.findViewById(R.id.upnp_psd_inputer);
		final CheckBox pwdHideCheck = (CheckBox) dlgView
				.findViewById(R.id.upnp_pwd_hide);
		final Button cfmbtn = (Button) dlgView.findViewById(R.id.upnp_confirm);
		final Button cclbtn = (Button) dlgView.findViewById(R.id.upnp_cancel);
		// The prompt is the title, a blank line, then the SSID placed between the two surrounding
		// strings.
		vtitle.setText(context.getString(R.string.pwd_title) + ":\n\n"
				+ context.getString(R.string.wifi_link_appwd_inputer)
				+ speakerSSID
				+ context.getString(R.string.wifi_link_appwd_inputer_end));

		// Null leaves the field empty; otherwise the previous password is prefilled.
		if (oldPassword != null) {
			pwdinputer.setText(oldPassword);
		}

		cfmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwdCallback != null) {
					// Reads the field on each tap, so the callback gets the current text and
					// checkbox state.
					pwdCallback.doAlertConfirm(pwdHideCheck.isChecked(),
							pwdinputer.getText().toString());
				}
			}
		});

		cclbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwdCallback != null) {
					pwdCallback.doAlertDismiss();
				}
			}
		});

		pwdHideCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChenked) {
				if (isChenked) {
					// The password variation only has an effect when combined with
					// TYPE_CLASS_TEXT, so both flags are set in each branch.
					pwdinputer.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				} else {
					pwdinputer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}

		});
		return dlgView;
	}

	/**
	 * Replaces the whole composed prompt, SSID included.
	 */
	public void setTitle(String title) {
		vtitle.setText(title);
	}

	public void setEditHint(String strText) {
		pwdinputer.setHint(strText);
	}

	public void setPasswordCallback(IPasswordCallback pwdCallback) {
		this.pwdCallback = pwdCallback;
	}

	public interface IPasswordCallback {
		public void doAlertConfirm(boolean bHide, String pwd);

		public void doAlertDismiss();
	}

}
