/*
 * Shows "my music" bars, keeping only those whose valid flag is set, as music rows with a name, an
 * icon and a formatted count, mixed with empty spacer rows. updateValidMenuItems rebuilds the
 * filtered list from the full one and has to run again whenever validity or the list contents
 * change; getCount and getView work only on that filtered list. A tap on a music row goes to
 * BarItemClickListener, which calls one OnMyMusicBarClickListener method chosen by the bar's type
 * and by whether its capacity is zero. Each music row's background depends on its neighbours in
 * the filtered list.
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
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;

import java.util.ArrayList;
import java.util.List;

public class MyMusicBarAdapter extends BaseAdapter {
	Context context;
	List<MyMusicBarItem> menuItems;
	/**
	 * Holds only the valid bars of menuItems; the positions getView receives index this list, not
	 * menuItems.
	 */
	List<MyMusicBarItem> validMenuItems;

	OnMyMusicBarClickListener onMyMusicBarClickListener;

	public MyMusicBarAdapter(Context context, List<MyMusicBarItem> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
		// Called here so getCount and getView have a filtered list before the first layout pass.
		updateValidMenuItems();
	}

	@Override
	public int getCount() {
		return validMenuItems == null ? 0 : validMenuItems.size();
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Each bind inflates a fresh row of the matching layout rather than reusing convertView,
		// so music and empty layouts never get mixed up.
		MyMusicBarItem item = validMenuItems.get(pos);
		return item.musicBarType == MyMusicBarType.TYPE_EMPTY ? getEmptyView(
				pos, item, convertView, parent) : getMusicView(pos, item,
				convertView, parent);
	}

	private View getMusicView(int pos, MyMusicBarItem item, View convertView,
			ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar, null);
		MusicBarHolderView hv = new MusicBarHolderView(convertView);
		convertView.setTag(hv);

		hv.vtitle.setText(item.barName);
		hv.vimg.setImageResource(item.barIconId);

		hv.cview.setOnClickListener(new BarItemClickListener(item));

		// WLAN and DEFINED_ALL bars each use their own format; other types use
		// my_music_account_shou for a capacity of 0 or 1 and my_music_account_shous above that,
		// e.g. capacity 5 takes the latter.
		if (item.musicBarType == MyMusicBarType.TYPE_WLAN) {
			hv.vsize.setText(String.format(context
					.getString(R.string.my_music_account_ge_account),
					item.barCapacity));
		} else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
			hv.vsize.setText(String.format(context
					.getString(R.string.my_music_account_ge),
					item.barCapacity));
		} else {
			if (item.barCapacity <= 1) {
				hv.vsize.setText(String.format(context
						.getString(R.string.my_music_account_shou),
						item.barCapacity));
			} else {
				hv.vsize.setText(String.format(context
						.getString(R.string.my_music_account_shous),
						item.barCapacity));
			}
		}

		// Position 0 reads the next item, so at least two valid bars must exist; the row two from
		// the end gets the navigation background; any other row reads both neighbours and needs
		// one on each side.
		if (pos == 0) {
			MyMusicBarItem tmpNext = validMenuItems.get(pos + 1);
			if (tmpNext.musicBarType == MyMusicBarType.TYPE_EMPTY) {
				hv.cview.setBackgroundResource(R.drawable.global_navigationbarback);
			} else {
				hv.cview.setBackgroundResource(R.drawable.global_navigationbarback);
			}
		} else if (pos == getCount() - 2) {
			hv.cview.setBackgroundResource(R.drawable.global_navigationbarback);
		} else {
			MyMusicBarItem tmpPrev = validMenuItems.get(pos - 1);
			MyMusicBarItem tmpNext = validMenuItems.get(pos + 1);
			// Only a row sitting between two empty bars gets icon_mymusic_bar_lastplayed. Example:
			// for filtered bars [A, EMPTY, B, EMPTY, C, EMPTY], B at position 2 has empty bars on
			// both sides and gets it, while C at position 4 equals getCount() - 2 and keeps
			// global_navigationbarback.
			if (tmpPrev.musicBarType == MyMusicBarType.TYPE_EMPTY) {
				hv.cview.setBackgroundResource(R.drawable.global_navigationbarback);
				if (tmpNext.musicBarType == MyMusicBarType.TYPE_EMPTY) {
					hv.cview.setBackgroundResource(R.drawable.icon_mymusic_bar_lastplayed);
				}
			} else {
				if (tmpNext.musicBarType == MyMusicBarType.TYPE_EMPTY) {
					hv.cview.setBackgroundResource(R.drawable.global_navigationbarback);
				} else {
					hv.cview.setBackgroundResource(R.drawable.global_navigationbarback);
				}
			}
		}

		return convertView;
	}

	private View getEmptyView(int pos, MyMusicBarItem item, View convertView,
			ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar_empty, null);
		EmptyBarHolderView hv = new EmptyBarHolderView(convertView);
		convertView.setTag(hv);

		hv.container.setBackgroundResource(R.drawable.global_navigationbarback);

		// An empty row in the final position is drawn transparent instead of with the navigation
		// background.
		if (pos == getCount() - 1) {
			hv.container.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
		}

		return convertView;

	}

	public List<MyMusicBarItem> getMenuItems() {
		return menuItems;
	}

	/**
	 * Builds a new list in the original order and swaps it in with one assignment before
	 * refreshing; menuItems itself is left unchanged.
	 */
	public void updateValidMenuItems() {
		List<MyMusicBarItem> tmp = new ArrayList<MyMusicBarItem>();
		for (MyMusicBarItem bar : menuItems) {
			if (bar.valid) {
				tmp.add(bar);
			}
		}

		validMenuItems = tmp;
		notifyDataSetChanged();
	}

	/**
	 * One per bound row, holding that row's item; the registered listener is read at click time,
	 * so one set after binding still gets clicks, and with none set a tap does nothing.
	 */
	private final class BarItemClickListener implements View.OnClickListener {
		MyMusicBarItem item;
		MyMusicBarType musicBarType;

		public BarItemClickListener(MyMusicBarItem item) {
			this.item = item;
			this.musicBarType = item.musicBarType;
		}

		@Override
		public void onClick(View arg0) {
			if (onMyMusicBarClickListener != null) {
				// With zero capacity, DEFINED_ALL, WLAN and DEFINED_SONG_LIST bars still reach
				// their own callbacks, while any other type, such as a LOCAL_PHONE or USB_DISK
				// bar, goes to onClickItemEmpty.
				if (item.barCapacity == 0) {
					if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
						onMyMusicBarClickListener.onClickItemDefinedAll(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_WLAN) {
						onMyMusicBarClickListener.onClickItemWlan(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
						onMyMusicBarClickListener.onClickItemDefinedSong(item);
					}else{
						onMyMusicBarClickListener.onClickItemEmpty(item);
					}
				} else {
					// With a non-zero capacity each type has its own callback, and TYPE_EMPTY
					// calls nothing.
					if (item.musicBarType == MyMusicBarType.TYPE_LOCAL_PHONE) {
						onMyMusicBarClickListener
								.onClickItemLocalPhone(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_USB_DISK) {
						onMyMusicBarClickListener.onClickItemUSBDisk(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_WLAN) {
						onMyMusicBarClickListener.onClickItemWlan(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
						onMyMusicBarClickListener.onClickItemDefinedSong(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
						onMyMusicBarClickListener.onClickItemDefinedAll(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_LAST_PLAYED) {
						onMyMusicBarClickListener.onClickItemLastPlayed(item);
					} else if (item.musicBarType == MyMusicBarType.TYPE_EMPTY) {
						// empty bars do nothing on click
					}
				}
			}
		}
	}

	class MusicBarHolderView {
		public View cview;
		public ImageView vimg;
		public TextView vtitle;
		public TextView vsize;
		
		public MusicBarHolderView(View cview){
			this.cview = cview;
			vimg = (ImageView) cview.findViewById(R.id.vicon);
			vtitle = (TextView) cview.findViewById(R.id.vtitle);
			vsize = (TextView) cview.findViewById(R.id.vsize);
		}
	}

	class EmptyBarHolderView {
		public View container;
		
		public EmptyBarHolderView(View container){
			this.container = container;
		}
	}

	public interface OnMyMusicBarClickListener {
		public void onClickItemEmpty(MyMusicBarItem item);

		public void onClickItemWlan(MyMusicBarItem item);

		public void onClickItemLocalPhone(MyMusicBarItem item);

		public void onClickItemUSBDisk(MyMusicBarItem item);

		public void onClickItemDefinedSong(MyMusicBarItem item);

		public void onClickItemDefinedAll(MyMusicBarItem item);

		public void onClickItemLastPlayed(MyMusicBarItem item);
	}

	public void setOnMyMusicBarClickListener(
			OnMyMusicBarClickListener onMyMusicBarClickListener) {
		this.onMyMusicBarClickListener = onMyMusicBarClickListener;
	}
}
