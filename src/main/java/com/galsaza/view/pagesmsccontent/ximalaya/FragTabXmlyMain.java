/*
 * Shows the top-level Ximalaya discovery list and lets the user open a category or the search
 * page. Each onResume calls loadMainData. When a server provider exists, it shows a progress
 * dialog, arms a 15-second timer that hides it, and requests the main list through the shared
 * listener. The listener's callbacks post to uihd and either fill the adapter or show the empty
 * view. loadMainData and bindSlots use the views and adapter that initView assigns, so they rely
 * on initView having run first.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.ximalaya.XmlyHTTPRequestAction;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.ximalaya.XmlyMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.FragTabXmlyPageSearchMain;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 喜马拉雅发现界面
 */
public class FragTabXmlyMain extends FragTabBackBase implements IInitView {

    private TextView vtitle = null;
    private Button vback = null;
    private Button vmore = null;
    /**
     * Shown when there is nothing to list; it is also registered as the list view's empty view in
     * initView.
     */
    private View vEmptyView = null;
    /**
     * Loading hint that every path through loadMainData and its listener hides.
     */
    private View vptrLoading = null;


    // 喜马拉雅 Main
    private XmlyMainAdapter adapter = null;
    /**
     * Created with the fragment; the request callbacks post their view changes through it.
     */
    Handler uihd = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_main;
    }

    @Override
    public boolean hasMoreDialog()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from a detail or search page requests the list
        // again.
        loadMainData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops cached cover images while the page is hidden; the check skips this if initView
        // never created the adapter.
        if (adapter != null) {
            adapter.getImageLoader().clearCache();
        }
    }

    @Override
    public void initView() {

        vEmptyView = cview.findViewById(R.id.vprt_list_box_empty);
        vptrLoading = cview.findViewById(R.id.vptr_hintbox);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);

        // The more button becomes a search button, and bindSlots makes it open the search page.
        vmore.setVisibility(View.VISIBLE);
        vtitle.setText(WAApplication.me.getResources().getString(R.string.title_ximalaya).toUpperCase());

        vmore.setBackgroundResource(R.drawable.select_icon_search_make);

        initPTRBox(cview);
        adapter = new XmlyMainAdapter(getActivity());
        vptrList.setAdapter(adapter);
        vptrList.setEmptyView(vEmptyView);

        // The empty view starts hidden; loadMainData or its listener shows it when there is no
        // provider or no data.
        vEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void bindSlots() {

        bindSlotsForBackView(vback);

        // PullToRefreshLayout
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });
        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = position;
                List<XmlyItemInfo> tmpList = adapter.getList();
                // The tapped item goes to a new detail page, which reads its id and title.
                XmlyItemInfo itemInfo = tmpList.get(pos);
                FragTabXmlyMainDetail frag = new FragTabXmlyMainDetail();
                frag.setItemInfo(itemInfo);
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, frag, true);
            }
        });

        vmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragTabXmlyPageSearchMain vfrag = null;
                View v;

                vfrag = new FragTabXmlyPageSearchMain();
                // The search page is added only while the activity is attached and contains the
                // R.id.vfrag container; otherwise the click does nothing.
                if (vfrag != null && FragTabXmlyMain.this.getActivity() != null) {
                    v = FragTabXmlyMain.this.getActivity().findViewById(R.id.vfrag);
                    if (v != null)
                        FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                }


            }
        });

    }

    @Override
    public void initUtils() {
        showContentView(true);
    }

    private void loadMainData() {

        // Without a current server provider no request is made, and the empty view is shown
        // instead.
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            vEmptyView.setVisibility(View.VISIBLE);
            vptrLoading.setVisibility(View.GONE);
            return;
        }

        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        // After 15 seconds (15 * 1000 ms) the timer hides the progress dialog even if no response
        // has come, then cancels itself so its thread ends.
        final Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                dlgtimer.cancel();
            }
        }, 15 * 1000);

        vptrLoading.setVisibility(View.GONE);
        // The listener also closes the dialog when a response arrives, so whichever happens first,
        // response or timer, dismisses it.
        XmlyHTTPRequestAction.Search_XMLY_Main(listener);
    }

    /**
     * Shared by every loadMainData call; both callbacks apply their results through uihd.
     */
    XmlyHTTPRequestAction.ISearchXMLYMainListener listener = new XmlyHTTPRequestAction.ISearchXMLYMainListener() {
        @Override
        public void onSuccess(final List<XmlyItemInfo> mList) {
            if (uihd != null) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        // A null or empty result shows the empty view; otherwise the adapter takes
                        // the new list and redraws.
                        if (mList == null || mList != null && mList.size() <= 0) {
                            vEmptyView.setVisibility(View.VISIBLE);
                            vptrLoading.setVisibility(View.GONE);
                        } else {
                            vEmptyView.setVisibility(View.GONE);
                            vptrLoading.setVisibility(View.GONE);
                            adapter.setList(mList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void onFailed(final Throwable e) {
            // Unlike onSuccess, the failure path hides the dialog on the calling thread before
            // posting.
            WAApplication.me.showProgDlg(getActivity(), false, null);
            if (uihd != null) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        vEmptyView.setVisibility(View.VISIBLE);
                        vptrLoading.setVisibility(View.GONE);
                    }
                });
            }
        }
    };
}
