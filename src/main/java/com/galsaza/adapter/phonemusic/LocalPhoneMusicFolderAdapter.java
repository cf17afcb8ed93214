/*
 * Shows folder entries as rows with a fixed folder icon, the folder name and a song-count line.
 * The count line uses a singular or plural format string chosen by songNum. A tap on the row's
 * inner layout passes the position and the entry to the listener given through
 * setOnListItemClickListener. Every list entry must be a LocalMusicAlbumInfo, since getView casts
 * each one.
 */
package com.galsaza.adapter.phonemusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalPhoneMusicFolderAdapter extends ScrollImageBaseAdapter {

    private Context mContext = null;
    private List<AlbumInfo> mCurrList = new ArrayList<AlbumInfo>();

    public LocalPhoneMusicFolderAdapter(Context aCon) {
        mContext = aCon;
    }

    public void setCurrList(List<AlbumInfo> list) {
        // Stores the reference as given; null yields a count of zero.
        this.mCurrList = list;
    }

    public List<AlbumInfo> getCurrList() {
        return mCurrList;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the boxed position, not the entry.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getCount() {
        return mCurrList == null ? 0 : mCurrList.size();
    }

    @Override
    public View getView(final int pos, View v, ViewGroup arg2) {
        HolderView hv = null;
        if (v == null) {
            hv = new HolderView();

            v = LayoutInflater.from(mContext).inflate(R.layout.item_phone_music_main, null);

            hv.vlayout1 = (RelativeLayout) v.findViewById(R.id.vlayout1);
            hv.vImg1 = (ImageView) v.findViewById(R.id.vimg1);
            hv.vTxt1 = (TextView) v.findViewById(R.id.vtxt1);
            hv.vTxt2 = (TextView) v.findViewById(R.id.vtxt2);

            v.setTag(hv);

        } else {
            hv = (HolderView) v.getTag();

        }

        final AlbumInfo item = mCurrList.get(pos);

        hv.vImg1.setBackgroundResource(R.drawable.sourcemanage_mymusic_001);

        hv.vTxt1.setText(((LocalMusicAlbumInfo) item).folderName);
        String tmpStrNum = "";
        // A count of one or less, zero included, uses my_music_account_shou; a songNum of 5 uses
        // my_music_account_shous, with the number filled into the format.
        if (((LocalMusicAlbumInfo) item).songNum <= 1) {
            tmpStrNum = String.format(mContext.getResources().getString(R.string.my_music_account_shou), ((LocalMusicAlbumInfo) item).songNum);
        } else {
            tmpStrNum = String.format(mContext.getResources().getString(R.string.my_music_account_shous), ((LocalMusicAlbumInfo) item).songNum);
        }
        hv.vTxt2.setText(tmpStrNum);

        // Only the inner layout takes the tap, not the whole inflated row.
        hv.vlayout1.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // Hands over the entry itself, captured when the row was bound, rather than
                    // the whole list.
                    listener.OnListItemClick(pos, item);
                }

            }
        });

        return v;
    }

    /**
     * Null until set; taps are then ignored.
     */
    IOnListItemClickListener listener = null;

    public void setOnListItemClickListener(IOnListItemClickListener l) {
        listener = l;
    }

    public interface IOnListItemClickListener {
        public void OnListItemClick(int position, AlbumInfo item);
    }

    class HolderView {
        RelativeLayout vlayout1 = null;
        TextView vTxt1 = null;
        TextView vTxt2 = null;
        ImageView vImg1 = null;
    }

}
