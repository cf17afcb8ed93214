/*
 * Shows net-radio menu entries, one item_menu_net_radio row per MenuNetRadioItem, filling only the
 * title text. Rows are recycled through a holder kept in the view tag. The adapter reads the given
 * list directly, so changes to it appear only after the owner calls notifyDataSetChanged.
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
import com.galsaza.model.MenuNetRadioItem;

import java.util.List;

public class MenuNetRadioAdapter extends BaseAdapter {
	Context context;
	List<MenuNetRadioItem> menuItems;

	public MenuNetRadioAdapter(Context context, List<MenuNetRadioItem> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
	}

	@Override
    public int getCount() {
		return menuItems.size();
	}

	@Override
    public Object getItem(int position) {
		// Returns the position itself, not the MenuNetRadioItem; getItemId hands back the same
		// number.
		return position;
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int pos, View convertView, ViewGroup parent) {
		MenuHolderView hv;
		// A null convertView means there is no row to recycle, so one is inflated and its children
		// are cached in the tag; later reuse skips the findViewById lookups.
		if (convertView == null) {
			hv = new MenuHolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_net_radio, null);
			hv.vimg = (ImageView) convertView.findViewById(R.id.vicon);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(hv);
		} else {
			hv = (MenuHolderView) convertView.getTag();
		}

		MenuNetRadioItem item = menuItems.get(pos);

		hv.vtitle.setText(item.title);

		return convertView;
	}

	class MenuHolderView {
		public ImageView vimg;
		public TextView vtitle;
	}
}
