/*
 * Renders AlbumInfo rows in one of three modes chosen by currType: 0 shows songs with title,
 * artist, duration and a highlight for the song matching the current device's album info; 1 shows
 * albums and 2 shows artists, each with a song count. Covers load through the adapter's own
 * ImageLoader, sized from the bottom_image_size dimension. Row clicks and more-button clicks are
 * forwarded, with the position and the current list, to the listeners the caller sets. setCurrList
 * does not notify, so the caller refreshes the view after changing the list or the mode.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.ModelUtil;

public class TFCardMainAdapter extends BaseImageAdapter {

	private Context context = null;

	private List<AlbumInfo> currList = new ArrayList<AlbumInfo>();

	private ImageLoader imageLoader;

	/**
	 * getView handles 0, 1 and 2; for any other value it binds no text or image, so a recycled row
	 * keeps what it last showed and only the container click listener is updated.
	 */
	private int currType = 0;

	OnAdapterItemClickListener onAdapterItemClickListener;

	IOnItemMoreBtnItemClickListener onItemMoreBtnClickListener;

	public TFCardMainAdapter(Context context) {
		this.context = context;
		// Each adapter creates its own loader; the square decode size comes from one dimension
		// used for both width and height.
		imageLoader = new ImageLoader(context);
		int wh = (int) context.getResources().getDimension(R.dimen.bottom_image_size);
		imageLoader.setImageRect(wh, wh);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public List<AlbumInfo> getCurrList() {
		return currList;
	}

	public void setCurrList(List<AlbumInfo> currList) {
		this.currList = currList;
	}

	public void setCurrTabType(int type) {
		currType = type;
	}

	public int getCurrTabType() {
		return currType;
	}
	/**
	 * 获取当前正在播放的位置
	 * 
	 * @param playingUri
	 * @return
	 */
	public int getItemIndex(String playingUri) {
		// Starts at 0, so "no match" and "match at the first row" both return 0; the first
		// matching row wins.
		int index = 0;
		for (int i = 0; i < currList.size(); i++) {
			// Both sides are trimmed, so " a.mp3" matches "a.mp3 "; a null playUri or playingUri
			// throws NullPointerException from trim.
			if (currList.get(i).playUri.trim().equals(playingUri.trim())) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public int getCount() {
		return currList == null ? 0 : currList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv = null;
		// Inflate only when nothing is recycled; fonts are changed once per inflated row, and
		// recycled rows keep them.
		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.item_tfcard_info, null);
			hv.vimgAlbum = (ImageView) view.findViewById(R.id.vsong_img);
			hv.vduration = (TextView) view.findViewById(R.id.vsong_duration);
			hv.vmore = (Button) view.findViewById(R.id.vmore);
			hv.vsingername = (TextView) view.findViewById(R.id.vsong_singername);
			hv.vsongname = (TextView) view.findViewById(R.id.vsong_name);
			// The row root is stored so the click listener below covers the whole row.
			hv.vcontainer = view;
			view.setTag(hv);
			FontManager.changeFonts((ViewGroup) view);
		} else {
			hv = (HolderView) view.getTag();
		}
		AlbumInfo item = currList.get(position);

		if (currType == 0) {
			hv.vimgAlbum.setVisibility(View.VISIBLE);
			hv.vsongname.setText(item.title);
			hv.vsingername.setText(item.artist);

			if (hv.vduration != null) {
				// Durations of 0, 1 or below show as blank; otherwise the value is divided by 1000
				// before formatting, so 215000 becomes 215 seconds.
				if (item.duration > 0 && item.duration != 1)
					hv.vduration.setText(ModelUtil.toTimeString(item.duration / 1000));
				else
					hv.vduration.setText("");
			}
			imageLoader.DisplayImage(item.albumArtURI, hv.vimgAlbum, R.drawable.global_images, null);
			hv.vmore.setVisibility(View.INVISIBLE);
			hv.vmore.setEnabled(true);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
			// The listener is set again on every bind because it captures the final position, so a
			// recycled row reports its current position and not the one it was made for.
			hv.vmore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemMoreBtnClickListener != null) {
						onItemMoreBtnClickListener.onMoreItemClick(position, getCurrList());
					}
				}
			});

			// 改变字体颜色
			if (WAApplication.me.CurrentDevice != null) {
				DeviceInfoExt devExt = WAApplication.me.CurrentDevice.devInfoExt;
				// The row is highlighted only when title, album and artist all equal the device's
				// current album info; devExt and its albumInfo strings are dereferenced without
				// null checks. Every path sets a color because a recycled row would otherwise keep
				// the previous row's color.
				if (devExt.albumInfo.title.equals(item.title) && devExt.albumInfo.album.equals(item.album) && devExt.albumInfo.artist.equals(item.artist)) {
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
				} else {
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
				}
			} else {
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
			}
		} else if (currType == 1) {
			hv.vimgAlbum.setVisibility(View.VISIBLE);
			hv.vsongname.setText(item.album);

			// Reset to white because this row may be a recycled, highlighted song row.
			hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));

			// Label text, a space, then the count, e.g. label + " 12".
			hv.vsingername.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_downloaded_003) + " " + item.songCount);

			if (hv.vduration != null) {
				hv.vduration.setText("");
			}
			imageLoader.DisplayImage(item.albumArtURI, hv.vimgAlbum, R.drawable.global_images, null);
			hv.vmore.setVisibility(View.INVISIBLE);
			// In album and artist modes the more button is disabled, and its song-mode click
			// listener from an earlier bind is left attached.
			hv.vmore.setEnabled(false);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
		} else if (currType == 2) {
			hv.vimgAlbum.setVisibility(View.VISIBLE);
			hv.vsongname.setText(item.artist);
			hv.vsingername.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_downloaded_003) + " " + item.songCount);
			hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));

			if (hv.vduration != null) {
				hv.vduration.setText("");
			}
			imageLoader.DisplayImage(item.albumArtURI, hv.vimgAlbum, R.drawable.global_images, null);
			hv.vmore.setVisibility(View.INVISIBLE);
			hv.vmore.setEnabled(false);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
		}

		// Reattached on every bind for the same reason as the more button: the captured position
		// must match the row's current position.
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onAdapterItemClickListener != null) {
					onAdapterItemClickListener.onAdapterItemClick(position, getCurrList());
				}
			}
		});

		return view;
	}

	public void setOnItemMoreBtnClickListener(IOnItemMoreBtnItemClickListener onItemMoreBtnClickListener) {
		this.onItemMoreBtnClickListener = onItemMoreBtnClickListener;
	}

	public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}

	static class HolderView {
		ImageView vimgAlbum;
		TextView vduration;
		TextView vsongname;
		TextView vsingername;
		Button vmore;
		View vcontainer;
	}

	/**
	 * Receives the tapped row's position and the adapter's current list when the more button is
	 * clicked.
	 */
	public interface IOnItemMoreBtnItemClickListener {
		void onMoreItemClick(int pos, List<AlbumInfo> currList);
	}

	/**
	 * Receives the tapped row's position and the adapter's current list when the row itself is
	 * clicked.
	 */
	public interface OnAdapterItemClickListener {
		void onAdapterItemClick(int pos, List<AlbumInfo> currList);
	}
}
