/*
 * Turns a list of cities into a sectioned list. setCityItems passes the cities to
 * IHeartRadioAction.getCityGroupByState, which returns a map of groups by key. It then walks the
 * map in key order to fill itemInfos with one header entry per key, each followed by one content
 * entry per city in that group. getCount, getItem, getItemViewType and getView all index that flat
 * list. Header rows are disabled and use their own layout, and the enum ordinal serves as the view
 * type.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.IHeartRadioAction;
import com.galsaza.model.iheartradio.CityItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IHRMainCitiesAdapter extends BaseAdapter {

	Context context;

	private List<CityItem> cityItems = new ArrayList<CityItem>();
	/**
	 * Replaced by the map that setCityItems gets back. The initial empty TreeMap is used only
	 * before the first call.
	 */
	private Map<String, List<CityItem>> cityGroups = new TreeMap<String, List<CityItem>>();
	/**
	 * Flat row model: each list position indexes one entry here.
	 */
	private List<ItemInfo> itemInfos = new ArrayList<ItemInfo>();
	ImageLoader mImageLoader;

	public IHRMainCitiesAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setImageLoader(ImageLoader loader) {
		this.mImageLoader = loader;
	}

	/**
	 * Set the cities to display, grouped by state with a header per state.
	 *
	 */
	public synchronized void setCityItems(List<CityItem> cityItems) {
		// The row list is emptied and the view notified before rebuilding. For example, key CA
		// with two cities and key NY with one city gives five rows: header CA, city, city, header
		// NY, city.
		itemInfos.clear();
		this.notifyDataSetChanged();
		this.cityItems = cityItems;
		cityGroups = IHeartRadioAction.getCityGroupByState(cityItems);

		Set<String> keys = cityGroups.keySet();
		for (String key : keys) {

			ItemInfo info = new ItemInfo();
			info.type = ItemType.HEADER;
			info.extras = key;
			itemInfos.add(info);

			List<CityItem> cities = cityGroups.get(key);

			for (CityItem city : cities) {
				ItemInfo cityInfo = new ItemInfo();
				cityInfo.type = ItemType.CONTENT;
				cityInfo.extras = city;
				itemInfos.add(cityInfo);
			}
		}
	}

	@Override
	public int getCount() {
		return itemInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return itemInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two types with ordinals 0 and 1, which keeps every value from getItemViewType
		// inside the range [0, count) that the list expects.
		return ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		ItemInfo info = itemInfos.get(position);
		return info.type.ordinal();
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected; only city rows are enabled.
		if (getItemViewType(position) == ItemType.HEADER.ordinal()) {
			return false;
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final IHRMainHolder hv;
		final ItemInfo itemInfo = itemInfos.get(position);
		final int vtype = getItemViewType(position);

		// Each type inflates its own layout. Because the view type is reported, the list only
		// hands back a convertView of the same type, so the tag cast matches.
		if (vtype == ItemType.HEADER.ordinal()) {
			if (convertView == null) {
				hv = new IHRMainHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_item_city_header, parent, false);
				hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
				convertView.setTag(hv);
			} else {
				hv = (IHRMainHolder) convertView.getTag();
			}
			// For a header, extras holds the group key string.
			final String title = itemInfo.extras.toString();
			hv.vtitle.setText(title);
		} else if (vtype == ItemType.CONTENT.ordinal()) {
			if (convertView == null) {
				hv = new IHRMainHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_item_city, parent, false);
				hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
				convertView.setTag(hv);
			} else {
				hv = (IHRMainHolder) convertView.getTag();
			}
			final CityItem item = (CityItem) itemInfo.extras;
			hv.vtitle.setText(item.name);
		}

		return convertView;
	}

	/**
	 * One row of the flat list: extras is the String key for HEADER and the CityItem for CONTENT.
	 */
	public class ItemInfo {
		public ItemType type;
		public Object extras;
	}

	private enum ItemType {
		HEADER, CONTENT
	}

	private final class IHRMainHolder {
		TextView vtitle;
	}
}
