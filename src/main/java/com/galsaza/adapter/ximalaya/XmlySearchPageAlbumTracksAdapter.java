/*
 * Renders the tracks of one album using the voice adapter's fields with its own row layout: title,
 * a "by" author line, creation-time details, a more button and a cover image. It inherits the
 * creation-time format string and the more-button listener from XmlySearchPageVoiceAdapter. Its
 * layout has no duration view, so that holder field is neither looked up nor set. As in the
 * parent, the title color marks the track that matches the current device's album info.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlySearchUtils;

/**
 * 搜索结果 声音 列表数据
 */
@SuppressWarnings({"UnusedDeclaration"})
public class XmlySearchPageAlbumTracksAdapter extends XmlySearchPageVoiceAdapter {

    public XmlySearchPageAlbumTracksAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_xmly_searchpage_album_track;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        //proc
        XmlyViewHolderTrack hv;
        // vduration is not looked up here, so it stays null in holders made by this adapter.
        if (v == null) {
            hv = new XmlyViewHolderTrack();
            v = LayoutInflater.from(context).inflate(getLayoutId(), null);
            hv.vicon = (ImageView) v.findViewById(R.id.vicon);
            hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
            hv.vdetails = (TextView) v.findViewById(R.id.vdetails);
            hv.vnickname = (TextView) v.findViewById(R.id.vxmly_nickname);
            hv.vmore = (TextView) v.findViewById(R.id.vxmly_more);
            hv.vtag = v.findViewById(R.id.vpos_tag);
            v.setTag(hv);
        } else {
            hv = (XmlyViewHolderTrack) v.getTag();
        }

        final XmlySearchTrackItem item = pageResults.resultList.get(position);
        hv.vtag.setTag(position);
        hv.vtitle.setText(item.title);
        // Author line is the literal prefix "by " plus the nickname, not a localized string.
        hv.vnickname.setText("by " + item.nickname);
        hv.vdetails.setText(String.format(frt_track_create, XmlySearchUtils.getCreatedTime(item.created_at)));
        final View vmore = hv.vmore;
        // A fresh listener is set on every bind so the captured position and item follow the row
        // when the view is recycled; the listener field is read at click time, so setting it later
        // still takes effect.
        vmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrackMoreClickListener != null) {
                    onTrackMoreClickListener.onClickMoreTrack(vmore, position, item);
                }
            }
        });

        //img
        if (!isInitShow()) {
            if (mImageLoader != null) {
                mImageLoader.DisplayImage(item.cover_url_large, hv.vicon, getDefaultIconResId(), null);
            }
        }

        // Highlighting runs only when a current device is known; a match needs the title, album
        // and artist in its album info to equal the item's title, category_title and nickname
        // respectively.
        if (WAApplication.me.CurrentDevice != null) {
            DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;

            if (deviceInfoExt.albumInfo.title.equals(item.title)
                    && deviceInfoExt.albumInfo.album.equals(item.category_title)
                    && deviceInfoExt.albumInfo.artist.equals(item.nickname)) {
                // A matching row gets song_title_fg; any mismatch sets white, so a recycled,
                // highlighted row is reset.
                hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
            } else {
                hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
            }
        }

        return v;
    }
}
