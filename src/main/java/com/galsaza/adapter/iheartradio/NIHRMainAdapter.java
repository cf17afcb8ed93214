/*
 * Builds the main genre grid. Each cell shows a genre name and a cover loaded from picUrl, and its
 * count label is always hidden. A tap on the cover calls the registered IHRMainItemClickListener
 * with the position and the genre item. setImageLoader also tells the loader the target image
 * size. When no loader is set, cells get neither a cover nor a click handler.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/*************************************************************
 * 
 * Grid adapter for the IHeartRadio main genre list
 * 
 * ***********************************************************/

public class NIHRMainAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Null until setOnIHRItemClickListener is called; taps are ignored while it is null.
	 */
	IHRMainItemClickListener onIHRItemClickListener;
	private List<NBaseGenreItem> mCurrList = new ArrayList<NBaseGenreItem>();
	private ImageLoader mImageLoader = null;
	
	public NIHRMainAdapter(Context context) {
		this.context = context;
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
		if (mImageLoader != null) {
			int margin = ScreenUtil.dip2px(10);
			// Each cell is half the screen minus a margin on both sides; with a 1080-pixel screen
			// and a 30-pixel margin the image is 540 - 60 = 480 wide.
			int width = WAApplication.me.PhoneScreenWidth / 2 - margin * 2;
			int height = ScreenUtil.dip2px(90);
			imageLoader.setImageRect(width, height);
		}
	}
	public void setCurrList(List<NBaseGenreItem> list) {
		this.mCurrList = list;
	}

	public List<NBaseGenreItem> getCurrList() {
		return mCurrList;
	}
	
	@Override
	public int getCount() {
		return mCurrList == null ? 0 : mCurrList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the genre; the item itself is reached through
		// getCurrList().get(position).
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		IHRMainHolder hv = null;
		if(v == null){
			hv = new IHRMainHolder();
			// Inflating against the parent without attaching it keeps the layout's own attributes,
			// and the fixed cell size then overrides them: 530 by 270 on a 1080-pixel screen.
			v = LayoutInflater.from(context).inflate(R.layout.iheartradio_n_item_main, parent,false);
			v.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth/2 - 10,
					WAApplication.me.PhoneScreenWidth/4));
			hv.vtitle			=(TextView) v.findViewById(R.id.vtitle);
			hv.vImgCover		=(ImageView) v.findViewById(R.id.vcover);
			hv.vNum				=(TextView) v.findViewById(R.id.vnum);
			v.setTag(hv);
		}else{
			hv = (IHRMainHolder) v.getTag();
			v.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth/2 - 10,
					WAApplication.me.PhoneScreenWidth/4));
		}
		final NBaseGenreItem item = mCurrList.get(position);
		hv.vtitle.setText(item.name);
		// The count label is hidden on every bind, including recycled cells.
		hv.vNum.setVisibility(View.GONE);
		
		if(mImageLoader != null){
			mImageLoader.DisplayImage(item.picUrl, hv.vImgCover, R.drawable.global_images_default, null);
			// A new handler is set per bind, capturing this bind's position and item, so a
			// recycled cover reports the genre it now shows; only the cover, not the whole cell,
			// is clickable.
			hv.vImgCover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (onIHRItemClickListener != null) {
						onIHRItemClickListener.onGridItemClick(position, item);
					}
				}
			});
			
		}
		return v;
	}
	
	private final class IHRMainHolder {
		TextView vtitle, vNum;
		ImageView vImgCover;
	}
	
	/**
	 * Implemented by the screen hosting the grid to learn which genre cover was tapped.
	 */
	public interface IHRMainItemClickListener {
		public void onGridItemClick(int position, NBaseGenreItem item);
	}
	
	public void setOnIHRItemClickListener(IHRMainItemClickListener onItemClickListener) {
		this.onIHRItemClickListener = onItemClickListener;
	}
}
