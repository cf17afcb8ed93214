/*
 * Pages through a fixed set of tutorial pictures in a ViewPager. The constructor inflates one page
 * per resource ID up front, and the pager methods add and remove those same views rather than
 * creating new ones.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dosstingba.R;

import java.util.ArrayList;
import java.util.List;

public class TurtorsAdapter extends PagerAdapter
{
	Activity context;
	List<View> pictures;

	public TurtorsAdapter(int[] pictureID, Activity context)
	{
		this.context = context;
		pictures = new ArrayList<View>();

		for (int i = 0; i < pictureID.length; i++)
		{
			View v = LayoutInflater.from(context).inflate(R.layout.dlg_turtors_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.dlg_turtors_pic);
			img.setBackgroundResource(pictureID[i]);
			pictures.add(v);
		}
	}

	@Override
	public int getCount()
	{
		return pictures.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return arg0 == arg1;
	}

	/**
	 * POSITION_NONE makes the pager drop and recreate every page on a data change.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView(pictures.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The view is detached first because a view that still has a parent cannot be added again.
		View v = pictures.get(position);
		if (v != null)
		{
			((ViewPager) container).removeView(v);
			((ViewPager) container).addView(v, 0);
		}
		return v;
	}

}
