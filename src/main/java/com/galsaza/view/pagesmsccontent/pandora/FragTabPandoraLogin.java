/*
 * Shows a login form for a Pandora name, password and an optional proxy host and port, and submits
 * it through a PandoraLoginProxy. The form is filled in from the live session or from saved login
 * info. onCreateView reuses the inflated view, then calls initView, bindSlots and initUtils in
 * that order, so the widgets exist before listeners are attached. Login shows a progress dialog,
 * posts a 60-second dismissal on uihd and calls onLogin with loginListener. The listener cancels
 * that dismissal, shows a toast for MarkSearch codes 1 to 6, and on success saves the credentials
 * and switches to the content page.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.pandora.PandoraLoginProxy;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class FragTabPandoraLogin extends FragTabBackBase implements IInitView {
	/**
	 * Root view kept across onCreateView calls, so the same widgets and the text typed into them
	 * are reused when the fragment is shown again.
	 */
	View cview;
	/**
	 * Shared by the login timeout and the success navigation; removeCallbacksAndMessages(null) on
	 * it cancels both.
	 */
	Handler uihd;
	public FragTabPandoraLogin()
	{
		// The no-argument Handler binds to the looper of the thread that constructs the fragment.
		uihd = new Handler();
	}
	PTRScrollView vscroller;
	EditText vname;
	EditText vpwd;
	TextView vOpen;
	EditText vagent;
	EditText vipPort;
	LinearLayout vLayout;
	Button vlogin;
	Button vback;
	TextView vtitle;
	
	/**
	 * The down arrow is shown while the proxy section is visible and the right arrow while it is
	 * hidden.
	 */
	final int resIDExpended = R.drawable.icon_pandora_down;
	final int restIDCollapsed = R.drawable.icon_pandora_right;
	
	PandoraLoginProxy loginProxy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginProxy = new PandoraLoginProxy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflate only once; on later calls the cached view is detached from its old parent,
        // because a view can't be added to a second parent.
        if(cview==null)
        {
        	cview = inflater.inflate(R.layout.frag_pandora_login, null);
        }else
        {
        	if(cview.getParent()!=null)
        	{
        		ViewGroup parent = (ViewGroup)cview.getParent();
        		parent.removeView(cview);
        	}
        }
        
        initView();
        bindSlots();
        initUtils();
        return cview;
	}
	@Override
	public void initView() {
		vscroller = (PTRScrollView)cview.findViewById(R.id.vscroller);
		vname = (EditText)cview.findViewById(R.id.vpandora_name);
		vpwd = (EditText)cview.findViewById(R.id.vpandora_pwd);
		vOpen = (TextView)cview.findViewById(R.id.vpandora_open);
		vagent = (EditText)cview.findViewById(R.id.vpandora_agent);
		vipPort = (EditText)cview.findViewById(R.id.vpandora_port);
		vLayout = (LinearLayout)cview.findViewById(R.id.vpandora_agent_hide);
		vlogin = (Button)cview.findViewById(R.id.vpandora_login);
		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vback = (Button)cview.findViewById(R.id.vback);
		
		vtitle.setText(getString(R.string.title_pandora).toUpperCase());
		// Restricts the port field to numeric input.
		vipPort.setInputType(InputType.TYPE_CLASS_NUMBER);

		vscroller.setMode(PullToRefreshBase.Mode.BOTH);
        vscroller.setJustScrolling(true);
        vscroller.getRefreshableView().setFillViewport(true);
        
		// The toggle always starts with the collapsed icon.
		setOpenViewIcon(restIDCollapsed);
		
		// With an active login, all four fields come from the session, and the proxy host and port
		// come from getLoginProxyInfo().
		if(PandoraLoginSessions.isLoginOK())
		{
			vpwd.setText(PandoraLoginSessions.Pwd);
			vname.setText(PandoraLoginSessions.Name);
			String[] proxyPort = PandoraLoginSessions.getLoginProxyInfo();
			vagent.setText(proxyPort[0]);
			vipPort.setText(proxyPort[1]);
		}else
		{
			// Otherwise fall back to saved info: index 0 is the name, index 1 the password, and an
			// optional third entry is split into host and port. For example {"user","pw"} fills
			// only name and password, because proxyPort stays empty.
			String[] proxyPort = new String[0];
			String []infoes = PandoraLoginSessions.getLoginInfo();
			if(infoes.length>=2)
			{
				vname.setText(infoes[0]);
				vpwd.setText(infoes[1]);
				if(infoes.length>2)
				{
					proxyPort = PandoraLoginSessions.getLoginProxyInfo(infoes[2]);
				}
			}
			
			// Null or fewer than two entries leaves the proxy fields as they are.
			if(proxyPort!=null && proxyPort.length>=2)
			{
				vagent.setText(proxyPort[0]);
				vipPort.setText(proxyPort[1]);
			}
		}
	}
	
	private void setOpenViewIcon(int resID)
	{
		// Bounds must be set by hand, because setCompoundDrawables draws with the drawable's
		// current bounds rather than its intrinsic size.
		Drawable d = getResources().getDrawable(resID);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());	        
        vOpen.setCompoundDrawables(d,null,null,null);
	}

	@Override
	public void bindSlots() {
		vback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Navigate only while the activity still hosts the vfrag container: the query page
				// when not logged in, otherwise the content page.
				if(getActivity()!=null && getActivity().findViewById(R.id.vfrag)!=null)
				{
					if(!PandoraLoginSessions.isLoginOK())
					{
						FragTabPandoraLoginQuery frag = new FragTabPandoraLoginQuery();
						if(frag!=null)
						{
							FragTabUtils.replaceFrag(getActivity(), R.id.vfrag,
									frag, false);
						}
					}else
					{
						FragTabPandoraContent frag = new FragTabPandoraContent();
						if(frag!=null)
						{
							FragTabUtils.replaceFrag(getActivity(), R.id.vfrag,
									frag, false);
						}
					}
				}
			}
		});
		vlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name = vname.getText().toString();
				String pwd = vpwd.getText().toString();
				String proxy = vagent.getText().toString();
				String port = vipPort.getText().toString();
				
				// The name is checked before the password, so only the first empty field is
				// reported; text of only whitespace counts as empty.
				if(name.trim().length()==0)
				{
					String strErrorInfor = String.format(
							WAApplication.me.getString(R.string.msg_edittext_inputerror), 
							WAApplication.me.getString(R.string.pandora_login_name));
					
					WAApplication.me.toastMessage(getActivity(), true,
							strErrorInfor);
				}else if(pwd.trim().length()==0)
				{
					String strErrorInfor = String.format(
							WAApplication.me.getString(R.string.msg_edittext_inputerror), 
							WAApplication.me.getString(R.string.msg_pwderror));
					WAApplication.me.toastMessage(getActivity(), true,
							strErrorInfor);
				}else
				{
					proxy = proxy+":"+port;
					
					// No proxy host and no port entered
					if(proxy.trim().equals(":"))
					{
						proxy="";
					}
					
					boolean isValidate = true;
					if(name.trim().length()==0 || pwd.trim().length()==0)
					{
						isValidate = false;
					}
					
					if(isValidate)
					{
						// The dialog stays up until loginListener closes it or the delayed
						// runnable below fires.
						WAApplication.me.showProgDlg(getActivity(), true ,WAApplication.me.getString(R.string.pleasewait));
						
						// Dismiss the progress dialog if no login result arrives within a minute
						uihd.postDelayed(new Runnable() {
							@Override
							public void run() {
								WAApplication.me.showProgDlg(getActivity(), false ,null);
							}
						}, 60000);
						
						// The result arrives in loginListener, which closes the dialog and cancels
						// the 60000 ms fallback through uihd.
						loginProxy.onLogin(name, pwd, proxy, loginListener);
					}else
					{
						WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getString(R.string.pandora_login_failed));
						loginProxy.queryLogin(new DlnaServiceProvider.IQueryPandoraQueue() {
							
							@Override
							public void onSuccess(SourceItemPandora pandoraQueueItem) {
								if(!pandoraQueueItem.isLoginOK())
								{
									FragTabPandoraLogin frag = new FragTabPandoraLogin();
									if(frag!=null && getActivity()!=null
											&& getActivity().findViewById(R.id.vfrag)!=null)
									{
										FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, frag, false);
									}
								}
							}
							
							@Override
							public void onFailure(Throwable error) {
								
							}
						});
						
					}
				}
			}
		});
		vOpen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Shows or hides the proxy section and swaps the arrow to match; postInvalidate
				// requests a redraw of the root view.
				if(vLayout.getVisibility()==View.VISIBLE)
				{
					vLayout.setVisibility(View.GONE);
					setOpenViewIcon(restIDCollapsed);
				}else
				{
					vLayout.setVisibility(View.VISIBLE);
					setOpenViewIcon(resIDExpended);
				}
				cview.postInvalidate();
			}
			
		});
	}
	

	@Override
	public void initUtils() {

	}
	
	/**
	 * Handles the result of onLogin; both callbacks first close the progress dialog.
	 */
	PandoraLoginProxy.IPandoraLoginListener loginListener = new PandoraLoginProxy.IPandoraLoginListener(){

		@Override
		public void onSuccess(Object result) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// Cancels the pending 60-second dismissal, since the dialog is already closed.
			uihd.removeCallbacksAndMessages(null);
			SourceItemPandora item = (SourceItemPandora)result;
			// MarkSearch is trimmed before matching, so " 3 " maps to pandora_error_3; any other
			// value, including empty, leaves msgID at 0 and no toast is shown.
			String markSearch = item.MarkSearch.trim();
			int msgID = 0;

			if(markSearch.equals("1"))
			{
				msgID = R.string.pandora_error_1;
			}else if(markSearch.equals("2"))
			{
				msgID = R.string.pandora_error_2;
			}else if(markSearch.equals("3"))
			{
				msgID = R.string.pandora_error_3;
			}else if(markSearch.equals("4"))
			{
				msgID = R.string.pandora_error_4;
			}else if(markSearch.equals("5"))
			{
				msgID = R.string.pandora_error_5;
			}else if(markSearch.equals("6"))
			{
				msgID = R.string.pandora_error_6;
			}
			
			// Android resource IDs are never 0, so 0 marks "no message".
			if(msgID!=0)
			{
				WAApplication.me.toastMessage(getActivity(), true,
						WAApplication.me.getString(msgID));
			}
			
			
			// The error toast and the navigation are independent: a MarkSearch code is still shown
			// when isLoginOK is true.
			if(item.isLoginOK())
			{
				// Stores the username, password and proxy reported by the result item, not the
				// typed fields.
				PandoraLoginSessions.saveLoginInfo(item.Login_username, item.Login_password, item.Http_proxy);
				if(uihd!=null)
				{
					uihd.removeCallbacksAndMessages(null);
				}
				// Navigation runs later on uihd, and the replace happens only if the activity
				// still has the vfrag container when the runnable runs.
				uihd.post(new Runnable() {

					@Override
					public void run() {
						FragTabPandoraContent frag = new FragTabPandoraContent();
						if(frag!=null && getActivity()!=null
								&& getActivity().findViewById(R.id.vfrag)!=null)
						{
							FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, frag, false);
						}
					}
					
				});
			}
			
		}

		@Override
		public void onFailure(Throwable error) {
			// Every failure shows the pandora_error_2 text, the same message as MarkSearch "2".
			WAApplication.me.showProgDlg(getActivity(), false, null);
			
			if(uihd!=null)
			{
				uihd.removeCallbacksAndMessages(null);
				WAApplication.me.toastMessage(getActivity(), true,
						WAApplication.me.getString(R.string.pandora_error_2));
			}
		}
		
	};
	
}
