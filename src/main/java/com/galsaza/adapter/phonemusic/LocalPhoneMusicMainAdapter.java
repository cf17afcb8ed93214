/*
 * Binds album-like entries to rows, each with an image, two text lines and a "more" button, with
 * mCurrType choosing among four layouts. Types 0 to 2 show a cover, taken from a local cache or
 * else from the inherited image loader, and type 3 shows a fixed folder icon with a singular or
 * plural song count. Taps on the row or on the "more" button go to listeners given through the
 * setters, with the position and the whole current list. A row tap resets
 * FragLocalPhoneMusicMain.g_indexTab to -1 first, and type 0 colors the title when it matches the
 * current device's album info.
 */
package com.galsaza.adapter.phonemusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.cover.CoverImageLoader;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalPhoneMusicMain;

import java.util.ArrayList;
import java.util.List;

public class LocalPhoneMusicMainAdapter extends ScrollImageBaseAdapter {

    private Context mContext = null;
    private List<AlbumInfo> mCurrList = new ArrayList<AlbumInfo>();
    /**
     * Values outside 0 to 3 skip all image and text binding, so a recycled row keeps its old
     * content.
     */
    private int mCurrType = 0;// 根据类型显示不同类型视图
    // 0:文件夹目录
    // 1:艺术家
    // 2:专辑
    // 3:根目录下文件夹

    public LocalPhoneMusicMainAdapter(Context aCon) {
        mContext = aCon;
    }

    public void setCurrList(List<AlbumInfo> list) {
        // Stores the given reference, so later changes to that list show on the next redraw; null
        // gives a count of zero.
        this.mCurrList = list;
    }

    public List<AlbumInfo> getCurrList() {
        return mCurrList;
    }

    public void setCurrType(int mCurrType) {
        this.mCurrType = mCurrType;
    }

    @Override
    public int getCount() {
        return mCurrList == null ? 0 : mCurrList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the boxed position, not the AlbumInfo; callers read the entry through
        // getCurrList.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup arg2) {

        HolderView hv = null;
        if (v == null) {
            hv = new HolderView();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_local_music_folder_detail, null);

            hv.vImg = (ImageView) v.findViewById(R.id.vicon);
            hv.vTxt1 = (TextView) v.findViewById(R.id.vtitle);
            hv.vTxt2 = (TextView) v.findViewById(R.id.vsongs);
            hv.vmore = (Button) v.findViewById(R.id.vmore);

            // The inflated root is kept so that the row click listener covers the whole row.
            hv.vcontainer = v;

            v.setTag(hv);
        } else
            hv = (HolderView) v.getTag();

        // 根据类型显示不同类型视图 0:文件夹目录 1:艺术家 2:专辑 3:根目录下文件夹
        final AlbumInfo item = mCurrList.get(pos);

        // Type 3 is left out because its own branch sets a fixed folder icon instead of a cover.
        if (mCurrType == 0 || mCurrType == 1 || mCurrType == 2) {
            // The default cover goes in first, so a recycled row never keeps the previous item's
            // cover when no bitmap is found.
            hv.vImg.setImageResource(getDefaultCoverId());

            // A locally cached cover is shown at once; otherwise the inherited loader, if one is
            // set, is asked to display it with the default cover as fallback.
            final Bitmap bmap = CoverImageLoader.getImageFromLocal(item);
            if (bmap != null) {
                hv.vImg.setImageBitmap(bmap);

            } else {
                if (mImageLoader != null)
                    mImageLoader.DisplayImage(item, hv.vImg, getDefaultCoverId(), null);
            }
        }

