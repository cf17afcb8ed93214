/*
 * Base list adapter for paged search results. It holds one XmlySearchPageResults page whose
 * resultList sets getCount, along with a Context, an ImageLoader and a separate AlbumInfo cache
 * list. Subclasses bind T to their own search item type, override getLayoutId and getView, and
 * read pageResults.resultList by row position. Rows therefore come from whatever page
 * setPageResults last stored. The nested holder classes carry the row views that each subclass
 * looks up once per inflated row.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ximalaya.XmlySearchPageResults;

import java.util.ArrayList;
import java.util.List;

/**
 * T fixes the item type of the stored page; each subclass binds it to its own search item class.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class XmlySearchPageAdapter<T> extends ScrollImageBaseAdapter {

    // Only stores the context; subclasses use it afterwards to inflate rows and to read format
    // strings in their constructors.
    public XmlySearchPageAdapter(Context context) {
        this.context = context;
    }

    /* =========================================== 元素项点击监听 begin =========================================== */

    protected static class XmlyViewHolder {
        /**
         * Marker view whose own tag receives the row position on each bind.
         */
        public View vtag;
        public ImageView vicon;
        public TextView vtitle;
        public TextView vdetails;
    }

    // Holder for track rows, adding author, duration and more-button views; the voice adapter
    // fills all of them, while the album-tracks adapter leaves vduration unset.
    protected static final class XmlyViewHolderTrack extends XmlyViewHolder {
        public TextView vnickname;
        public TextView vduration;
        public TextView vmore;
    }

    // Callback receiving one item of type T.
    public interface OnXmlySearchPageItemClickListener<T> {
        void onItemClickListener(T item);
    }

    OnXmlySearchPageItemClickListener onXmlySearchPageItemClickListener;

    public void setOnXmlySearchPageItemClickListener(OnXmlySearchPageItemClickListener l) {
        onXmlySearchPageItemClickListener = l;
    }

    /* =========================================== 元素项点击监听 end =========================================== */

    /* =========================================== 图标tag begin =========================================== */

    static protected class XmlyViewTag {
        public int position;
        public ImageView vimg;

        /**
         * Pairs a row position with the image view for that row.
         */
        public XmlyViewTag(int pos, ImageView vImg) {
            position = pos;
            vimg = vImg;
        }
    }

    /* =========================================== 图标tag end =========================================== */

    /* =========================================== 图标配置图标 start =========================================== */

    List<AlbumInfo> cacheAlbumInfo = new ArrayList<>();

    // Returns the live list rather than a copy, so callers share the same list that the
    // synchronized methods below modify.
    public List<AlbumInfo> getCacheAlbumInfo() {
        return cacheAlbumInfo;
    }

    // Replaces the list reference; a null stored here is handled by add and clear below, which
    // recreate it or skip it.
    public synchronized void setCacheAlbumInfo(List<AlbumInfo> cacheAlbumInfo) {
        this.cacheAlbumInfo = cacheAlbumInfo;
    }

    // Appends to the current list, first creating an empty one if null was stored; for example, a
    // list of 3 plus 2 new entries gives 5.
    public synchronized void addCacheAlbumInfos(List<AlbumInfo> cacheAlbumInfos) {
        if (cacheAlbumInfo == null) {
            cacheAlbumInfo = new ArrayList<>();
        }
        cacheAlbumInfo.addAll(cacheAlbumInfos);
    }

    // Empties the list in place, keeping the same instance that getCacheAlbumInfo may already have
    // handed out.
    public synchronized void clearCacheAlbumInfo() {
        if (cacheAlbumInfo != null) {
            cacheAlbumInfo.clear();
        }
    }

    // Drawable passed to the image loader as the default for each row icon in the subclasses.
    public int getDefaultIconResId() {
        return R.drawable.global_images;
    }

    /* =========================================== 图标配置图标 end =========================================== */


    /* =========================================== 基础结构 start =========================================== */

    protected Context context;
    // Starts as an empty page object rather than null; getCount still guards for null because
    // setPageResults can store one.
    XmlySearchPageResults<T> pageResults = new XmlySearchPageResults<>();

    public void setPageResults(XmlySearchPageResults<T> pageResults) {
        this.pageResults = pageResults;
    }

    public XmlySearchPageResults<T> getPageResults() {
        return pageResults;
    }

    /* =========================================== 基础结构 end =========================================== */


    /* =========================================== 布局区 begin =========================================== */

    protected int getLayoutId() {
        // No layout here; each subclass returns its own row layout.
        return 0;
    }

    /* =========================================== 布局区 end =========================================== */

    /* =========================================== 图片加载执行器 begin =========================================== */

    protected ImageLoader mImageLoader;

    // Without a loader, the subclasses skip icon loading, and the row's image view is left as it
    // was.
    @Override
    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /* =========================================== 图片加载执行器 end =========================================== */

    /* =========================================== 列表 start =========================================== */

    @Override
    public int getCount() {
        // Row count is the size of resultList, which the subclasses index directly in getView.
        return pageResults == null ? 0 : pageResults.resultList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the search item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Subclasses supply the real row view.
        return null;
    }

    /* =========================================== 列表 end =========================================== */
}
