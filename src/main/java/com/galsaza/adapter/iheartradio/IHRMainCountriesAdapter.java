/*
 * Shows country names one per row, reusing the main-menu row layout. setCountryItems swaps the
 * list reference without notifying the view.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.iheartradio.CountryItem;

import java.util.ArrayList;
import java.util.List;

public class IHRMainCountriesAdapter extends BaseAdapter {

	Context context;
	List<CountryItem> countryItems = new ArrayList<CountryItem>();

	public IHRMainCountriesAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setCountryItems(List<CountryItem> items) {
		// The list is kept by reference, and a null list gives zero rows. Later changes to the
		// caller's list appear on the next refresh.
		this.countryItems = items;
	}

	@Override
	public int getCount() {
		return countryItems == null ? 0 : countryItems.size();
	}

	@Override
	public Object getItem(int position) {
		return countryItems.get(position);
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
			// Uses the same row layout as the main menu, so the holder only needs the title.
			convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_item_main, parent, false);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(hv);
		} else {
			hv = (IHRMainHolder) convertView.getTag();
		}

		// The cast depends on getItem returning the stored CountryItem.
		final CountryItem item = (CountryItem) getItem(position);
		hv.vtitle.setText(item.name);

		return convertView;
	}

	private final class IHRMainHolder {
		TextView vtitle;
	}
}
