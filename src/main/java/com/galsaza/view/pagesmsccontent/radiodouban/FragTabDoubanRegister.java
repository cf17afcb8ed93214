/*
 * Collects a user name and password for a new account, checks them locally, and then sends them
 * through RegisterProxy.UserRegister. The request runs under a progress dialog, with a 60-second
 * dismissal runnable on uihd. The listener turns the reply into a message: "duplicate_uid" reports
 * an existing account, and "ok" reports success and adds a FragTabDoubanLogin to R.id.vfrag. Any
 * other result only closes the dialog, and a failure shows the registration-failed message. The
 * back button pops the back stack.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.doubanradio.DoubanRegisterProxy;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.InputerChecker;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

public class FragTabDoubanRegister extends FragTabBackBase implements IInitView{
	/**
	 * Reused across onCreateView calls and detached from its old parent first, because a view can
	 * have only one parent.
	 */
	private View cview = null;

	private Button vBack = null;
	private TextView vTitle = null;
	private EditText vEditName = null;
	private EditText vEditPwd = null;
	private Button vBtnFinish = null;
	
	Handler uihd = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterProxy = new DoubanRegisterProxy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_douban_register, null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) parent.removeView(cview);
		}

		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void initView() {
		vBack = (Button) cview.findViewById(R.id.vback);
		vTitle = (TextView) cview.findViewById(R.id.vtitle);
		vBtnFinish = (Button) cview.findViewById(R.id.vpandora_regist_confirm);
		vEditName = (EditText)cview.findViewById(R.id.vdouban_register_edit_name);
		vEditPwd = (EditText)cview.findViewById(R.id.vdouban_register_edit_pwd);
		
		vTitle.setText(getString(R.string.douban_register_title).toUpperCase() + " " + getString(R.string.title_douban).toUpperCase() + " FM");
	}
	
	
	/**
	 * Created in onCreate; listener is a field set when the fragment is constructed, so it exists
	 * before any click can reach UserRegister.
	 */
	DoubanRegisterProxy RegisterProxy = null;
	final DoubanRegisterProxy.IDoubanUserRegisterListener listener = new DoubanRegisterProxy.IDoubanUserRegisterListener() {
		@Override
		public void onSuccess(final String Result) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// The "duplicate_uid" branch leaves the timeout runnable pending; when it fires 60
			// seconds later, it only repeats the dialog dismissal.
			if(Result.equals("duplicate_uid"))
			{
				WAApplication.me.toastMessage(getActivity(), true , getString(R.string.douban_result_already_registered));
			}
			else if(uihd != null)
			{
				// For every other result the pending timeout is cancelled first; only "ok" then
				// shows the success message and adds a login page, and any other string does
				// nothing further.
				uihd.removeCallbacksAndMessages(null);
		        uihd.post(new Runnable() {
		            public void run() {    	
		            	if(Result.equals("ok"))
		            	{
		            		WAApplication.me.toastMessage(getActivity(), true , getString(R.string.douban_result_success_registered));
							FragTabUtils.addFrag(getActivity(),R.id.vfrag, new FragTabDoubanLogin(), false);
		            	}
		            }
		        });
			}
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			if(uihd != null)
				uihd.removeCallbacksAndMessages(null);
			
			WAApplication.me.toastMessage(getActivity(), true , getString(R.string.douban_result_failed_registered));
		}
	};
	
	
	
	@Override
	public void bindSlots() {
		// back
		vBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FragTabUtils.popBack(getActivity());
			}
		});
		
		vBtnFinish.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The name is trimmed before InputerChecker validates it, but the password is not:
				// "abc" (3 characters) is rejected, while "abcd" or "ab  " (4 characters) passes
				// the length check.
				String UserName = vEditName.getText().toString().trim();
				String PassWord = vEditPwd.getText().toString();
				if(!InputerChecker.isValidDoubanUserName(UserName))
				{
					WAApplication.me.toastMessage(getActivity(), true , getString(R.string.douban_result_invalid_username));
					return;
				}
				
				if(PassWord.length() < 4)
				{
					WAApplication.me.toastMessage(getActivity(), true , getString(R.string.douban_result_password_too_short));
					return;
				}
				{
					WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
					// 60秒超时
					if(uihd != null)
						uihd.removeCallbacksAndMessages(null);
					uihd.postDelayed(new Runnable() {
						public void run() {
							WAApplication.me.showProgDlg(getActivity(), false, null);
						}
					}, 60 * 1000);
					RegisterProxy.UserRegister(UserName, PassWord, listener);
				}
				
			}
		});
	}

	

		
		@Override
		public void initUtils() {}

		private synchronized void clearFragmentStack() {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			while (true) {
				fm.popBackStackImmediate();
				int c = fm.getBackStackEntryCount();
				if (c > 0)
					continue;
				else
					break;
			}
			while (true) {
				int c = fm.getBackStackEntryCount();
				if (c > 0) {
					fm.popBackStack();
					continue;
				}
				break;
			}
		}
		
	}
