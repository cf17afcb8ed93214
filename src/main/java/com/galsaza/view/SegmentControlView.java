/*
 * Shows a single row of tabs in a GridView, each tab an inflated view holding an image and a
 * title. Callers set the selected images, unselected images and titles with chained setters, then
 * call installTabs. installTabs builds one view per title and uses one column per tab, with an
 * adapter that hands back those prebuilt views. A tap goes to performClickTabItem, which ignores
 * the tab already selected. Otherwise it restyles every tab as unselected, marks the chosen one,
 * and notifies the listener. selectIndex starts at -1, meaning no tab is selected.
 */
package com.galsaza.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dosstingba.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentControlView extends GridView {
	SingleChoiceAdapter adapter;// 适配器
	public interface ITabItemClickListener
	{
		public void onClick(int position,View clickView);	
	}
	ITabItemClickListener tabItemClickListener;
	int selectIndex = -1;
	List<View> tabViewList = new ArrayList<View>();
	public SegmentControlView(Context context) {
		super(context);
		this.context = context;
	}
	
	public SegmentControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	Context context;
	int[] drawableSelectIds;
	int[] drawableUnselectIds;
    String[] tabTitles;

	
	public SegmentControlView setDrawableSelectIds(int[] drawableSelectIds) {
		this.drawableSelectIds = drawableSelectIds;
		return this;
	}

	public SegmentControlView setDrawableUnselectIds(int[] drawableUnselectIds) {
		this.drawableUnselectIds = drawableUnselectIds;
		return this;
	}
	
	public SegmentControlView setTabTitles(String[] tabTitles) {
		this.tabTitles = tabTitles;
		return this;
	}

	boolean isInstalled = false;
	public void installTabs() {
		// Tabs are built at most once.
		if (isInstalled) {
			return;
		}
		// Returns without building anything if any array is null, there are no titles, or the
		// lengths differ. For example, 3 titles, 3 selected ids and 2 unselected ids stop here.
		// isInstalled then stays false, so a later call can retry.
		if (drawableSelectIds == null || drawableUnselectIds == null || tabTitles == null
				|| tabTitles.length == 0 || drawableSelectIds.length != drawableUnselectIds.length 
				|| drawableUnselectIds.length != tabTitles.length
				) {
			return;
		}
		isInstalled = true;
		for (int i = 0; i < tabTitles.length; i++) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_tab_box, null);
			ImageView vimg = (ImageView) v.findViewById(R.id.tab_img);
			TextView vtxt = (TextView) v.findViewById(R.id.tab_txt);
			vtxt.setText(tabTitles[i]);
			vimg.setBackgroundResource(drawableUnselectIds[i]);
			tabViewList.add(v);
		}
		adapter = new SingleChoiceAdapter();
		// One column per tab keeps all tabs in a single row.
		setNumColumns(tabTitles.length);
		// 去掉点击后的效果
		setSelector(new ColorDrawable());
		setAdapter(adapter); 
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				performClickTabItem(position);
			}
		});
	}

	/**
	 * Requires installTabs to have run and position to be within the tab count. Calling it
	 * directly restyles the tabs without notifying the listener.
	 */
	public void updateTabBackground(int position) {
		selectIndex = position;
		// Resets every tab to black text and its unselected image, then gives the chosen tab white
		// text and its selected image.
		for (int i = 0; i < tabTitles.length; i++) {
			View v = tabViewList.get(i);
			ImageView vimg = (ImageView) v.findViewById(R.id.tab_img);
			TextView vtxt = (TextView) v.findViewById(R.id.tab_txt);
			vtxt.setTextColor(Color.BLACK);
			vimg.setBackgroundResource(drawableUnselectIds[i]);
		}
		View v = tabViewList.get(position);
		ImageView vimg = (ImageView) v.findViewById(R.id.tab_img);
		TextView vtxt = (TextView) v.findViewById(R.id.tab_txt);
		vtxt.setTextColor(0xffffffff);
		vimg.setBackgroundResource(drawableSelectIds[position]);
		adapter.notifyDataSetChanged();
	}

	public void performClickTabItem(int position)
	{
		// Tapping the tab that is already selected changes nothing and sends no callback.
		if (selectIndex != position)
		{
			selectIndex = position;
			updateTabBackground(position);
			if( tabItemClickListener != null)
			{
				tabItemClickListener.onClick(position,tabViewList.get(position));
			}
		}
	}

	class SingleChoiceAdapter extends BaseAdapter {
		public int getCount() {
			return tabViewList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View v, ViewGroup parent) {
			// Ignores the recycled view and returns the stored tab view, so the styling applied in
			// updateTabBackground is what appears on screen.
			return tabViewList.get(pos);
		}
	}

	@Override
	public ListAdapter getAdapter() {
		// Returns the tab adapter, which is null until installTabs succeeds.
		return adapter;
	}
	public void setTabItemClickListener(ITabItemClickListener tabItemClickListener) {
		this.tabItemClickListener = tabItemClickListener;
	}

}
