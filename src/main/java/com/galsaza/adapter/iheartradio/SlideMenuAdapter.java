/*
 * Feeds a list of genre items to a list widget as one text row each. The row whose name equals the
 * selected name gets a highlight background, and every other row gets a transparent one.
 * setCurrList and setCurrSelectItemName only store state, and getView reads both whenever a row is
 * drawn.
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

public class SlideMenuAdapter extends BaseAdapter {

    private LayoutInflater m_inflate;
    private List<NBaseGenreItem> mCurrList;
    /**
     * Null means no row is highlighted; otherwise each item's name is matched against it with
     * equals.
     */
    String mSelectName = null;

    public SlideMenuAdapter(Context aCon) {
        m_inflate = LayoutInflater.from(aCon);
    }

    /**
     * A null or empty list is ignored and the previous list stays, so this setter cannot clear the
     * adapter.
     */
    public void setCurrList(List<NBaseGenreItem> list) {
        if (list == null || list.size() <= 0)
            return;
        mCurrList = list;
    }

    public void setCurrSelectItemName(String name) {
        mSelectName = name;
    }

    public List<NBaseGenreItem> getCurrList() {
        return mCurrList;
    }

    @Override
    public int getCount() {
        // Stays zero until a non-empty list has been set.
        return mCurrList == null ? 0 : mCurrList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt_slide = null;
        // The row's TextView is kept as the view tag, so a recycled row skips the lookup.
        if (convertView == null) {
            convertView = m_inflate.inflate(R.layout.item_slidemenu, null);
            txt_slide = (TextView) convertView.findViewById(R.id.id_txt);
            convertView.setTag(txt_slide);
        } else {
            txt_slide = (TextView) convertView.getTag();
        }

        txt_slide.setText(mCurrList.get(position).name);
        // Both branches set a background because a recycled row may still carry the highlight of
        // the item it showed before.
        if (mSelectName != null && mSelectName.equals(mCurrList.get(position).name)) {
            txt_slide.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
        } else {
            txt_slide.setBackgroundDrawable(new ColorDrawable(0));
        }

        return convertView;
    }

    public interface ListViewItemClickListener {
        void onItemClick(int position);
    }

}
