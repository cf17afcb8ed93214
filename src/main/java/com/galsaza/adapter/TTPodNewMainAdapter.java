/*
 * Feeds one list with three kinds of TTPod rows, chosen by a type switch: 1 shows rank charts, 2
 * shows singer entries and 3 shows classify groups that each hold a nested grid. getCount and
 * getView both branch on currentType, so callers set the type and the matching list, then refresh
 * the adapter. One ImageLoader serves every row kind, is resized before each image request, and is
 * handed down to each nested grid adapter. Taps inside a classify grid are forwarded outward
 * through the group listener, with the group position added.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.model.TTPod.TTBang.TTSongBang;
import com.galsaza.model.TTPod.TTClassify.TTSongClassify;
import com.galsaza.model.TTPod.TTClassify.TTSongClassifyItem;
import com.galsaza.model.TTPod.TTSinger.TTSongSinger;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.ExpendGridView;

import java.util.ArrayList;
import java.util.List;

public class TTPodNewMainAdapter extends BaseAdapter
{
	private Context context = null;
	/**
	 * Selects which list backs the rows: 1 is rank, 2 is singer, 3 is classify; any other value
	 * makes getCount return 0 and getView build nothing.
	 */
	private int currentType = 0;
	private List<TTSongBang> bangListItems = new ArrayList<TTSongBang>();
	private List<TTSongSinger> singerListItems = new ArrayList<TTSongSinger>();
	private List<TTSongClassify> classifyListItems = new ArrayList<TTSongClassify>();
	ImageLoader imageLoader;

	/**
	 * Target pixel sizes for downloaded icons, read once from dimension resources; each pair is
	 * square because the width copies the height.
	 */
	private int bangHeight = 0;
	private int bangWidth = 0;
	private int singerHeight = 0;
	private int singerWidth = 0;

	/**
	 * Changing the type does not refresh the list; the caller must call notifyDataSetChanged
	 * afterwards so the rows are rebuilt for the new kind.
	 */
	public void setCurrentClickType(int currType)
	{
		currentType = currType;
	}

	public TTPodNewMainAdapter(Context context)
	{
		super();
		this.context = context;
		imageLoader = new ImageLoader(context);

		Resources cres = context.getResources();
		bangHeight = cres.getDimensionPixelSize(R.dimen.icon_ttpod_icon_size);
		bangWidth = bangHeight;
		singerHeight = cres.getDimensionPixelSize(R.dimen.bottom_image_size);
		singerWidth = singerHeight;
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	public void setBangListItems(List<TTSongBang> listItems)
	{
		bangListItems = listItems;
	}

	public List<TTSongBang> getBangListItems()
	{
		return bangListItems;
	}

	public void setSingerListItems(List<TTSongSinger> listItems)
	{
		singerListItems = listItems;
	}

	public List<TTSongSinger> getSingerListItems()
	{
		return singerListItems;
	}

	public void setClassifyListItems(List<TTSongClassify> listItems)
	{
		classifyListItems = listItems;
	}

	public List<TTSongClassify> getClassifyListItems()
	{
		return classifyListItems;
	}

	public void clear()
	{
		// Integer.MIN_VALUE matches none of the type branches and the lists are nulled, so after
		// the refresh getCount reports 0 and the list empties.
		setCurrentClickType(Integer.MIN_VALUE);
		setBangListItems(null);
		setClassifyListItems(null);
		setSingerListItems(null);
		this.notifyDataSetChanged();
	}

	/**
	 * Counts only the list picked by currentType; a null list counts as 0, which is how clear
	 * leaves them.
	 */
	@Override
	public int getCount()
	{
		int iCount = 0;
		if (currentType == 1)
		{
			if (bangListItems != null)
			{
				iCount = bangListItems.size();
			}
		}
		else if (currentType == 2)
		{
			if (singerListItems != null)
			{
				iCount = singerListItems.size();
			}
		}
		else if (currentType == 3)
		{
			if (classifyListItems != null)
			{
				iCount = classifyListItems.size();
			}
		}
		return iCount;
	}

	/**
	 * Returns the boxed position, not the model item.
	 */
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
	 * Binds a chart row: it inflates and caches the holder only when no recycled view is passed
	 * in, then fills the title, the first three song names and the chart picture. The item's
	 * Song_List must hold at least three entries, since indexes 0 to 2 are read directly.
	 */
	public View getRankView(int position, View view, ViewGroup parent)
	{
		View view_ret = view;
		RankHolderView hv = null;
		if (view == null)
		{
			hv = new RankHolderView();
			view_ret = LayoutInflater.from(context).inflate(R.layout.item_ttpod_entrance, null);
			hv.vIcon = (ImageView) view_ret.findViewById(R.id.vicon);
			hv.vTitle = (TextView) view_ret.findViewById(R.id.vtitle);
			hv.vSong1 = (TextView) view_ret.findViewById(R.id.vsong1);
			hv.vSong2 = (TextView) view_ret.findViewById(R.id.vsong2);
			hv.vSong3 = (TextView) view_ret.findViewById(R.id.vsong3);
			view_ret.setTag(hv);
		}
		else
		{
			hv = (RankHolderView) view_ret.getTag();
		}
		TTSongBang item = bangListItems.get(position);
		hv.vTitle.setText(item.title);
		hv.vSong1.setText(item.Song_List.get(0).songName);
		hv.vSong2.setText(item.Song_List.get(1).songName);
		hv.vSong3.setText(item.Song_List.get(2).songName);

		// The loader is shared with singer rows, which use another size, so the rect is set again
		// before every request.
		imageLoader.setImageRect(bangWidth, bangHeight);
		imageLoader.DisplayImage(item.pic_url, hv.vIcon, R.drawable.icon_ttpod_rank_item_normal, null);
		return view_ret;
	}

	class RankHolderView
	{
		public ImageView vIcon;
		public TextView vTitle;
		public TextView vSong1;
		public TextView vSong2;
		public TextView vSong3;
	}

	/**
	 * Same holder pattern as getRankView, showing only the singer title and picture, with the
	 * singer size and its own placeholder.
	 */
	public View getSingerView(int position, View view, ViewGroup parent)
	{
		View view_ret = view;
		SingerHolderView hv = null;
		if (view == null)
		{
			hv = new SingerHolderView();
			view_ret = LayoutInflater.from(context).inflate(R.layout.item_ttpod_singer, null);
			hv.vIcon = (ImageView) view_ret.findViewById(R.id.vicon);
			hv.vTitle = (TextView) view_ret.findViewById(R.id.vtitle);
			view_ret.setTag(hv);
		}
		else
		{
			hv = (SingerHolderView) view_ret.getTag();
		}
		TTSongSinger item = singerListItems.get(position);
		hv.vTitle.setText(item.title);

		imageLoader.setImageRect(singerWidth, singerHeight);
		imageLoader.DisplayImage(item.pic_url, hv.vIcon, R.drawable.global_preset_001, null);
		return view_ret;
	}

	class SingerHolderView
	{
		public ImageView vIcon;
		public TextView vTitle;
	}

	/**
	 * Binds a classify group: the title comes from the parentname of the group's first child, so
	 * classifyItems must not be empty. A recycled row keeps its grid and grid adapter; only the
	 * data and the click listener are replaced.
	 */
	public View getClassifyView(int position, View view, ViewGroup parent)
	{
		View view_ret = view;
		ClassifyHolderView hv = null;
		if (view == null)
		{
			hv = new ClassifyHolderView();
			view_ret = LayoutInflater.from(context).inflate(R.layout.item_ttpod_classify_group, null);
			hv.vTitle = (TextView) view_ret.findViewById(R.id.vtitle);
			hv.vgridExt = (ExpendGridView) view_ret.findViewById(R.id.vgrid);
			view_ret.setTag(hv);
		}
		else
		{
			hv = (ClassifyHolderView) view_ret.getTag();
		}
		TTSongClassify item = classifyListItems.get(position);
		hv.vTitle.setText(item.classifyItems.get(0).parentname);

		TTPodClassifyGroupItemsAdapter gridAdapter = null;
		if (hv.vgridExt.getAdapter() == null)
		{
			gridAdapter = new TTPodClassifyGroupItemsAdapter(context);
			gridAdapter.setImageLoader(imageLoader);
			hv.vgridExt.setAdapter(gridAdapter);
		}
		else
		{
			gridAdapter = (TTPodClassifyGroupItemsAdapter) hv.vgridExt.getAdapter();
		}

		gridAdapter.setList(item.classifyItems);
		gridAdapter.notifyDataSetChanged();

		// The listener is set again on each bind so that a recycled grid reports the group
		// position of the row it now shows, e.g. a grid moved from group 0 to group 4 reports 4.
		final int fposition = position;
		gridAdapter.setGridViewOnClickListener(new TTPodClassifyGroupItemsAdapter.IGridViewOnItemClickListener()
		{

			@Override
			public void onClick(int songPos, List<TTSongClassifyItem> chlslist)
			{
				if (null != GroupItemAdapterListener)
				{
					// The grid's own child list is ignored; the outer listener receives the group
					// position, the tapped cell position and the whole classify list.
					GroupItemAdapterListener.onClick(fposition, songPos, classifyListItems);
				}
			}
		});

		return view_ret;
	}

	class ClassifyHolderView
	{
		public TextView vTitle;
		public ExpendGridView vgridExt;
	}

	private Bitmap getIconBitmap(Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int r = w > h ? h : w;// side of the square is the shorter edge
		Bitmap backImage = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(backImage);// the whole bitmap is scaled into this square canvas
		Rect dr = new Rect(0, 0, r, r);
		cvs.drawBitmap(bitmap, null, dr, null);

		return backImage;
	}

	/**
	 * Dispatches to the row builder that matches currentType, the same value getCount used to size
	 * the list.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View view_ret = null;
		if (currentType == 1)
		{
			view_ret = getRankView(position, view, parent);
		}
		else if (currentType == 2)
		{
			view_ret = getSingerView(position, view, parent);
		}
		else if (currentType == 3)
		{
			view_ret = getClassifyView(position, view, parent);
		}

		return view_ret;
	}

	/**
	 * Optional receiver for classify grid taps; when it is null, taps are dropped.
	 */
	public IGroupItemAdapterOnClickListener GroupItemAdapterListener;

	public interface IGroupItemAdapterOnClickListener
	{
		void onClick(int childPos, int songPos, List<TTSongClassify> chlist);
	}

	public void setGroupItemAdapterOnClickListener(IGroupItemAdapterOnClickListener GroupItemAdapterListener)
	{
		this.GroupItemAdapterListener = GroupItemAdapterListener;
	}
}
