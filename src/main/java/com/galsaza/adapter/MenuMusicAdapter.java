/*
 * Lists music menu entries, each with an icon, a title and a song count that uses a singular or
 * plural format string. The list is given once in the constructor, and getMenuItems returns that
 * same reference.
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
import com.galsaza.model.MenuMusicItem;

import java.util.List;

public class MenuMusicAdapter extends BaseAdapter {

	Context context;
	List<MenuMusicItem> menuItems;

	public MenuMusicAdapter(Context c, List<MenuMusicItem> items) {
		this.context = c;
		this.menuItems = items;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list passed to the constructor must not be null.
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
			hv.vSongs = (TextView) v.findViewById(R.id.vsongs);
			v.setTag(hv);
		} else {
			hv = (MenuHolderView) v.getTag();
		}
		MenuMusicItem item = menuItems.get(pos);
		hv.vimg.setImageResource(item.iconID);
		hv.vtitle.setText(item.title);
		// Counts of 1 or less, including 0, use the singular string, and larger counts use the
		// plural one. For example, 1 uses my_music_account_shou and 5 uses my_music_account_shous,
		// with songNum substituted by String.format.
		if(item.songNum <= 1){
			hv.vSongs.setText(String.format(context.getString(R.string.my_music_account_shou),item.songNum));
		}else{
			hv.vSongs.setText(String.format(context.getString(R.string.my_music_account_shous),item.songNum));
		}

		return v;
	}

	class MenuHolderView {
		public ImageView vimg;
		public TextView vtitle;
		public TextView vSongs;
		
	}
	
	public List<MenuMusicItem> getMenuItems() {
		return menuItems;
	}

}
