/*
 * Shows a list of fragments as ViewPager pages: each fragment is added to the FragmentManager
 * without a container, and its view is then put straight into the pager. The page objects are
 * therefore fragment views, not fragments. List order is page order: attachFragment appends a
 * fragment, detachFragment removes one, and setFragmentList swaps in a whole list. As the pager's
 * page listener, the adapter records the selected index, resumes the selected fragment and pauses
 * its neighbours, then forwards each page event to an optional IFragmentChangeListener.
 */
package com.galsaza.view.pagesmsccenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter implements  ViewPager.OnPageChangeListener{
	@Override
	public Fragment getItem(int arg0) {
		Log.v("frag", "getItem"+arg0);
		return fragmentList.get(arg0);
	}
	
	/**
	 * Registers itself with the pager as both adapter and page listener. The list is still empty
	 * at that point, so the pager shows no pages until fragments are attached.
	 */
	public FragmentAdapter(FragmentManager fm,ViewPager vpage,String source ) {
		this(fm);	
		this.source=source;
		this.vpage=vpage;
		vpage.setAdapter(this);
		vpage.setOnPageChangeListener(FragmentAdapter.this);
	}

	/**
	 * Index i is pager position i. getFragmentList returns this same object, not a copy.
	 */
	List<Fragment> fragmentList=new ArrayList<Fragment>();

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fm= fm;
		
	}


	@Override
	public int getItemPosition(Object object)                   {
		// A page is where its fragment now stands in the list; one whose fragment is gone (after
		// setFragmentList) is dropped on notifyDataSetChanged.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (fragmentList.get(i).getView() == object) return i;
		}
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	

	int count=0;
	

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page object is the view that instantiateItem added, so it is removed even when its
		// fragment has left the list.
		Log.v("frag", "destroyItem:"+	position);
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.v("frag", "instantiateItem:"+position);
		Fragment fragment = fragmentList.get(position);
		// A fragment that is not yet added is added with no container, and the add is run at once,
		// so its view exists before getView is read below.
		if(!fragment.isAdded()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			/**
			 * Committing may throw IllegalStateException
			 * (e.g. after onSaveInstanceState), so the exception is ignored here.
			 */
			try {
			   ft.commitAllowingStateLoss();
			   fm.executePendingTransactions();
			}catch (Exception e){}
		}
			
		// A view kept from an earlier call is already in the pager. Adding a view that already has
		// a parent throws IllegalStateException.
		if(fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
			Log.v("frag", "instantiateItem:"+position +"added");
		}
		return fragment.getView();
	}
	
	/**
	 * The last fragment passed to the base class, used to skip repeated calls for the same page.
	 */
	private Fragment primaryItemFragment = null;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if(position<fragmentList.size()){
			Fragment tmpFrag = fragmentList.get(position);
			if(primaryItemFragment == null || !tmpFrag.equals(primaryItemFragment)){
				primaryItemFragment = tmpFrag;
				// FragmentStatePagerAdapter.setPrimaryItem casts its object to Fragment to set
				// menu visibility and the user-visible hint. For that reason the fragment is
				// passed here rather than the view that serves as the page object.
				super.setPrimaryItem(container, position, primaryItemFragment);
			}
		}
	}
	
	/**
	 * A position at or past the end of the list does nothing. Otherwise the fragment leaves the
	 * list first, and the pager is rebuilt only if the fragment was not already detached.
	 */
	public synchronized void detachFragment(int position){
		if(position<fragmentList.size()){
			Fragment fragment=fragmentList.remove(position);
			if(!fragment.isDetached()){
				  FragmentTransaction  ft =  fm.openTransaction();
					   ft.detach(fragment);
					ft.commitAllowingStateLoss();
					fm.executePendingTransactions();
				// Setting the adapter again rebuilds all pages. Then the page before the removed
				// one is selected; for example, removing index 3 selects 2.
				vpage.setAdapter(FragmentAdapter.this);
				if(position>0){
					vpage.setCurrentItem(position-1);
		    	}
				notifyDataSetChanged();
			}
		}
	}
	public synchronized void attachFragment(Fragment fragment){
		fragmentList.add(fragment);
		notifyDataSetChanged();
	}

	/**
	 * Set only in onPageSelected, so it stays 0 until the first page is selected.
	 */
	private int currentPageIndex;
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	FragmentManager fm;
	private String source;
	ViewPager vpage;



	/***
	 * 	对子类实现的通知接口
	 *
	 *
	 */
	public interface IFragmentChangeListener{
		public void onFragmentSelected(int position);
		public void onFragmentScrolled(int position, float positionOffset,int positionOffsetPixels);
		public void onFragmentScrollStateChanged(int state);
		
	}


	
	public List<Fragment> getFragmentList(){
		return fragmentList;
	}
	
	/**
	 * The caller's list object is kept as is, not copied, so later edits to it change the pages
	 * after the next notifyDataSetChanged.
	 */
	public void setFragmentList(List<Fragment> list ){
		this.fragmentList=list;
		notifyDataSetChanged();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if(fragmentChangeListener!=null){
			fragmentChangeListener.onFragmentScrollStateChanged(state);
		}
	} 

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if(fragmentChangeListener!=null){
			fragmentChangeListener.onFragmentScrolled(position, positionOffset, positionOffsetPixels);
		}
	}
	
	
	IFragmentChangeListener fragmentChangeListener;
	@Override 
	public void onPageSelected(int position) { 
		// The index and the fragment lifecycle calls are updated before the listener runs, so the
		// listener sees the new page already resumed.
		currentPageIndex=position;

//		Strategy #3:
		fragmentManagerStrategy3(position);

		if(fragmentChangeListener!=null){
			fragmentChangeListener.onFragmentSelected(position);
		}
	}

	boolean isAdded(Fragment fragment){
		return fragment.isAdded();
	}
	
	private void fragmentManagerStrategy1(int position){
		fragmentList.get(position).onPause();
		if(fragmentList.get(position).isAdded()){
			fragmentList.get(position).onResume();
		}
	}
	
	private void fragmentManagerStrategy2(int position){
		for(int i=0;i<fragmentList.size();i++){
			Fragment fragment=fragmentList.get(i);
			if(i!=position){
				fragment.onPause();
			}else{
				fragment.onResume();
			}
		}
	}
	
	/**
	 * Only the selected page and its direct neighbours are touched. With five pages, selecting 2
	 * resumes 2 and pauses 1 and 3; selecting 4 pauses 3; selecting 0 pauses 1. A single page is
	 * only resumed.
	 */
	private void fragmentManagerStrategy3(int position){
		Fragment currentFragment=fragmentList.get(position);
		if(isAdded(currentFragment)){
			currentFragment.onResume();
		}
		if(position>0&&position+1<fragmentList.size()){
			Fragment prevFragment=fragmentList.get(position-1);
			Fragment nextFragment=fragmentList.get(position+1);
			if(isAdded(prevFragment)){
				prevFragment.onPause();
			}
			if(isAdded(nextFragment)){
				nextFragment.onPause();
			}
			
		}else if(position>0&&position==fragmentList.size()-1){
			Fragment prevFragment=fragmentList.get(position-1);
			prevFragment.onPause();
		}else if(position==0&&position+1<fragmentList.size()){
			Fragment nextFragment=fragmentList.get(position+1);
			if(isAdded(nextFragment)){
				nextFragment.onPause();
			}
		}
	}

	/**
	 * Passing null stops the forwarding; page events then only drive the fragment lifecycle calls.
	 */
	public void setFragmentChangeListener(
			IFragmentChangeListener fragmentChangeListener) {
		this.fragmentChangeListener = fragmentChangeListener;
	}
	
}
