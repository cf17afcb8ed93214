/*
 * Shows a Pandora entry page whose header button opens the login form by swapping
 * FragTabPandoraLogin into the vfrag container. As on the login page, onCreateView inflates its
 * view once, reuses it on later calls, then calls initView, bindSlots and initUtils in that order
 * so the header widgets are found before their listeners are set.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.pandora.PandoraLoginProxy;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

public class FragTabPandoraLoginQuery extends FragTabBackBase implements IInitView {
	View cview;
	Handler uihd = new Handler();
	PTRScrollView vscroller;
	Button vlogin;
	Button vback;
	TextView vtitle;
	
	PandoraLoginProxy loginProxy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginProxy = new PandoraLoginProxy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Later calls detach the cached view from its previous parent before returning it again,
        // because a view can have only one parent.
        if(cview==null)
        {
        	cview = inflater.inflate(R.layout.frag_pandora_login_query, null);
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
    public void onPause() {
    	super.onPause();
    }
	
	@Override
	public void initView() {
		vscroller = (PTRScrollView)cview.findViewById(R.id.vscroller);
		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vback = (Button)cview.findViewById(R.id.vback);
		// The header's vmore button serves as the login button: it is made visible and relabelled,
		// its background is removed, and it gets white text and 10-pixel padding.
		vlogin = (Button)cview.findViewById(R.id.vmore);
		
		vlogin.setVisibility(View.VISIBLE);
		vlogin.setText(R.string.pandora_login_confirm);
		vlogin.setBackgroundDrawable(null);
		vlogin.setTextColor(getResources().getColor(R.color.white));
		vlogin.setPadding(10, 10, 10, 10);
		
		vtitle.setText(getString(R.string.title_pandora).toUpperCase());

		vscroller.setMode(PullToRefreshBase.Mode.BOTH);
        vscroller.setJustScrolling(true);
        vscroller.getRefreshableView().setFillViewport(true);
        
	}


	@Override
	public void bindSlots() {
		
		// Back-button handling is delegated to the FragTabBackBase helper.
		bindSlotsForBackView(vback);
		vlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Replaces this page only while it is attached to an activity that still has the
				// vfrag container, so a late tap after detaching does nothing.
				if(getActivity()!=null && getActivity().findViewById(R.id.vfrag)!=null)
				{
					FragTabUtils.replaceFrag(getActivity(), R.id.vfrag,
							new FragTabPandoraLogin(), false);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		
	}
}
