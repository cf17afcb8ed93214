/*
 * Renders album search results. Each row shows the album title, a details line built from a
 * localized format with the track count and updated time, and the large cover image loaded through
 * the inherited image loader. Rows reuse the inherited plain view holder, stored as the row's tag.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.model.ximalaya.XmlySearchUtils;

/**
 * 搜索结果 专辑 列表数据
 */
@SuppressWarnings({"UnusedDeclaration"})
public class XmlySearchPageAlbumAdapter extends XmlySearchPageAdapter<XmlySearchAlbumItem> {

    public XmlySearchPageAlbumAdapter(Context context) {
        super(context);
        // Format string read once at construction; getView fills it with tracks_count followed by
        // the text from XmlySearchUtils.getUpdatedTime.
        frt_album_details = context.getString(R.string.xmly_album_details);
    }

    final String frt_album_details;


    @Override
    protected int getLayoutId() {
        return R.layout.item_xmly_searchpage_album;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        //proc
        XmlySearchPageAdapter.XmlyViewHolder hv;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // kept in its tag, which assumes the view was made by this adapter.
        if (v == null) {
            hv = new XmlySearchPageAdapter.XmlyViewHolder();
            v = LayoutInflater.from(context).inflate(getLayoutId(), null);
            hv.vicon = (ImageView) v.findViewById(R.id.vicon);
            hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
            hv.vdetails = (TextView) v.findViewById(R.id.vdetails);
            hv.vtag = v.findViewById(R.id.vpos_tag);
            v.setTag(hv);
        } else {
            hv = (XmlySearchPageAdapter.XmlyViewHolder) v.getTag();
        }

        // Position must be below getCount, since the list is indexed directly.
        final XmlySearchAlbumItem item = pageResults.resultList.get(position);
        hv.vtag.setTag(position);
        hv.vtitle.setText(item.title);
        hv.vdetails.setText(String.format(frt_album_details, item.tracks_count, XmlySearchUtils.getUpdatedTime(item.updated_at)));
        //img
        if (!isInitShow()) {
            if (mImageLoader != null) {
                mImageLoader.DisplayImage(item.cover_url_large, hv.vicon, getDefaultIconResId(), null);
            }
        }

        return v;
    }
}
