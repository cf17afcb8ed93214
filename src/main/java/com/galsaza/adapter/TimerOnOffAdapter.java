/*
 * Lists timer choices as text rows, each with a mark that shows whether it is the selected one.
 * The strings set by setCurrList are shown with a fixed suffix from the string resources, and
 * selectIndex decides which single row gets the chosen drawable.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class TimerOnOffAdapter extends BaseAdapter
{
	private List<String> mCurrList = new ArrayList<String>();
	private Context context = null;

	/**
	 * A value of -1 means no row is marked, since positions start at 0.
	 */
	private int selectIndex = -1;

	public TimerOnOffAdapter(Context context)
	{
		this.context = context;
	}

	public void setCurrList(List<String> list)
	{
		mCurrList = list;
	}

	/**
	 * Only stores the index; the caller must refresh the list to redraw the marks.
	 */
	public void setSelectedIndex(int index)
	{
		selectIndex = index;
	}

	public List<String> getCurrList()
	{
		return this.mCurrList;
	}

	@Override
	public int getCount()
	{
		return mCurrList == null ? 0 : mCurrList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View view_ret = view;
		HolderView hv = null;
		if (view == null)
		{
			hv = new HolderView();
			view_ret = LayoutInflater.from(context).inflate(R.layout.item_timer_onoff, null);
			hv.vTxtTimer = (TextView) view_ret.findViewById(R.id.vtitle);
			hv.vImgIcon = (ImageView) view_ret.findViewById(R.id.vicon);

			view_ret.setTag(hv);
		}
		else
		{
			hv = (HolderView) view_ret.getTag();
		}

		String item = mCurrList.get(position);
		// The suffix is read through the application object rather than through the adapter's
		// context.
		hv.vTxtTimer.setText(item + WAApplication.me.getResources().getString(R.string.audioplay_timer_009));

		// Both branches set a drawable so that a recycled row never keeps the mark of the row it
		// showed before.
		if (this.selectIndex == position)
		{
			hv.vImgIcon.setBackgroundResource(R.drawable.global_choice);
		}
		else
		{
			hv.vImgIcon.setBackgroundResource(R.drawable.global_nochoice);
		}

		return view_ret;
	}

	static class HolderView
	{
		private TextView vTxtTimer;
		private ImageView vImgIcon;
	}
}