        if (mCurrType == 0) {
            hv.vTxt1.setText(item.title);
            hv.vTxt2.setText(item.artist);

            hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
            hv.vmore.setEnabled(true);
            // A new listener is bound on each call so it captures this row's current position.
            hv.vmore.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAlbumItemMoreClickListener != null) {

                        onAlbumItemMoreClickListener.onItemMoreClick(pos, mCurrList);
                    }
                }
            });

            // With no current device, the title color is reset to white.
            if (WAApplication.me.CurrentDevice != null) {
                DeviceInfoExt devInfoExt = WAApplication.me.CurrentDevice.devInfoExt;

                // All three fields must match for the highlight color, and the device's fields are
                // the receivers of equals, so they must be non-null.
                if (devInfoExt.albumInfo.title.equals(item.title) && devInfoExt.albumInfo.album.equals(item.album) && devInfoExt.albumInfo.artist.equals(item.artist)) {
                    hv.vTxt1.setTextColor(mContext.getResources().getColor(R.color.song_title_fg));
                } else {
                    hv.vTxt1.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            } else {
                hv.vTxt1.setTextColor(mContext.getResources().getColor(R.color.white));
            }

        } else if (mCurrType == 1) {// 艺术家
            // Type-1 lists must hold LocalMusicAlbumInfo entries, or this cast throws
            // ClassCastException.
            LocalMusicAlbumInfo localInfo = (LocalMusicAlbumInfo) item;

            hv.vTxt1.setText(localInfo.artist);
            // Concatenating with an empty string makes a String; passing the int alone would pick
            // the setText overload that takes a resource id.
            hv.vTxt2.setText("" + item.songCount);

            hv.vTxt1.setTextColor(mContext.getResources().getColor(R.color.white));
            hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            // Disabling keeps taps from reaching a "more" listener that a recycled type-0 row may
            // still hold.
            hv.vmore.setEnabled(false);

        } else if (mCurrType == 2) {// 专辑
            hv.vTxt1.setText(item.album);
            hv.vTxt2.setText(item.artist);

            hv.vTxt1.setTextColor(mContext.getResources().getColor(R.color.white));
            hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            hv.vmore.setEnabled(false);
        } else if (mCurrType == 3) {// 根目录下文件夹
            // Type-3 lists must hold LocalMusicAlbumInfo entries as well.
            LocalMusicAlbumInfo localInfo = (LocalMusicAlbumInfo) item;

            hv.vTxt1.setText(localInfo.folderName);
            hv.vTxt1.setTextColor(mContext.getResources().getColor(R.color.white));
            String tmpStrNum = "";
            // A songNum of 0 or 1 uses the singular string and 2 or more the plural one; for
            // example, 7 fills my_music_account_shous.
            if (localInfo.songNum <= 1) {
                tmpStrNum = String.format(mContext.getResources().getString(R.string.my_music_account_shou), localInfo.songNum);
            } else {
                tmpStrNum = String.format(mContext.getResources().getString(R.string.my_music_account_shous), localInfo.songNum);
            }
            hv.vTxt2.setText(tmpStrNum);

            hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            hv.vmore.setEnabled(false);

            // Replaces any cover that a recycled row was still showing.
            hv.vImg.setImageResource(R.drawable.sourcemanage_mymusic_001);
        }

        hv.vcontainer.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The static tab index is reset before the listener runs, so code inside the
                // listener already sees -1.
                FragLocalPhoneMusicMain.g_indexTab = -1;

                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClick(pos, mCurrList);
                }

            }
        });

        return v;
    }

    class HolderView {
        public ImageView vImg = null;
        public TextView vTxt1 = null;
        public TextView vTxt2 = null;
        public Button vmore;

        View vcontainer;
    }

    /**
     * Null until set; "more" taps are then dropped.
     */
    OnAlbumItemMoreClickListener onAlbumItemMoreClickListener;

    public void setOnAlbumItemMoreClickListener(OnAlbumItemMoreClickListener listener) {
        onAlbumItemMoreClickListener = listener;
    }

    public interface OnAlbumItemMoreClickListener {
        public void onItemMoreClick(int position, List<AlbumInfo> currList);
    }

    /**
     * Null until set; row taps then only reset the tab index.
     */
    OnAdapterItemClickListener onAdapterItemClickListener;

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        onAdapterItemClickListener = listener;
    }

    public interface OnAdapterItemClickListener {
        public void onAdapterItemClick(int position, List<AlbumInfo> currList);
    }

}
