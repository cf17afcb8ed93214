/*
 * An untitled dialog where the user types an alias. The text is checked with InputerChecker, and
 * valid text goes to an IAliasEditorListener. Cancel dismisses the dialog but confirm never does,
 * so the listener receives the dialog and has to close it itself. The setters fill in the title,
 * the hint and the starting text after construction.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.InputerChecker;

public class DlgAliasEditor extends Dialog
{
	View cview;
	TextView vtitle;
	EditText valias;
	TextView vcancel;
	TextView vconfirm;

	public IAliasEditorListener editListener;

	/**
	 * a simple dialog for editing alias
	 * 
	 * @param context
	 */
	public DlgAliasEditor(Context context)
	{
		super(context);

		Window win = getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable made with no argument is transparent, so the window draws only the
		// layout.
		win.setBackgroundDrawable(new ColorDrawable());

		cview = LayoutInflater.from(context).inflate(R.layout.dlg_alias_editor_new, null);
		this.setContentView(cview);
		FontManager.changeFonts((ViewGroup)cview);

		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		valias = (EditText)cview.findViewById(R.id.valias);
		vcancel = (TextView)cview.findViewById(R.id.vcancel);
		vconfirm = (TextView)cview.findViewById(R.id.vconfirm);

		vcancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		vconfirm.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(View v)
			{
				// The text is trimmed before it is checked and before it is passed on: "  Kitchen
				// " becomes "Kitchen".
				String aliasText = valias.getText().toString().trim();

				if (!InputerChecker.isValidAlias(aliasText))
				{
					// The error message is built by inserting the rename-error text into the
					// input-error format string. The dialog stays open so the user can try again.
					String strErrorInfor = String.format(WAApplication.me.getString(R.string.msg_edittext_inputerror),
							WAApplication.me.getString(R.string.msg_rename_error));
					// The context given to the constructor must be an Activity, or this cast fails
					// when input is rejected.
					WAApplication.me.toastMessage((Activity)context, true, strErrorInfor);
					return;
				}
				if (editListener != null)
					editListener.onConfirm(DlgAliasEditor.this, aliasText);
			}
		});
	}

	public void setDlgTitle(String dlgTitle)
	{
		this.vtitle.setText(dlgTitle);
	}

	public void setDlgPlaceHolder(String dlgPlaceHolder)
	{
		this.valias.setHint(dlgPlaceHolder);
	}

	public void setDlgOldHolder(String strOldHolder)
	{
		this.valias.setText(strOldHolder);
	}

	public void setEditListener(IAliasEditorListener editListener)
	{
		this.editListener = editListener;
	}

	public interface IAliasEditorListener
	{
		void onConfirm(Dialog dlg, String alias);
	}

}
