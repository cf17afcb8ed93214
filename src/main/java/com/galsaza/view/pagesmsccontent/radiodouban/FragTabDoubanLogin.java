/*
 * Shows a login form prefilled from saved session credentials and sends the typed name and
 * password through loginProxy. A reply that passes isLoginOK stores the credentials and replaces
 * the content of R.id.vfrag with a FragTabDoubanAppChls that carries the reply. A progress dialog
 * covers the request, and a delayed runnable on uihd closes it after 60 seconds if nothing
 * answers. The successful-login path and the failure callback both clear uihd's pending runnables,
 * which cancels that timeout. The register link pushes FragTabDoubanRegister, and the back button
 * pops the back stack, or calls goBack when the stack is empty.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.doubanradio.DoubanLoginProxy;
import com.galsaza.action.doubanradio.DoubanLoginSessions;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class FragTabDoubanLogin extends FragTabBackBase implements IInitView{
	/**
	 * Inflated once and reused on later onCreateView calls, so the typed fields keep their
	 * contents when the fragment is shown again.
	 */
	private View cview = null;

	private Button vBack = null;
	private Button vConfirm = null;
	private TextView vTitle = null;
	private EditText vEditName = null;
	private EditText vEditPwd = null;
	private TextView vRegister = null;
	/**
	 * Index 0 holds the saved user name and index 1 the saved password, as returned by
	 * DoubanLoginSessions.getLoginInfo; either entry may be null.
	 */
	private String[] LoginInfo;
	
	private DoubanLoginProxy loginProxy = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; it carries the timeout
	 * runnable and the posted fragment replacement.
	 */
	Handler uihd = new Handler();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginProxy = new DoubanLoginProxy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_douban_login, null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) parent.removeView(cview);
		}

		// initView must run before bindSlots, because bindSlots attaches listeners to the views
		// that initView looks up.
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
		vConfirm = (Button)cview.findViewById(R.id.vdouban_login_confirm);
		vEditName = (EditText)cview.findViewById(R.id.vdouban_login_edit_name);
		vEditPwd = (EditText)cview.findViewById(R.id.vdouban_login_edit_pwd);
		vTitle = (TextView) cview.findViewById(R.id.vtitle);
		vRegister = (TextView)cview.findViewById(R.id.vdouban_login_register);
		
		vTitle.setText(getString(R.string.title_douban).toUpperCase() + " FM " + getString(R.string.douban_login_confirm).toUpperCase());
		// The register text from the layout is reparsed as HTML so that markup in its string
		// resource is rendered rather than shown as raw tags.
		vRegister.setText(Html.fromHtml(vRegister.getText().toString()));
		
		LoginInfo = DoubanLoginSessions.getLoginInfo();
		// Each field is filled only when its saved value is non-null, so a missing entry leaves
		// that field as the layout defines it.
		if(LoginInfo[0] != null)
		vEditName.setText(LoginInfo[0]);
		if(LoginInfo[1] != null)
		vEditPwd.setText(LoginInfo[1]);
	}

	@Override
	public void bindSlots() {
		// back
		vBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				clickDouban();
			}
		});
		
		vRegister.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FragTabUtils.addFrag(getActivity(),R.id.vfrag, new FragTabDoubanRegister() , true);
			}
		});
		
		vConfirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Neither value is trimmed, so a name of one space counts as filled; the
				// empty-name check runs before the empty-password check.
				String strName = vEditName.getText().toString();
				String strPwd = vEditPwd.getText().toString();
				if(strName.length()>0)
				{
					if(strPwd.length()>0)
					{
						WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
						// 60秒超时
						uihd.postDelayed(new Runnable() {
							public void run() {
								WAApplication.me.showProgDlg(getActivity(), false, null);
							}
						}, 60 * 1000);
						// The reply arrives at listener; on success, the credentials that are
						// saved come from the reply rather than from these strings.
						loginProxy.BackUpQueue(strName,strPwd, 1, 10, listener);
					}
					else
						WAApplication.me.toastMessage(getActivity(), true , "请输入密码");
				}
				else
					WAApplication.me.toastMessage(getActivity(), true , "请输入用户名");
				
			}
		});
	}

	
	
	DlnaServiceProvider.IQueryDoubanQueue listener = new DlnaServiceProvider.IQueryDoubanQueue() {

		@Override
		public void onSuccess(final SourceItemDouban doubanQueueItem) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			int msgID = 0;
			String markSearch = doubanQueueItem.MarkSearch.trim();
			if(markSearch.equals("1"))
			{
				msgID = R.string.douban_login_1;
			}
			else if(markSearch.equals("2"))
			{
				msgID = R.string.douban_login_2;
			}
			else if(markSearch.equals("3"))
			{
				msgID = R.string.douban_login_3;
			}
			else if(markSearch.equals("4"))
			{
				msgID = R.string.douban_login_4;
			}
			else if(markSearch.equals("5"))
			{
				msgID = R.string.douban_login_5;
			}
			else if(markSearch.equals("6"))
			{
				msgID = R.string.douban_login_6;
			}
			
			if(msgID != 0)
			WAApplication.me.toastMessage(getActivity(), true , WAApplication.me.getString(msgID));
			
			if(doubanQueueItem.isLoginOK())
			{			
				DoubanLoginSessions.saveLoginInfo(doubanQueueItem.Login_username, doubanQueueItem.Login_password);
				// Removing every pending callback cancels the 60-second timeout before it can fire
				// after navigation.
				if(uihd != null)
					uihd.removeCallbacksAndMessages(null);
				
		        // The replacement runs later on uihd, so it rechecks getActivity and the
		        // R.id.vfrag container in case the fragment was detached in the meantime.
		        uihd.post(new Runnable() {
		            public void run() {
		            	final FragTabDoubanAppChls frag = new FragTabDoubanAppChls();
		    			if (frag != null) {
		    				frag.setUserInfo(doubanQueueItem);
		    				if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
		    					FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, frag, false);
		    				}
		    			}
		            }
		        });
			}
		}

		@Override
		public void onFailure(Throwable arg0) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			if(uihd != null)
				uihd.removeCallbacksAndMessages(null);
			String msg = WAApplication.me.getString(R.string.douban_login_2);
			WAApplication.me.toastMessage(getActivity(), true, msg);
		}
	};
	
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
	
	private void clickDouban()
	{
		FragmentActivity activity =  getActivity();
		if(activity != null)
		{
			// When the back stack has entries, the top one is popped; goBack is used only when the
			// stack is empty. Nothing happens while the fragment has no activity.
			int c = activity.getSupportFragmentManager().getBackStackEntryCount();
			if(c > 0)
			{
				FragTabUtils.popBack(getActivity());
			}
			else
			{
				goBack();
			}
		}
		
		
		boolean isDebug = true;
		
		if(!isDebug) 
		{
			String pleaseWait = getActivity().getString(R.string.pleasewait) ;
			WAApplication.me.showProgDlg(getActivity(), true , pleaseWait);
			loginProxy.queryLogin(new DlnaServiceProvider.IQueryDoubanQueue() {

				@Override
				public void onSuccess(final SourceItemDouban doubanQueueItem) {
					if(uihd != null)
						uihd.removeCallbacksAndMessages(null);
					
			        uihd.post(new Runnable() {
			            public void run() {
			            	WAApplication.me.showProgDlg(getActivity(), false, null);
			            	final FragTabDoubanAppChls frag = new FragTabDoubanAppChls();
			    			if (frag != null) {
			    				frag.setUserInfo(doubanQueueItem);
			    				if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
			    					FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, frag, false);
			    				}
			    			}
			            }
			        });
				}
	
				@Override
				public void onFailure(Throwable arg0) {
					if(uihd != null)
						uihd.removeCallbacksAndMessages(null);
					
			        uihd.post(new Runnable() {
			            public void run() {
			            	WAApplication.me.showProgDlg(getActivity(), false, null);
							final FragTabDoubanAppChls frag = new FragTabDoubanAppChls();
				    			if (frag != null) {
				    				frag.setUserInfo(null);
				    				if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
				    					FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, frag, false);
				    				}
				    			}
			            }
			        });
				}
			});
		}
	}
}
