/*
 * Shows the WPS step of the link wizard. The layout is inflated once and cached, and its hint text
 * gets an inline image built from HTML. Each time the page resumes, a looping frame animation
 * starts. Prev sends the host activity back to LINK_STEP1 and Next moves it to LINK_STEP3, each
 * after the base-class handler runs.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;

public class FragEasyLinkWPS extends FragEasyLinkBackBase implements IInitView{

	private View cview = null;
	private TextView mTxtBelowTopHint = null;

	private ImageView vWPSCenterImg = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cview outlives view recreation, so a cached view still attached to an earlier container
		// is detached first; Android refuses to add a view that already has a parent.
		if (cview == null)
		{
			cview = inflater.inflate(R.layout.frag_link_wps_pager, null);
		}
		else if (cview.getParent() != null)
		{
			((ViewGroup)cview.getParent()).removeView(cview);
		}
		
		// initView must run on every creation because onResume uses the two views it looks up.
		initView();
		bindSlots();
		initUtils();
		
		bindSlots4StepPrevNext(cview);
		return cview;
	}

	@Override
	public void initView() {
		mTxtBelowTopHint = (TextView)cview.findViewById(R.id.txt_belowtop_press_wps);		
		// Resolves the drawable resource id given in the <img> src attribute
		Html.ImageGetter myImgGet = new Html.ImageGetter() 
		{
			@Override
			public Drawable getDrawable(String source) 
			{
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				// Html image spans draw within the drawable's bounds, so without this the image
				// would take no space.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		         return d;
			}
		};
		String tmpText = WAApplication.me.getResources().getString(R.string.deviceaddflow_wpstips_001);
		// String.format puts the img tag into the string's placeholder, and Html.fromHtml then
		// calls myImgGet with the src value to get the drawable.
		mTxtBelowTopHint.append(Html.fromHtml(String.format(tmpText,
				"<img src=\"2130837652\">"), myImgGet, null));		
		setPrevTitle(cview, getString(R.string.global_prev));
		setNextTitle(cview, getString(R.string.global_next));
		vWPSCenterImg = (ImageView)cview.findViewById(R.id.img_WPS_center_gifpic);
	}

	@Override
	public void bindSlots() {
		
		
	}

	@Override
	public void initUtils() {
		
		
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		mTxtBelowTopHint.setVisibility(View.VISIBLE);
		vWPSCenterImg.setVisibility(View.VISIBLE);
		
		// The cast needs the image's background to be an AnimationDrawable; setOneShot(false)
		// makes the frames loop until stopped.
		AnimationDrawable ad = (AnimationDrawable) vWPSCenterImg.getBackground();
		ad.setOneShot(false);
		ad.start();
	}

	
	@Override
	public void onClickPrev() 
	{
		// The base handler runs before the page is replaced.
		super.onClickPrev();
		((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_STEP1);
	}

	@Override
	public void onClickNext() 
	{
		super.onClickNext();
		((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_STEP3);
	}
}
