/*
 * Shows a flat list of singers, each row a name plus a downloaded picture. The list set through
 * setSingerListItems backs both getCount and getView, and one ImageLoader, sized once in the
 * constructor, loads every row picture.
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
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.model.TTPod.TTSinger.TTSongSingerItem;
import com.galsaza.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class TTPodSingerListAdapter extends BaseAdapter
{
	private Context context = null;
	private List<TTSongSingerItem> singerListItems = new ArrayList<TTSongSingerItem>();
	ImageLoader imageLoader;

	public TTPodSingerListAdapter(Context context)
	{
		super();
		this.context = context;
		imageLoader = new ImageLoader(context);
		// Every row uses the same square size, so the loader rect is set here once instead of
		// before each request.
		int wh = context.getResources().getDimensionPixelSize(R.dimen.bottom_image_size);
		imageLoader.setImageRect(wh, wh);
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	public void setSingerListItems(List<TTSongSingerItem> listItems)
	{
		singerListItems = listItems;
	}

	public List<TTSongSingerItem> getSingerListItems()
	{
		return singerListItems;
	}

	/**
	 * The list must not be null, because its size is read without a check; the initial empty list
	 * gives 0.
	 */
	@Override
	public int getCount()
	{
		return singerListItems.size();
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

	/**
	 * Reuses the holder stored in the view tag when a recycled view comes in; otherwise it
	 * inflates the singer layout and caches its two children.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View view_ret = view;
		HolderView hv = null;
		if (view == null)
		{
			hv = new HolderView();
			view_ret = LayoutInflater.from(context).inflate(R.layout.item_ttpod_singer, null);
			hv.vIcon = (ImageView) view_ret.findViewById(R.id.vicon);
			hv.vTitle = (TextView) view_ret.findViewById(R.id.vtitle);
			view_ret.setTag(hv);
		}
		else
		{
			hv = (HolderView) view_ret.getTag();
		}
		TTSongSingerItem item = singerListItems.get(position);
		hv.vTitle.setText(item.singer_name);

		imageLoader.DisplayImage(item.pic_url, hv.vIcon, R.drawable.global_images, null);

		return view_ret;
	}

	class HolderView
	{
		public ImageView vIcon;
		public TextView vTitle;
	}
}
