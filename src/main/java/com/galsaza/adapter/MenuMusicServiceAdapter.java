/*
 * Lists music service entries with an icon and a title, taken from the list given to the
 * constructor. Rows reuse the item_menu_music layout, but only its icon and title views are bound.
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
import com.galsaza.model.MenuMusicServiceItem;

import java.util.List;

public class MenuMusicServiceAdapter extends BaseAdapter {

	Context context;
	List<MenuMusicServiceItem> menuItems;

	public MenuMusicServiceAdapter(Context c, List<MenuMusicServiceItem> items) {
		this.context = c;
		this.menuItems = items;
	}

	@Override
	public int getCount() {
		// The constructor's list must not be null, because its size is read directly.
		return menuItems.size();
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
	public View getView(int pos, View v, ViewGroup parent) {
		MenuHolderView hv;
		if (v == null) {
			hv = new MenuHolderView();
			v = LayoutInflater.from(context).inflate(R.layout.item_menu_music,
					null);
			hv.vimg = (ImageView) v.findViewById(R.id.vicon);
			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
			// The layout's song-count view is not bound, so it shows whatever the layout itself
			// sets.
			v.setTag(hv);
		} else {
			hv = (MenuHolderView) v.getTag();
		}
		MenuMusicServiceItem item = menuItems.get(pos);
		hv.vimg.setImageResource(item.iconID);
		hv.vtitle.setText(item.title);

		return v;
	}

	class MenuHolderView {
		public ImageView vimg;
		public TextView vtitle;
	}

	
}
