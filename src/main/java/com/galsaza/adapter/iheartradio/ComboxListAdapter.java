/*
 * Backs a combo-box style list of genre items, showing each item's name in a recycled text row and
 * highlighting the row whose name equals the name given to setCurrSelectItemName. Callers pass the
 * items with setCurrList and the selection with setCurrSelectItemName. Neither setter calls
 * notifyDataSetChanged, so the owning list must be refreshed after either change.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.iheartradio.NBaseGenreItem;

import java.util.List;

public class ComboxListAdapter extends BaseAdapter{
	private List<NBaseGenreItem> mCurrList;
	private LayoutInflater m_inflate;
	String mSelectName = null;
	
	public ComboxListAdapter(Context context)
	{
		m_inflate = LayoutInflater.from(context);
	}
	
	public void setCurrList(List<NBaseGenreItem> tmpList)
	{
		// A null or empty list is ignored and the previous list stays in place, so this method
		// cannot clear the rows.
		if(tmpList != null && tmpList.size()>0)
			this.mCurrList = tmpList;
	}
	
	public void setCurrSelectItemName(String tmpName)
	{
		mSelectName = tmpName;
	}
	
	public List<NBaseGenreItem> getCurrList()
	{
		return this.mCurrList;
	}
	
	@Override
	public int getCount() {
		return mCurrList == null ? 0 : mCurrList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView textview = null;
		if(convertView == null)
		{
			convertView = m_inflate.inflate(R.layout.combobox_item, null);
			textview = (TextView)convertView.findViewById(R.id.id_txt);
			// The TextView itself is the tag, so recycled rows skip the findViewById lookup.
			convertView.setTag(textview);
		}else
		{
			textview = (TextView)convertView.getTag();
		}
		
		textview.setText(mCurrList.get(position).name);
		
		// The match is by name, so every row whose name equals the selection is highlighted. The
		// else branch sets a transparent background so a recycled row does not keep an earlier
		// highlight.
		if(mSelectName != null && mSelectName.equals(mCurrList.get(position).name))
		{
			textview.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
		}else
		{
			textview.setBackgroundDrawable(new ColorDrawable(0));
		}
		
		return convertView;
	}
	
	public interface ListViewItemClickListener{
		
		public void onItemClick(int position);
	}

}
