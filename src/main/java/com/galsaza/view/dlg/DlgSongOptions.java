/*
 * Popup sheet that shows one album item's title, artist and cover above a list of song options,
 * with a Cancel row at the bottom. The constructor inflates the layout, wraps the list with a
 * header and footer, wires the click handler and creates the cover loader. Callers then fill the
 * header with setOptionAlbumInfo and the rows with refreshOptionList. Row clicks reach the
 * registered listener with an index shifted past the header, and the Cancel footer closes the
 * popup.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.cover.CoverImageLoader;
import com.galsaza.action.downimage.cover.CoverInfoItem;
import com.galsaza.action.downimage.cover.ICoverCallback;
import com.galsaza.adapter.DlgSongOptionAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;

import java.util.ArrayList;
import java.util.List;

public class DlgSongOptions extends PopupWindow {
	private Context context = null;
	private View cview = null;
	private ImageView vIcon = null;
	private TextView vTitle = null;
	private TextView vName = null;
	private ListView vlist = null;
	
	private TextView vCancel = null;
	public int pos;
	public List<AlbumInfo> operateList;
	/**
	 * Created on the thread that builds the popup, so runnables posted here run on that thread's
	 * looper.
	 */
	protected Handler uihd = new Handler();
	public CoverImageLoader coverImgLoader = null;
	
	public DlgSongOptions(Context context) {
		super(context);
		this.context = context;
		cview = LayoutInflater.from(context).inflate(R.layout.dlg_song_options,
				null);
		setContentView(cview);
		// initView must run before bindSlots, because bindSlots attaches its listener to the vlist
		// that initView looks up.
		initView();
		bindSlots();
		coverImgLoader = new CoverImageLoader();
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setOutsideTouchable(false);
		this.setFocusable(true);
		// Black with alpha 0xfa (250 of 255), so the sheet is almost opaque.
		ColorDrawable dw = new ColorDrawable(0xfa000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.dlg_favorite_anim_style);
	}

	/**
	 * pPos must be a valid index into albumInfos. A null list leaves the header as it was.
	 */
	public void setOptionAlbumInfo(List<AlbumInfo> albumInfos, int pPos) {
		operateList = albumInfos;
		pos = pPos;
		if (operateList != null) {
			vTitle.setText(operateList.get(pos).title);
			vName.setText(operateList.get(pos).artist);
			
			if(vIcon != null){
				// The placeholder goes in first so that the previous item's cover is not shown
				// while the new one loads.
				vIcon.setImageResource(R.drawable.global_images);
				// The view update is posted through uihd instead of being done inside the
				// callback, so it runs on the handler's thread whichever thread the loader calls
				// back on. A null bitmap falls back to the placeholder.
				coverImgLoader.DisplayImage(new CoverInfoItem(albumInfos.get(pos)), new ICoverCallback() {
					@Override
					public void callback(final Bitmap bm) {
						uihd.post(new Runnable(){
							@Override
							public void run() {
								if(bm != null){
									vIcon.setImageBitmap(bm);
								}else {
									vIcon.setImageResource(R.drawable.global_images);
								}
							}});
					}});
			}
		}
	}

	/**
	 * Shows only the visible option items.
	 */
	public void refreshOptionList(List<SongOptionItem> optionList) {
		// Filters into a new list and leaves the caller's list untouched. For example, [A visible,
		// B hidden, C visible] gives rows A and C, so click index 1 then refers to C.
		List<SongOptionItem> moptionList = new ArrayList<SongOptionItem>();
		for (SongOptionItem songOptionItem1 : optionList) {
			if (songOptionItem1.bVisible) {
				moptionList.add(songOptionItem1);
			}
		}
		refreshAdapter(moptionList);
	}

	private void initView(){
		vlist = (ListView) cview.findViewById(R.id.vlist);
		
		View	vheaderView = LayoutInflater.from(context).inflate(R.layout.item_option_header_info, null);
		vIcon = (ImageView)vheaderView.findViewById(R.id.vicon);
		vTitle = (TextView)vheaderView.findViewById(R.id.vtitle);
		vName = (TextView)vheaderView.findViewById(R.id.vname);
		
		vheaderView.setClickable(false);
		// Added as not selectable, so the header takes list position 0 without producing item
		// clicks; this is why bindSlots subtracts one.
		vlist.addHeaderView(vheaderView, null, false);
		
		
		vCancel = new TextView(context);
		vCancel.setText(R.string.cancel);
		vCancel.setPadding(15, 15, 15, 15);
		vCancel.setGravity(Gravity.CENTER);
		vCancel.setTextColor(Color.WHITE);
		vCancel.setBackgroundResource(R.drawable.select_libg);
		vCancel.setLayoutParams(new AbsListView.LayoutParams(-1,
				context.getResources().getDimensionPixelSize(
						R.dimen.list_item_height)));
		vCancel.setEnabled(false);
		vCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getResources().getDimensionPixelSize(R.dimen.ts_bigger));
		// Added with the default selectable flag, so taps on it reach onItemClick, where the
		// Cancel row is matched by view.
		vlist.addFooterView(vCancel);

		
		// Headers and footers are added before setAdapter, so ListView wraps this adapter in a
		// HeaderViewListAdapter; getAdapter unwraps it.
		vlist.setAdapter(createAdapter());
	}
	
	private void bindSlots() {
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DlgSongOptionAdapter adapter = getAdapter();
				if (adapter != null) {
					// Cancel is matched by its view and not by position, because its position
					// shifts with the number of visible options.
					if (view == vCancel) {
						dismiss();
					} else {
						// Position 0 is the header, so position - 1 indexes the adapter's option
						// list; for example, list position 1 is option 0.
						if (listener != null && position > 0) {
							listener.onItemClick(position - 1,
									adapter.getOptionList());
						}
					}
				}

			}

		});

	}

	private DlgSongOptionAdapter createAdapter() {
		return new DlgSongOptionAdapter(context);
	}
	

	/**
	 * Returns the option adapter whether or not the list wrapped it. It is null only while vlist
	 * is unset.
	 */
	private DlgSongOptionAdapter getAdapter() {
		DlgSongOptionAdapter adapter = null;
		if (vlist != null) {
			if (vlist.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter hlist = (HeaderViewListAdapter) vlist
						.getAdapter();
				adapter = (DlgSongOptionAdapter) hlist.getWrappedAdapter();
			} else {
				adapter = (DlgSongOptionAdapter) vlist.getAdapter();
			}
		}
		return adapter;
	}

	private void refreshAdapter(List<SongOptionItem> moptionList) {
		DlgSongOptionAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setOptionList(moptionList);
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(onItemClickListener l) {
		listener = l;
	}

	/**
	 * pos indexes optionList, which is the filtered list the rows display, not the full list given
	 * to refreshOptionList.
	 */
	public interface onItemClickListener {
		void onItemClick(int pos, final List<SongOptionItem> optionList);
	}

	onItemClickListener listener = null;
}
