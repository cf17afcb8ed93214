/*
 * Album results page of the search screen: it supplies the album adapter and reports the album
 * page type to the shared base. Tapping an album opens a track-details fragment for it, and the
 * page starts its own search when the parent has flagged a voice search.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.view.View;
import android.widget.AdapterView;

import com.dosstingba.R;
import com.galsaza.adapter.ximalaya.XmlySearchPageAdapter;
import com.galsaza.adapter.ximalaya.XmlySearchPageAlbumAdapter;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.details.FragTabXmlySearchAlbumTracksDetails;

public class FragTabXmlySearchAlbumImpl extends FragTabXmlyPageSearchBase<XmlySearchAlbumItem>
{
    
    @Override
    protected XmlySearchPageAdapter<XmlySearchAlbumItem> newSearchPageAdapter() {
        return new XmlySearchPageAlbumAdapter(getActivity());
    }
    @Override
    public void bindSlots() {
        super.bindSlots();
        // This runs after the base bindSlots, so the item-click listener is added on top of the
        // base's bindings.
        mPTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The click position is used directly as the index into the current result list.
                XmlySearchAlbumItem item = mPageResults.resultList.get(position);
                FragTabXmlySearchAlbumTracksDetails vfrag = new FragTabXmlySearchAlbumTracksDetails();
                // The album id becomes the search key of the details page; the title and large
                // cover are passed along for its header.
                vfrag.setSearchKey(item.id);
                vfrag.setXmlyTtile(item.title);
                vfrag.setXmlyHeadImgURL(item.cover_url_large);
                // The details fragment is placed in the activity's R.id.vfrag container, not
                // inside this page.
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
            }
        });
    }
    
    @Override
    protected void initRequestXmly() {
        super.initRequestXmly();
        // After the base set-up, a voice-flagged page searches at once with the key the parent set
        // in doResponseVoiceSearch.
        if(isReponseVoiceSearch())
        {
            makePageSearching();
        }
    }
    @Override
    protected XmlySearchPageType getSearchPageType() {
        return XmlySearchPageType.TYPE_ALBUM;
    }
}
