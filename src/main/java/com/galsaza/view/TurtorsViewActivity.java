/*
 * Shows a full-window tutorial screen: a ViewPager of three images and a close button. onCreate
 * registers the activity with WAActivityManager, then runs initView, bindSlots and initUtils in
 * that order, because bindSlots uses the views that initView looks up. The adapter is set last,
 * once vpage has been found.
 */
package com.galsaza.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import com.dosstingba.R;
import com.galsaza.adapter.TurtorsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;

/**
 * 设备教程
 * 
 *
 */
public class TurtorsViewActivity extends Activity implements IInitView
{

	ImageView vback;
	ViewPager vpage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dlg_turtors);

		Window wd = this.getWindow();
		// Sizes the window to fill the screen in both directions.
		wd.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		WAActivityManager.me().addActivity(this);

		initView();
		bindSlots();
		initUtils();

		vpage.setAdapter(new TurtorsAdapter(new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher }, this));

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void initView()
	{
		vpage = (ViewPager)this.findViewById(R.id.dlg_pictures_view);
		vback = (ImageView)this.findViewById(R.id.dlg_close_handler);

	}

	@Override
	public void bindSlots()
	{
		vback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Closes the activity through the activity manager, matched by class, and then
				// applies the slide-left transition.
				WAActivityManager.me().finishActivity(TurtorsViewActivity.class);
				TurtorsViewActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	@Override
	public void initUtils()
	{
	}

}
