/*
 * Binds a list of hot-album items to list rows that show a cover, the album title, the play count
 * and the last-update time. The caller hands over the list with setCurrList, and getView reads it
 * by position, casting each element to XmlyNewAlbumListHotItem. Rows are reused through a
 * HolderView stored in each inflated view's tag. A click anywhere on a row goes to the listener
 * set with setOnAdapterItemClickListener, along with the position and the current list. Covers
 * load through the base class's mImageLoader, and only while isInitShow() is false.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewAlbumListAdapter extends ScrollImageBaseAdapter {
	private Context context = null;
	private List<XmlyNewBaseItem> mList = new ArrayList<XmlyNewBaseItem>();
	/**
	 * Tab type is only stored and returned through setCurrTabType/getCurrType; nothing in getView
	 * reads it.
	 */
	int type=0;
	
	/**
	 * Both prefixes are resolved once in the constructor, so binding a row does no resource
	 * lookup.
	 */
	private String mPlayCountPrefix = "";
	private String mUpdateAtPrefix = "";

	public XmlyNewAlbumListAdapter(Context context) {
		this.context = context;
		mPlayCountPrefix = context.getResources().getString(R.string.txt_xmly_play_count);
		mUpdateAtPrefix = context.getResources().getString(R.string.Last_update);
	}

	/**
	 * Keeps the caller's list reference as is, with no copy. A null list is accepted and makes
	 * getCount report zero.
	 */
	public void setCurrList(List<XmlyNewBaseItem> mList) {
		this.mList = mList;
	}

	public List<XmlyNewBaseItem> getCurrList() {
		return mList;
	}

	public void setCurrTabType(int type){
		this.type = type;
	}
	
	public int getCurrType(){
		return this.type;
	}
	
	@Override
	public int getCount() {
		return (null == mList) ? 0 : mList.size();
	}

	/**
	 * Returns the position, not the element, so callers needing the item must index getCurrList()
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class HolderView {
		public View vcontainer = null;
		public Button vmore = null;
		public ImageView vicon = null;
		public TextView vtitle = null;
		public TextView vnum = null;
		public TextView vupdtime = null;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv;
		final XmlyNewAlbumListAdapter currentAdapter = this;

		// A fresh row is inflated and its views are looked up once. A recycled row reuses the
		// holder kept in its tag, which avoids findViewById on every bind.
		if (view == null) {
			hv = new HolderView();
			view = (LayoutInflater.from(context)).inflate(
					R.layout.item_ximalaya_new_albumlist, null);
			hv.vicon = (ImageView) view.findViewById(R.id.vicon);
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);
			hv.vnum = (TextView) view.findViewById(R.id.vnum);
			hv.vupdtime = (TextView) view.findViewById(R.id.vupdtime);
			hv.vmore = (Button) view.findViewById(R.id.vmore);
			hv.vcontainer = view;

			view.setTag(hv);

		} else {
			hv = (HolderView) view.getTag();

		}

		// Assumes every element is an XmlyNewAlbumListHotItem; any other XmlyNewBaseItem subclass
		// throws ClassCastException here.
		XmlyNewAlbumListHotItem xa = (XmlyNewAlbumListHotItem) mList
				.get(position);

		// The shared row layout carries a "more" button that this list never shows. The null check
		// covers a layout without that view, because findViewById then returns null.
		if(hv.vmore!=null){
			hv.vmore.setVisibility(View.GONE);
		}

		// The row position is kept on the title view's tag so code holding only that view can
		// recover which item it shows.
		hv.vtitle.setTag(position);
		hv.vtitle.setText(xa.album_title);
		hv.vnum.setText(mPlayCountPrefix + " " + xa.play_count);
		// updated_at is turned into display text by mills2DateTime. For example the Last_update
		// string, a space, then the formatted time.
		hv.vupdtime.setText(mUpdateAtPrefix + " "
				+ XmlyNewHttpRequestAction.mills2DateTime(xa.updated_at));

		// When isInitShow() is true or no loader is set, the icon is not touched, so it keeps
		// whatever image the view held before.
		if (!currentAdapter.isInitShow() && mImageLoader != null) {
			mImageLoader.DisplayImage(xa.cover_url_large, hv.vicon,
					getDefaultCoverId(), null);
		}

		// A new listener is attached on every bind so it captures this row's position. It reads
		// onAdapterItemClickListener at click time, so a listener set later still receives clicks.
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onAdapterItemClickListener != null)
					onAdapterItemClickListener.onAdapterItemClick(position,
							currentAdapter.getCurrList());
			}

		});
		return view;
	}

	/**
	 * Package-private and null until set; a null value makes row clicks do nothing.
	 */
	OnAdapterItemClickListener onAdapterItemClickListener;

	public void setOnAdapterItemClickListener(
			OnAdapterItemClickListener onAdapterItemClickListener) {
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}

	/**
	 * Receives the clicked index together with the adapter's whole current list, not a single
	 * item.
	 */
	public interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int index,
				List<XmlyNewBaseItem> cuBaseItemList);
	}
}
