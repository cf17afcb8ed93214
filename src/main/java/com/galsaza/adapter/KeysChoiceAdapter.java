/*
 * Lists key items as single-choice rows labelled "Key0", "Key1" and so on, each with the item name
 * and a radio button. selectedMap holds the checked state for each position. Checking one row
 * marks it true and every other position false, then redraws the list and reports the choice to
 * OnKeyChoiceListener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dosstingba.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class KeysChoiceAdapter extends BaseAdapter {
	List<KeyItem> items = new ArrayList<KeyItem>();
	/**
	 * Keyed by row position. setItems fills it with false for 0 to size-1, and getView unboxes the
	 * stored value, so every shown position needs an entry.
	 */
	Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

	public List<KeyItem> getItems() {

		return items;
	}

	public void setItems(List<KeyItem> items) {
		this.items = items;

		for (int i = 0; i < items.size(); i++) {
			selectedMap.put(i, false);
		}
	}

	Context context;

	public KeysChoiceAdapter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		HolderView hv;
		if (v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(context).inflate(
					R.layout.item_key_single_choice_view, null);

			hv.vindex = (TextView) v.findViewById(R.id.vkey_index);
			hv.vtitle = (TextView) v.findViewById(R.id.vkey_val);
			hv.vselbtn = (RadioButton) v.findViewById(R.id.vkey_selbtn);
			v.setTag(hv);
		} else {
			hv = (HolderView) v.getTag();
		}
		KeyItem item = items.get(pos);
		hv.vindex.setText("Key" + pos);
		hv.vtitle.setText(item.Name);
		// The old listener is removed before setChecked, so restoring a recycled row's stored
		// state does not fire a selection.
		hv.vselbtn.setOnCheckedChangeListener(null);
		hv.vselbtn.setChecked(selectedMap.get(pos));
		RadioButton selBtn = hv.vselbtn;
		selBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only checking reacts; unchecking never changes the map here. For example,
				// checking row 2 of 4 leaves {0:false, 1:false, 2:true, 3:false}.
				if (isChecked) {
					Integer[] indexArr = selectedMap.keySet().toArray(
							new Integer[0]);
					for (int i = 0; i < indexArr.length; i++) {
						if (i != pos) {
							selectedMap.put(i, false);
						} else {
							selectedMap.put(i, true);
						}
					}
					notifyDataSetChanged();
					if (onKeyChoiceListener != null) {
						onKeyChoiceListener.onItemSelected(pos, items);
					}
				}
			}

		});

		return v;
	}

	class HolderView {
		TextView vindex;
		TextView vtitle;
		RadioButton vselbtn;
	}

	OnKeyChoiceListener onKeyChoiceListener;

	public void setOnKeyChoiceListener(OnKeyChoiceListener l) {
		this.onKeyChoiceListener = l;
	}

	public interface OnKeyChoiceListener {
		void onItemSelected(int pos, List<KeyItem> items);
	}

}
