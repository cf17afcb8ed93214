/*
 * Shows the tracks of one album in a pull-to-refresh list, reusing the track search behaviour of
 * its parent and fixing only the layout, the search type and the adapter. initView fills the title
 * bar after the parent's own setup, bindSlots adds back navigation on top of the parent's
 * bindings, and initRequestXmly issues the page search right after the parent's request setup.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.details;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.ximalaya.XmlySearchPageAdapter;
import com.galsaza.adapter.ximalaya.XmlySearchPageAlbumTracksAdapter;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.FragTabXmlySearchVoiceImpl;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchPageType;

/**
 * 专辑下所有声音的Frag
 */
public class FragTabXmlySearchAlbumTracksDetails extends FragTabXmlySearchVoiceImpl {
    
    /**
     * 标题
     */
    protected TextView vtitle;
    
    /**
     * 返回按钮
     */
    protected Button vback;

    /**
     * 是否有更多
     */
    @Override
    public boolean hasMoreDialog() {
        return true;
    }

    /**
     * 是否有头部
     */
    @Override
    public boolean hasHeaderView() {
        return true;
    }

    /**
     * 加载布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.ptr_list_view_basefrag;
    }

    /**
     * 搜索类型
     */
    @Override
    protected XmlySearchPageType getSearchPageType() {
        return XmlySearchPageType.TYPE_ALBUM_TRACKS;
    }
    
    /**
     * 创建适配
     */
    @Override
    protected XmlySearchPageAdapter<XmlySearchTrackItem> newSearchPageAdapter() {
        // This fragment is registered as the adapter's track-more listener, which it implements
        // through its parent, so each row's more button calls back into the inherited handler.
        XmlySearchPageAlbumTracksAdapter spAdapter = new XmlySearchPageAlbumTracksAdapter(this.getActivity());
        spAdapter.setOnTrackMoreClickListener(this);
        return spAdapter;
    }
    
    /**
     * 初始化布局内容
     */
    @Override
    public void initView() {
        // The parent's setup runs first; the view lookups below then read from cview.
        super.initView();
        // 标头
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        // 返回按钮
        vback = (Button) cview.findViewById(R.id.vback);
        // The title comes from the inherited getXmlyTtile and is set only here, so it reflects the
        // value at the time initView runs.
        vtitle.setText(getXmlyTtile());
    }

    /**
     * 绑定事件
     */
    @Override
    public void bindSlots() {
        super.bindSlots();
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaves this page through FragTabUtils.popBack on the hosting activity.
                FragTabUtils.popBack(getActivity());
            }
        });
    }

    /**
     * 请求搜索
     */
    @Override
    protected void initRequestXmly() {
        super.initRequestXmly();
        // The search runs after the parent's request setup, so it uses whatever that setup
        // prepared.
        makePageSearching();
    }
}
