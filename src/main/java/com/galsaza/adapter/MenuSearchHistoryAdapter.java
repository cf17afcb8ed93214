/*
 * Lists search-history keys, each row showing the key next to a delete icon that can be hidden for
 * the whole list. Tapping the icon hands the row's position and the current list to the registered
 * IDelMenuItemAdapterListener, which does the actual removal. The adapter redraws when
 * setHistoryItems swaps in a new list, and rows are recycled through a holder stored in the view
 * tag.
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
import com.galsaza.model.SearchHistoryItem;

import java.util.List;

public class MenuSearchHistoryAdapter extends BaseAdapter {
	Context context;
	List<SearchHistoryItem> menuItems;
	IDelMenuItemAdapterListener delMenuItemAdapterListener;
	private boolean bHideDel;

	public MenuSearchHistoryAdapter(Context context,
			List<SearchHistoryItem> menuItems, boolean bHideDel) {
		this.context = context;
		this.menuItems = menuItems;
		this.bHideDel = bHideDel;
	}

	public boolean isbHideDel() {
		return bHideDel;
	}

	public List<SearchHistoryItem> getHistoryItems() {
		return menuItems;
	}

	/**
	 * Replaces the backing list and refreshes at once, so later delete callbacks receive this new
	 * list.
	 */
	public void setHistoryItems(List<SearchHistoryItem> items) {
		this.menuItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		MenuHistoryItemView hv;
		if (convertView == null) {
			hv = new MenuHistoryItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_menu_history, null);
			hv.vdel = (ImageView) convertView.findViewById(R.id.vicon);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(hv);
		} else {
			hv = (MenuHistoryItemView) convertView.getTag();
		}

		SearchHistoryItem item = menuItems.get(position);
		// INVISIBLE rather than GONE keeps the icon's space, so titles line up the same whether
		// deletion is offered or not.
		if (!bHideDel) {
			hv.vdel.setImageResource(R.drawable.select_icon_search_del_history);
			hv.vdel.setVisibility(View.VISIBLE);
		}else{
			hv.vdel.setVisibility(View.INVISIBLE);
		}
		hv.vtitle.setText(item.searchKey);

		// A new listener is attached on every bind so a recycled icon reports this row's position;
		// menuItems is read when the click happens, and with no listener registered a tap does
		// nothing.
		hv.vdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delMenuItemAdapterListener != null) {
					delMenuItemAdapterListener.del(position, menuItems);
				}
			}

		});
		return convertView;
	}

	public void setDelMenuItemAdapterListener(
			IDelMenuItemAdapterListener delMenuAdapterListener) {
		this.delMenuItemAdapterListener = delMenuAdapterListener;
	}

	class MenuHistoryItemView {
		public ImageView vdel;
		public TextView vtitle;
	}

	public interface IDelMenuItemAdapterListener {
		public void del(int pos, List<SearchHistoryItem> menuItems);
	}
}
