package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager activity: one page per TabInfo that the subclass adds in supplyTabs, each page a new
 * instance of the tab's fragment class. The value supplyTabs returns is the page shown first.
 * All pages are kept alive.
 */
public class RUDY_IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	protected RUDY_ViewPagerCompat mPager;
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rudy_indicator);

		int current = supplyTabs(mTabs);
		mPager = (RUDY_ViewPagerCompat) findViewById(R.id.vpager);
		mPager.setOffscreenPageLimit(Math.max(1, mTabs.size() - 1));
		mPager.setAdapter(new TabPagerAdapter());
		navigate(current);
		mPager.addOnPageChangeListener(this);
		onPageSelected(mPager.getCurrentItem());
	}

	/**
	 * Subclasses add their pages to tabs and return the index of the first page shown.
	 */
	protected int supplyTabs(List<TabInfo> tabs) {
		return 0;
	}

	/**
	 * The fragment of a page; a subclass that keeps its pages in fields hands them over here.
	 */
	protected Fragment getPageFragment(int position) {
		return Fragment.instantiate(this, mTabs.get(position).clss.getName());
	}

	public void navigate(int page) {
		if (mPager != null && page >= 0 && page < mTabs.size())
			mPager.setCurrentItem(page);
	}

	@Override
	public void onPageSelected(int position) {
		WAApplication.iCurrentTabIndex = position;
		MenuSlideInstaller.me().getMenuBarConfigure().setCurrentPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {

		TabPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return getPageFragment(position);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}
	}
}
