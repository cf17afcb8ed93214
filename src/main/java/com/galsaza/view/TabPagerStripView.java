/*
 * Builds a horizontally scrolling strip of text tabs, shows one selected tab in red with a red
 * underline, and reports tab taps to an ITabClickListener. init rebuilds the strip from
 * titleEntries and selectIndex. Those come either from XML attributes or from installTabTitle; the
 * context-only constructor builds nothing until installTabTitle is called. The tab click handlers
 * and updateTabStrip share selectIndex, and updateTabStrip finds each tab by its child position in
 * cview.
 */
package com.galsaza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;

public class TabPagerStripView extends HorizontalScrollView
{
	/**
	 * Row of tab TextViews, one per title in title order; updateTabStrip reads child i as the tab
	 * for titleEntries[i].
	 */
	LinearLayout cview;
	ImageView vbottomBorder;// 底线条
	CharSequence[] titleEntries = new String[]{};
	/**
	 * A negative index passes the range checks in init and updateTabStrip but matches no tab, so
	 * nothing is highlighted and the underline is not placed.
	 */
	int selectIndex = -1;

	ITabClickListener tabClickListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public TabPagerStripView(Context context)
	{
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public TabPagerStripView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pagerTabStripView);
		selectIndex = a.getInt(R.styleable.pagerTabStripView_selectIndex, 0);
		titleEntries = a.getTextArray(R.styleable.pagerTabStripView_android_entries);
		a.recycle();

		init(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param titleEntries	标题
	 * @param selectIndex	默认选中的索引
	 */
	public TabPagerStripView(Context context, String[] titleEntries, int selectIndex)
	{
		super(context);

		installTabTitle(context, titleEntries, selectIndex);
	}

	/**
	 * 取得标签栏上的标题
	 */
	public CharSequence[] getTitleEntries()
	{
		return titleEntries;
	}

	/**
	 * 取得选中的索引
	 */
	public int getSelectIndex()
	{
		return selectIndex;
	}

	/**
	 * 取得标签栏中元素的个数
	 */
	public int getTabsCount()
	{
		return titleEntries == null ? 0 : titleEntries.length;
	}

	/**
	 * 生成标签栏
	 * 
	 * @param context
	 * @param titleEntries
	 * @param selectIndex
	 */
	public void installTabTitle(Context context, String[] titleEntries, int selectIndex)
	{
		this.titleEntries = titleEntries;
		this.selectIndex = selectIndex;

		init(context);
	}

	/**
	 * 初始化标签栏
	 */
	private void init(Context context)
	{
		// Skips the rebuild when there are no titles or the index is past the end, and leaves any
		// earlier strip in place; for example, 3 titles with selectIndex 3 return here.
		if ((titleEntries == null) || (selectIndex >= titleEntries.length))
		{
			return;
		}
		// 删除已生成的所有元素
		this.removeAllViews();

		// 设置整体布局
		final RelativeLayout rootLayout = new RelativeLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(rootLayout, params);

		cview = new LinearLayout(context);
		// Gives the row an id so the underline's BELOW rule can refer to it.
		cview.setId(0x0201);
		cview.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(cview, params);

		// 底线条
		vbottomBorder = new ImageView(context);
		vbottomBorder.setBackgroundColor(Color.RED);
		RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bparams.addRule(RelativeLayout.BELOW, cview.getId());
		vbottomBorder.setMaxHeight(1);
		vbottomBorder.setMinimumHeight(1);
		rootLayout.addView(vbottomBorder, bparams);

		int i = 0;
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (i = 0; i < titleEntries.length; i++)
		{
			final int pos = i;
			final TextView tv = new TextView(context);
			tv.setText(titleEntries[i]);
			tv.setMinWidth(100);
			tv.setMinHeight(50);
			tv.setPadding(5, 5, 5, 5);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(tvParams);

			cview.addView(tv);

			tv.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// 响应外部的点击效果
					if (pos != selectIndex)
					{
						// The listener hears only about a change of tab, and during its call
						// selectIndex still holds the old tab; with no listener set,
						// updateTabStrip below still moves the selection.
						if (tabClickListener != null)
						{
							tabClickListener.onClick(tv, pos, titleEntries);
							selectIndex = pos;
						}
					}
					updateTabStrip(pos);
				}
			});
		}
		// Paints the first selection once every tab exists.
		updateTabStrip(selectIndex);
	}

	/**
	 * 刷新选中效果
	 * 
	 * @param selectedIndex
	 */
	public void updateTabStrip(int selectedIndex)
	{
		// Same guard as init; the loop below also needs init to have filled cview with one child
		// per title.
		if ((titleEntries == null) || (selectedIndex >= titleEntries.length))
		{
			return;
		}

		selectIndex = selectedIndex;
		for (int i = 0; i < titleEntries.length; i++)
		{
			final TextView tv = (TextView)cview.getChildAt(i);
			tv.setTextColor(Color.BLACK);
			if (i == selectedIndex)
			{
				tv.setTextColor(Color.RED);
				// 延迟执行
				post(new Runnable(){

					// Runs later from the message queue, so the tab's left edge and width are read
					// after layout has had a chance to place it. The scroll keeps 100 px before
					// the tab in view: a tab at left 350 scrolls to 250, and one at left 40 asks
					// for -60, which the scroll view clamps to 0.
					@Override
					public void run()
					{
						// 自动定位
						TabPagerStripView.this.smoothScrollTo(tv.getLeft() - 100, 0);

						RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)vbottomBorder
								.getLayoutParams();
						// Moves the 1 px underline under the selected tab and gives it the tab's
						// measured width.
						params.leftMargin = tv.getLeft();
						params.width = tv.getMeasuredWidth();
						vbottomBorder.setLayoutParams(params);

					}
				});
			}
		}
	}

	/**
	 * 设置选中时的响应类
	 * 
	 * @param tabClickListener
	 */
	public void setTabClickListener(ITabClickListener tabClickListener)
	{
		this.tabClickListener = tabClickListener;
	}

	/**
	 * 选中时的响应接口类
	 * 
	 */
	public interface ITabClickListener
	{

		public void onClick(View v, int position, CharSequence[] Titles);
	}

}
