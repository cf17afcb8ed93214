/*
 * Shows the play history as rows with a title, an artist and a more button, highlighting the row
 * whose play URI matches the current device's track. setHistoryItems supplies the list that
 * getCount and getView read. getView reuses the row holder, then binds the text, the text color,
 * the album-art load and two click handlers. A click on the row body goes to
 * OnAdapterItemClickListener and a click on the more button to OnAlbumItemClickListener, each with
 * the row position and the full list. The adapter owns an ImageLoader whose cache is cleared when
 * the adapter is finalized.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;

import java.util.List;
import java.util.Map;

public class AlbumHistroyAdapter extends BaseImageAdapter {
    List<AlbumInfo> menuItems;
    ImageLoader mImageLoader;
    Context context;
    String[] imgTitles;
    Map<String, String> searchCovers;

    public AlbumHistroyAdapter(Context context) {
        this.context = context;
        mImageLoader = new ImageLoader(context);
    }

    @Override
    protected void finalize() throws Throwable {
        // Any error from clearing the cache is swallowed, so super.finalize still runs.
        try {
            if (mImageLoader != null) {
                mImageLoader.clearCache();
            }
        } catch (Exception ex) {

        }
        super.finalize();
    }

    public void setHistoryItems(List<AlbumInfo> menuItems) {
        // Keeps the list reference without notifying the view. Callers must refresh the list
        // themselves, and must set a list before the view asks for its count.
        this.menuItems = menuItems;
    }

    public List<AlbumInfo> getHistoryItems() {
        return menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is stored in each row's tag, so recycled rows skip the findViewById lookups.
     */
    class HistoryItemView {
        private ImageView vIcon;

        private TextView vTitle;

        private TextView vSinger;

        private View vcontainer;

        private ImageView vMore;

    }

    OnAdapterItemClickListener onAdapterItemClickListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryItemView hv = null;

        if (convertView == null) {
            hv = new HistoryItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_music_play_history, null);
            hv.vMore = (ImageView) convertView.findViewById(R.id.vmore);
            hv.vTitle = (TextView) convertView.findViewById(R.id.vsong_name);

            hv.vSinger = (TextView) convertView.findViewById(R.id.vsinger);
            hv.vIcon = (ImageView) convertView.findViewById(R.id.vIcon);

            convertView.setTag(hv);
        } else {
            hv = (HistoryItemView) convertView.getTag();
        }

        // Set on every bind, including for recycled rows, because the holder does not set it when
        // the row is inflated.
        hv.vcontainer = convertView;
        AlbumInfo item = menuItems.get(position);

        hv.vMore.setImageResource(R.drawable.select_icon_search_more);
        hv.vTitle.setText(item.title);
        hv.vSinger.setText(item.artist);
        hv.vIcon.setVisibility(View.GONE);

        if (WAApplication.me.CurrentDevice != null) {

            DeviceInfoExt devExt = WAApplication.me.CurrentDevice.devInfoExt;
            // Both URIs are trimmed before they are compared, so whitespace around either one does
            // not stop the highlight. With no current device the text color is not set.
            if (devExt.getDlnaTrackURI().trim()
                    .equals(item.playUri.trim())) {
                hv.vTitle.setTextColor(context.getResources().getColor(
                        R.color.song_title_fg));

            } else {
                hv.vTitle.setTextColor(context.getResources().getColor(
                        R.color.white));
            }
        }

        // Loads the cover from albumArtURI, with the base adapter's default icon as the fallback.
        if (mImageLoader != null) {
            mImageLoader.DisplayImage(item.albumArtURI, hv.vIcon, getDefaultIconID(), null);
        }

        // Every bind installs new handlers that capture this position, replacing the ones from the
        // row's previous item.
        hv.vMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onAlbumItemClickListener != null) {
                    onAlbumItemClickListener.onItemClick(position,
                            getHistoryItems());
                }
            }
        });

        hv.vcontainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time; if none is set, the click does nothing.
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClick(position,
                            getHistoryItems());
                }
            }
        });

        return convertView;
    }

    OnAlbumItemClickListener onAlbumItemClickListener;

    public void setOnAlbumItemClickListener(
            OnAlbumItemClickListener onAlbumItemClickListener) {
        this.onAlbumItemClickListener = onAlbumItemClickListener;
    }

    public void setOnAdapterItemClickListener(
            OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public interface OnAlbumItemClickListener {
        public void onItemClick(int position, List<AlbumInfo> items);
    }

    public interface OnAdapterItemClickListener {
        public void onAdapterItemClick(int position, List<AlbumInfo> items);
    }
}
