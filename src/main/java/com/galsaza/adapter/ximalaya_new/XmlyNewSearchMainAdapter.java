/*
 * Binds search results for one of three tabs: albums, radio stations or tracks. The tab set with
 * setCurrTabType decides both the row layout and the class each list element is cast to.
 * getItemViewType reports the tab as the view type, so every row in a pass has the same type, and
 * the list keeps recycled rows of each layout apart. getView first gets or builds the ViewHolder
 * for that layout and then fills it from the element. Track rows also get a "more" callback and a
 * highlight when they match the album info of WAApplication.me.CurrentDevice. Any row click goes
 * to OnAdapterItemClickListener.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewSearchMainAdapter extends ScrollImageBaseAdapter {
    /**
     * Held by reference with no copy; null makes getCount return zero.
     */
    List<XmlyNewBaseItem> mCurrList = new ArrayList<XmlyNewBaseItem>();
    /**
     * Must be TYPE_ONE, TYPE_TWO or TYPE_THREE for getView to produce a row.
     */
    private int currType = TYPE_ONE;
    private Context context;
    /**
     * frt_album_details is used as a prefix followed by a space. frt_track_create is a format
     * string given one argument, the formatted creation time.
     */
    final String frt_album_details;
    final String frt_track_create;
    /**
     * The values 0, 1 and 2 double as list view types, so they must stay within 0 to TYPE_COUNT -
     * 1.
     */
    private static final int TYPE_ONE = 0;
    private static final int TYPE_TWO = 1;
    private static final int TYPE_THREE = 2;
    private static final int TYPE_COUNT = 3;
    OnTrackMoreClickListener onTrackMoreClickListener;
    public XmlyNewSearchMainAdapter(Context context) {
        this.context = context;
        frt_album_details = context.getResources().getString(R.string.Last_update);
        frt_track_create = context.getResources().getString(R.string.xmly_track_create_at);
    }

    public List<XmlyNewBaseItem> getCurrList() {
        return mCurrList;
    }

    public void setCurrList(List<XmlyNewBaseItem> currList) {
        this.mCurrList = currList;
    }

    /**
     * Elements of the current list must match the new tab: hot albums for 0, radio stations for 1,
     * track details for 2.
     */
    public void setCurrTabType(int type) {
        this.currType = type;
    }

    public int getCurrTabType() {
        return this.currType;
    }

    @Override
    public int getCount() {
        return (null == mCurrList) ? 0 : mCurrList.size();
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
     * The position is ignored; the type equals currType when it is one of the three constants, and
     * -1 otherwise. For example, tab 2 makes every row report type 2.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if(currType == TYPE_ONE){
            type = TYPE_ONE;
        }else if(currType == TYPE_TWO){
            type = TYPE_TWO;
        }else if(currType == TYPE_THREE){
            type = TYPE_THREE;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With a currType outside the constants, no case matches, holder stays null, and the later
        // binding code throws a NullPointerException.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_ONE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_new_search_main, null);
                    holder.vicon = (ImageView) convertView.findViewById(R.id.vicon);
                    holder.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
                    holder.vdetails = (TextView) convertView.findViewById(R.id.vdetails);
                    // vpos_tag is a plain View that carries the row position in its tag.
                    holder.vtag = convertView.findViewById(R.id.vpos_tag);
                    holder.vcontainer = convertView;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.vtag.setTag(position);
                break;
            case TYPE_TWO:
                if (convertView == null) {
                    holder = new ViewHolder();
                    // The station layout supplies the same four views as the album layout, so the
                    // same holder fields serve both.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_zhubo, null);
                    holder.vicon = (ImageView) convertView.findViewById(R.id.vicon);
                    holder.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
                    holder.vdetails = (TextView) convertView.findViewById(R.id.vdetails);
                    holder.vtag = convertView.findViewById(R.id.vpos_tag);
                    holder.vcontainer = convertView;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.vtag.setTag(position);
                break;
            case TYPE_THREE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_track, null);
                    holder.vicon = (ImageView) convertView.findViewById(R.id.vicon);
                    holder.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
                    holder.vdetails = (TextView) convertView.findViewById(R.id.vdetails);
                    // Nickname, duration and "more" are looked up only for track rows. In the
                    // other layouts these holder fields stay null and are never touched.
                    holder.vnickname = (TextView) convertView.findViewById(R.id.vxmly_nickname);
                    holder.vduration = (TextView) convertView.findViewById(R.id.vxmly_duration);
                    holder.vmore = (TextView) convertView.findViewById(R.id.vxmly_more);
                    holder.vtag = convertView.findViewById(R.id.vpos_tag);
                    holder.vcontainer = convertView;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.vtag.setTag(position);
                break;
            default:
                break;
        }

        // Read after the holder is ready; a position beyond the list throws
        // IndexOutOfBoundsException.
        XmlyNewBaseItem item = mCurrList.get(position);
        if(currType == TYPE_ONE){
            // The tab decides the cast, so an element of a different class throws
            // ClassCastException.
            XmlyNewAlbumListHotItem xAlbumInfo = (XmlyNewAlbumListHotItem) item;
            holder.vtitle.setText(xAlbumInfo.album_title);
            // For example, the Last_update text, a space, and updated_at as rendered by
            // mills2DateTime.
            holder.vdetails.setText(frt_album_details+" "+XmlyNewHttpRequestAction.mills2DateTime(xAlbumInfo.updated_at));

            if (!isInitShow() && mImageLoader != null) {
                mImageLoader.DisplayImage(xAlbumInfo.cover_url_large, holder.vicon,
                        R.drawable.global_images, null);
            }
        }else if(currType == TYPE_TWO){
            XmlyNewZhiboStationItemInfo xZhiboItemInfo = (XmlyNewZhiboStationItemInfo) item;
            holder.vtitle.setText(xZhiboItemInfo.radio_name);
            holder.vdetails.setText(xZhiboItemInfo.program_name);

            if (!isInitShow() && mImageLoader != null) {
                // Station rows use the station's large cover URL for the icon.
                final String avatar_url_large = xZhiboItemInfo.cover_url_large;
                mImageLoader.DisplayImage(avatar_url_large, holder.vicon,
                        R.drawable.global_images, null);
            }
        }else if(currType == TYPE_THREE){
            // Declared final because the "more" button listener below is an anonymous class
            // created in this scope.
            final XmlyNewAlbumListDetailItem xTrackItemInfo = (XmlyNewAlbumListDetailItem) item;
            // Set to visible on every bind so the track's "more" button shows.
            holder.vmore.setVisibility(View.VISIBLE);
            holder.vtitle.setText(xTrackItemInfo.track_title);
            // The nickname is prefixed with the literal "by " rather than a resource string.
            holder.vnickname.setText("by "+xTrackItemInfo.announcer_nickname);
            holder.vdetails.setText(String.format(frt_track_create, XmlyNewHttpRequestAction.mills2DateTime(xTrackItemInfo.created_at)));
            // The numeric duration is concatenated into a String because getXmlyNewDuration takes
            // its text form.
            holder.vduration.setText(XmlyNewHttpRequestAction.getXmlyNewDuration(""+xTrackItemInfo.duration));
            // Rebuilt per bind to capture this position. It passes the field mCurrList as read at
            // click time, so a list swapped in later is what the callback receives.
            holder.vmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onTrackMoreClickListener != null){
                        onTrackMoreClickListener.onClickMoreTrack(position,mCurrList);
                    }
                }
            });


            if (!isInitShow() && mImageLoader != null) {
                mImageLoader.DisplayImage(xTrackItemInfo.cover_url_large, holder.vicon,
                        R.drawable.global_images, null);
            }

            // A track is highlighted only when its title equals the device's album title and its
            // announcer nickname equals both the album and the artist. devInfoExt, albumInfo and
            // those fields must be non-null for these equals calls. With no current device the
            // text color is not set, so a recycled row keeps its previous color.
            if(WAApplication.me.CurrentDevice != null){
                DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
                if(deviceInfoExt.albumInfo.title.equals(xTrackItemInfo.track_title) && deviceInfoExt.albumInfo.album.equals(xTrackItemInfo.announcer_nickname) && deviceInfoExt.albumInfo.artist.equals(xTrackItemInfo.announcer_nickname)){
                    holder.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
                }else{
                    holder.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
                }
            }

        }
        // Attached for every tab, replacing the previous listener on a recycled row. It reads the
        // listener field and getCurrList() at click time.
        holder.vcontainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onAdapterItemClickListener != null)
                    onAdapterItemClickListener.onAdapterItemClick(position,
                            getCurrList());
            }

        });
        return convertView;
    }

    /**
     * Null until set; a null value makes row clicks do nothing.
     */
    OnAdapterItemClickListener onAdapterItemClickListener;

    public void setOnAdapterItemClickListener(
            OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public interface OnAdapterItemClickListener {
        public void onAdapterItemClick(int index,
                                       List<XmlyNewBaseItem> cuBaseItemList);
    }

    /**
     * One holder class serves all three layouts, filling only the fields its layout has.
     */
    static class ViewHolder {
        View vcontainer;
        ImageView vicon;
        TextView vtitle;
        TextView vdetails;
        TextView vnickname;
        TextView vduration;
        View vtag;
        TextView vmore;
    }

    public void setOnTrackMoreClickListener(OnTrackMoreClickListener trackMoreClickListener){
        this.onTrackMoreClickListener = trackMoreClickListener;
    }
    /**
     * Invoked only from the "more" button on track rows, with the position and the adapter's full
     * list.
     */
    public interface OnTrackMoreClickListener{
        void onClickMoreTrack(int pos,List<XmlyNewBaseItem> baseItems);
    }

}
