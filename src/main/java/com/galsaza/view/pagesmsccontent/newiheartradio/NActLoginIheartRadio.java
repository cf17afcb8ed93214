/*
 * Login screen that prefills the saved account and password, checks that neither field is empty
 * and calls NIHeartRadioAction.IHRadioLogin behind a progress dialog. On success it stores the
 * credentials and the logged-in flag through NIHeartRadioSharedPreference, then closes. The login,
 * "maybe later" and quit buttons all end in initPrivateContent, which may hide the menu-bar
 * fragment before finishing. Separately, onCreate tries a one-time client registration, tracked by
 * a counter in the "index" preferences file.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.action.iheartradio.NIHeartRadioSharedPreference;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.IHRClientItem;
import com.galsaza.model.iheartradio.IHRLoginItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;

public class NActLoginIheartRadio extends Activity implements IInitView {
	public static final String TAG = NActLoginIheartRadio.class
			.getSimpleName();
	private EditText iheart_account;
	private EditText iheart_password;
	private TextView iheart_login;
	private TextView iheart_maybe_later;
	private ImageView iheartradio_login_quit;
	/**
	 * When true, initPrivateContent hides the menu-bar fragment before finishing; a successful
	 * login forces it to true whatever the intent carried.
	 */
	private boolean bChangedFrag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_niheartradio_login);
		Intent intent0 = getIntent();
		// The extra defaults to true, so a caller that omits it gets the fragment-hiding
		// behaviour.
		bChangedFrag = intent0.getBooleanExtra("NActLoginIheartRadio", true);
		// initView must run before bindSlots, because bindSlots attaches listeners to the views
		// that initView looks up.
		initView();
		bindSlots();
		initUtils();
		ResiterIHRClient();
	}

	// Registers the radio client only the first time this screen is opened
	private void ResiterIHRClient() {
		final SharedPreferences preferences = getSharedPreferences("index", Context.MODE_PRIVATE);
		// A stored count of 0 means registration has not been attempted yet or the last attempt
		// failed.
		int count = preferences.getInt("index", 0);
		if (count == 0) {
			SharedPreferences.Editor editor = preferences.edit();
			// The counter is committed before the request starts, so reopening the screen while a
			// request is pending does not register again; onFailure puts it back to 0 so the next
			// open retries.
			editor.putInt("index", ++count);
			editor.commit();
			NIHeartRadioAction.RegisterRadioClient(new NIHeartRadioAction.IHRRegsiterClientResponseListener() {
				@Override
				public void onSuccess(Object _item) {
				}

				@Override
				public void onFailure(Throwable error) {
					preferences.edit().putInt("index", 0).commit();
				}

				@Override
				public void onSuccess(IHRClientItem item) {
				}
			});
		}
	}

	@Override
	public void initView() {
		iheart_account = (EditText) findViewById(R.id.iheart_accont_edit);
		iheart_password = (EditText) findViewById(R.id.iheart_password_edit);
		iheart_login = (TextView) findViewById(R.id.iheart_login_relative);
		iheart_maybe_later = (TextView) findViewById(R.id.iheart_maybe_relative);
		iheartradio_login_quit = (ImageView) findViewById(R.id.iheartradio_login_quit);
		// Prefills the fields from the last successful login stored by saveCurrentAccount.
		String account0 = NIHeartRadioSharedPreference.getInstance().getName();
		String password0 = NIHeartRadioSharedPreference.getInstance().getPassword();
		iheart_account.setText(account0);
		iheart_password.setText(password0);

	}

	@Override
	public void bindSlots() {
		iheart_login.setOnClickListener(onclickListener);
		iheart_maybe_later.setOnClickListener(onclickListener);
		iheartradio_login_quit.setOnClickListener(onclickListener);
	}

	@Override
	public void initUtils() {

	}

	View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden for both fields whichever button was tapped.
			hideInputMethod(iheart_account);
			hideInputMethod(iheart_password);
			if (iheart_login == v) {
				String tmpAccount = iheart_account.getText().toString();
				String tmpPwd = iheart_password.getText().toString();
				Resources mResource = WAApplication.me.getResources();
				// The account is checked first, so when both fields are empty only the account
				// toast appears.
				if (tmpAccount == null || tmpAccount.length() == 0) {
					WAApplication.me.toastMessage(NActLoginIheartRadio.this, true, mResource.getString(R.string.sourcemanage_iheart_custom_005));
				} else if (tmpPwd == null || tmpPwd.length() == 0) {
					WAApplication.me.toastMessage(NActLoginIheartRadio.this, true, mResource.getString(R.string.sourcemanage_iheart_custom_007));
				} else {

					// Both onFailure and onSuccess dismiss this dialog; onSuccess(Object) leaves
					// it alone.
					WAApplication.me.showProgDlg(NActLoginIheartRadio.this,
							true, getString(R.string.pleasewait));
					NIHeartRadioAction.IHRadioLogin(tmpAccount, tmpPwd,
							new NIHeartRadioAction.IHRadioLoginResponseListener() {

								@Override
								public void onSuccess(Object _item) {

								}

								@Override
								public void onFailure(Throwable error) {
									WAApplication.me.showProgDlg(
											NActLoginIheartRadio.this, false,
											null);
									WAApplication.me.toastMessage(
											NActLoginIheartRadio.this,
											true,
											WAApplication.me.getResources()
													.getString(
															R.string.iheart_radio_loadfail));
								}

								@Override
								public void onSuccess(IHRLoginItem item) {
									WAApplication.me.showProgDlg(
											NActLoginIheartRadio.this, false,
											null);
									WAApplication.me.toastMessage(
											NActLoginIheartRadio.this,
											true,
											WAApplication.me.getResources()
													.getString(
															R.string.iheart_radio_loadok));
									// The credentials are read again from the edit fields, then
									// the screen closes with the fragment hidden.
									saveCurrentAccount();
									bChangedFrag = true;
									initPrivateContent();
								}
							});
				}

			} else if (iheart_maybe_later == v) {
				// "Maybe later" and quit both close the screen without saving anything.
				initPrivateContent();
			} else if (iheartradio_login_quit == v) {
				initPrivateContent();
			}
		}
	};

	protected void hideInputMethod(EditText editView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request is only sent while an input method is active.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void saveCurrentAccount() {
		String strAccount = iheart_account.getText().toString();
		String strPassword = iheart_password.getText().toString();
		NIHeartRadioSharedPreference.getInstance().saveData(strAccount,
				strPassword);
		NIHeartRadioSharedPreference.getInstance().setLoginStatus(true);
	}

	/**
	 * Shared exit path for all three buttons; it always finishes the activity.
	 */
	private void initPrivateContent() {
		if (bChangedFrag == true) {
			MenuSlideInstaller.me().getMenuBarConfigure().setFragmentHide(true);
			MenuSlideInstaller.me().notifyIHeartRadioHide();
		}
		finish();
	}

}
