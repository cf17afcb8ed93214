/*
 * Shows the zhubo tab of a Ximalaya search, listing XmlySearchZhuboItem results through the base
 * paged search fragment. Tapping a row opens a details fragment for that item's albums, and the
 * search starts as soon as initRequestXmly runs.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.view.View;
import android.widget.AdapterView;

import com.dosstingba.R;
import com.galsaza.adapter.ximalaya.XmlySearchPageAdapter;
import com.galsaza.adapter.ximalaya.XmlySearchPageZhuboAdapter;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.details.FragTabXmlySearchZhuboAlbumsDetails;

public class FragTabXmlySearchZhuboImpl extends
                FragTabXmlyPageSearchBase<XmlySearchZhuboItem> {

    @Override
    protected XmlySearchPageAdapter<XmlySearchZhuboItem> newSearchPageAdapter() {
        return new XmlySearchPageZhuboAdapter(getActivity());
    }

    @Override
    protected XmlySearchPageType getSearchPageType() {
        return XmlySearchPageType.TYPE_ZHUBO;
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        mPTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used as the result index as-is, with no header offset.
                XmlySearchZhuboItem item = mPageResults.resultList.get(position);

                FragTabXmlySearchZhuboAlbumsDetails vfrag = new FragTabXmlySearchZhuboAlbumsDetails();
                vfrag.setSearchKey(item.uid);
                vfrag.setXmlyTtile(item.nickname);
                // The details fragment is keyed by the item's uid, titled with its nickname and
                // added into R.id.vfrag.
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);

            }
        });
    }

    @Override
    protected void initRequestXmly() {
        super.initRequestXmly();
        // Starts the search right after the base request setup.
        makePageSearching();
    }
}
