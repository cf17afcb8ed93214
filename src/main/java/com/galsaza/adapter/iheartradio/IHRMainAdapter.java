/*
 * Shows a fixed two-row menu with the labels "Genres" and "Countries". A click on a row's title
 * goes to the registered listener: row 0 calls onItemClickGener and row 1 calls
 * onItemClickCountry, each with the row's position and label.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;

public class IHRMainAdapter extends BaseAdapter {

	Context context;
	/**
	 * The order matters: getView sends index 0 to onItemClickGener and index 1 to
	 * onItemClickCountry.
	 */
	String[] details = { "Genres", "Countries" };
	IHRMainItemClickListener onIHRItemClickListener;

	public IHRMainAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return details.length;
	}

	@Override
	public Object getItem(int position) {
		return details[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IHRMainHolder hv;
		if (convertView == null) {
			hv = new IHRMainHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_item_main, parent, false);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(hv);
		} else {
			hv = (IHRMainHolder) convertView.getTag();
		}
		hv.vtitle.setText(details[position]);
		// A new click listener is attached on every bind, so when a view is recycled the captured
		// position matches the row it now shows.
		hv.vtitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 0) {
					// Until setOnIHRItemClickListener is called, clicks are dropped.
					if (onIHRItemClickListener != null)
						onIHRItemClickListener.onItemClickGener(position, details[position]);
				} else if (position == 1) {
					if (onIHRItemClickListener != null)
						onIHRItemClickListener.onItemClickCountry(position, details[position]);
				}
			}
		});
		return convertView;
	}

	public void setOnIHRItemClickListener(IHRMainItemClickListener onIHRItemClickListener) {
		this.onIHRItemClickListener = onIHRItemClickListener;
	}

	public interface IHRMainItemClickListener {
		public void onItemClickGener(int position, String typestr);

		public void onItemClickCountry(int position, String typestr);
	}

	private final class IHRMainHolder {
		TextView vtitle;
	}
}
