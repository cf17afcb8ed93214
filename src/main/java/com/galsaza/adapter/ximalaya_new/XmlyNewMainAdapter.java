/*
 * Drives one row layout with three kinds of item, chosen by currType and not by the element:
 * categories with a cover, or two kinds of text-only entries. The list from setList and the type
 * from setCurrType must agree, because getView casts each element to the class that the type
 * selects. Rows are reused through a HolderView stored in the view tag.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewMainAdapter extends ScrollImageBaseAdapter{
	List<XmlyNewBaseItem> mList = new ArrayList<XmlyNewBaseItem>(); 
	/**
	 * 1 selects XmlyNewCategoriesListItem, 2 selects XmlyNewZhiboItemInfo and 3 selects
	 * XmlyNewZhuboItemInfo. The starting value is 1.
	 */
	private int currType = 1;//1 categories 2zhibo 3 zhubo
	Context context;
	
	public XmlyNewMainAdapter(Context context){
		this.context = context;
	}
	
	public void setList(List<XmlyNewBaseItem> mlist){
		this.mList = mlist;
	}
	
	/**
	 * Changing the type without swapping the list to matching elements makes the cast in getView
	 * throw.
	 */
	public void setCurrType(int type){
		this.currType = type;
	}
	
	public List<XmlyNewBaseItem> getList(){
		return this.mList;
	}

	@Override
	public int getCount() {
		return (null == mList) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class HolderView{
		ImageView vimg = null;
		TextView  vtitle = null;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv;
		
		// All three types share one layout, so any recycled row can serve any type.
		if (view == null){
			hv = new HolderView();
			
			view = (LayoutInflater.from(context)).inflate(R.layout.item_ximalay_new_main, null);
			hv.vimg = (ImageView) view.findViewById(R.id.vicon);
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);
						
			view.setTag(hv);
		
		}else{
			hv = (HolderView)view.getTag();
			
		}
		
		// The icon is made visible again because a recycled row may have been hidden by a type 2
		// or 3 bind. For type 1, mImageLoader must be set, since it is called without a null
		// check.
		if(currType == 1) {
			hv.vimg.setVisibility(View.VISIBLE);
			XmlyNewCategoriesListItem info = (XmlyNewCategoriesListItem) mList.get(position);
			hv.vtitle.setText(info.category_name);
			mImageLoader.DisplayImage(info.cover_url_large, hv.vimg, R.drawable.global_images, null);
		}else if(currType == 2){
			// Types 2 and 3 carry no image, so the icon is hidden rather than left showing a
			// recycled cover.
			hv.vimg.setVisibility(View.GONE);
			XmlyNewZhiboItemInfo info = (XmlyNewZhiboItemInfo) mList.get(position);
			hv.vtitle.setText(info.province_name);
		}else if(currType == 3){
			hv.vimg.setVisibility(View.GONE);
			XmlyNewZhuboItemInfo info = (XmlyNewZhuboItemInfo) mList.get(position);
			// A currType outside 1 to 3 binds nothing, and the row keeps whatever it showed last.
			hv.vtitle.setText(info.vcategory_name);			
		}
		
		return view;
	}
}
