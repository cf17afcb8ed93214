/*
 * Shows genre names one per row, reusing the main-menu row layout. setGenerItems swaps the list
 * reference without notifying the view.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.iheartradio.GenerItem;

import java.util.ArrayList;
import java.util.List;

public class IHRMainGenersAdapter extends BaseAdapter {

	Context context;
	List<GenerItem> generItems = new ArrayList<GenerItem>();

	public IHRMainGenersAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setGenerItems(List<GenerItem> generItems) {
		// The list is kept by reference, and a null list gives zero rows through getCount.
		this.generItems = generItems;
	}

	@Override
	public int getCount() {
		return generItems == null ? 0 : generItems.size();
	}

	@Override
	public Object getItem(int position) {
		return generItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IHRMainHolder hv;
		if (convertView == null) {
			hv = new IHRMainHolder();
			// Uses the same row layout as the main menu, so only the title view is cached.
			convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_item_main, parent, false);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(hv);
		} else {
			hv = (IHRMainHolder) convertView.getTag();
		}

		// The cast depends on getItem returning the stored GenerItem.
		final GenerItem item = (GenerItem) getItem(position);
		hv.vtitle.setText(item.name);

		return convertView;
	}

	private final class IHRMainHolder {
		TextView vtitle;
	}
}
