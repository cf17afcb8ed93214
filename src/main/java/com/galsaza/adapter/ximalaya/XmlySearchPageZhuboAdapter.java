/*
 * Renders search results of XmlySearchZhuboItem entries. Each row shows the item's nickname as
 * title, its ptitle as details, and an avatar image, using the inherited plain view holder and
 * default icon.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;

/**
 * 搜索结果 主播 列表数据
 */
@SuppressWarnings({"UnusedDeclaration"})
public class XmlySearchPageZhuboAdapter extends XmlySearchPageAdapter<XmlySearchZhuboItem> {

    public XmlySearchPageZhuboAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_xmly_searchpage_zhubo;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        //proc
        XmlySearchPageAdapter.XmlyViewHolder hv;
        // Inflates a new row and looks up its four holder views only once; a recycled row gets its
        // holder back from the tag.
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

        XmlySearchZhuboItem item = pageResults.resultList.get(position);
        hv.vtag.setTag(position);
        // Title shows nickname, and the details line shows ptitle.
        hv.vtitle.setText(item.nickname);
        hv.vdetails.setText(item.ptitle);

        //img
        if (!isInitShow()) {
            // Runs only when isInitShow() returns false and a loader is set, and the middle-size
            // avatar URL is the one passed to the loader.
            if (mImageLoader != null) {
                String avatar_url_large = item.avatar_url_large;

                String avatar_url_large1 = item.avatar_url_middle;
                mImageLoader.DisplayImage(avatar_url_large1, hv.vicon, getDefaultIconResId(), null);
            }
        }

        return v;
    }
}
