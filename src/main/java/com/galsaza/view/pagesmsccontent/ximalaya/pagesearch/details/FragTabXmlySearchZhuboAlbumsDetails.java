/*
 * Shows an album list for the TYPE_ZHUBO_ALUBMS search type, reusing the parent's album search
 * behaviour and adapter and adding a title bar with a back button. initView sets the title once
 * the parent's setup has run, bindSlots adds back navigation after the parent's bindings, and
 * initRequestXmly starts the page search right after the parent's request setup.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.details;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.ximalaya.XmlySearchPageAdapter;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.FragTabXmlySearchAlbumImpl;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchPageType;

/**
 * 主播的所有专辑的Frag
 */
public class FragTabXmlySearchZhuboAlbumsDetails extends FragTabXmlySearchAlbumImpl {

    /**
     * 标头
     */
    protected TextView vtitle;

    /**
     * 返回按钮
     */
    protected Button vback;

    /**
     * 是否要加更多的Dialog
     */
    @Override
    public boolean hasMoreDialog() {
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
        return XmlySearchPageType.TYPE_ZHUBO_ALUBMS;
    }

    /**
     * 列表适配
     */
    @Override
    protected XmlySearchPageAdapter<XmlySearchAlbumItem> newSearchPageAdapter() {
        // Overridden only to delegate, so the parent's album adapter is used unchanged.
        return super.newSearchPageAdapter();
    }

    /**
     * 搜索
     */
    @Override
    protected void initRequestXmly() {
        super.initRequestXmly();
        // The search is issued after the parent's request setup, so it runs with whatever that
        // setup prepared.
        makePageSearching();
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        super.initView();
        // 标头
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        // 返回按钮
        vback = (Button) cview.findViewById(R.id.vback);
        // The title is read once from the inherited getXmlyTtile while the view is built.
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
                // Back leaves this page through FragTabUtils.popBack on the hosting activity.
                FragTabUtils.popBack(getActivity());
            }
        });
    }

}
