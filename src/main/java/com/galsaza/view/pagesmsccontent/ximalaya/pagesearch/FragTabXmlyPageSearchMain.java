/*
 * Runs a keyword search screen whose three child result pages (albums, tracks, zhubos) share one
 * container and are switched by a radio group. A keyword can come from the history dialog, from
 * the voice dialog, or from a pending voice response set before the view is built.
 * makeSearchPage(String) trims and checks the keyword and gives it to all three pages. It then
 * starts a search only on the page whose tag equals tabId. The tabs and container stay hidden
 * until a keyword is submitted, and a listener shared by the pages fades the search box in or
 * hides it as the results scroll.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.utils.InputerChecker;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.dlg.voicesearch.IVoiceDialogClickListener;
import com.galsaza.view.dlg.voicesearch.VoiceDialogIat;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

@SuppressLint("NewApi")
public class FragTabXmlyPageSearchMain extends Fragment implements IInitView{
    /**
     * The root view is kept across onCreateView calls, so the same widgets and child pages are
     * reused when the view is created again.
     */
    View cview ;
    DlgSearchHistory dlgSearch;
    Button vback, vsearchRecord;
    TextView vtitle;
    View vsearchbox;
    RadioGroup vxmly_search_tabs;
    View vxmlycontainer;
    Handler uihd = new Handler();
    

    
    /**
     * The three pages are built once with this fragment and registered in the child fragment
     * manager under the tab tags below; showTabDetail and makeSearchPage work on these same
     * instances.
     */
    FragTabXmlySearchAlbumImpl fragAlbumDetails = new FragTabXmlySearchAlbumImpl();
    FragTabXmlySearchVoiceImpl fragVoiceDetails = new FragTabXmlySearchVoiceImpl();
    FragTabXmlySearchZhuboImpl fragZhuboDetails = new FragTabXmlySearchZhuboImpl();
    
    /**
     * 默认展开专辑
     * */
    final String TAB_ID_ALBUM = "search album";
    final String TAB_ID_VOICE = "search tracks";
    final String TAB_ID_ZHUBO = "search zhubos";
    
    /**
     * This is the tag of the selected page. makeSearchPage() looks the child up by this tag, so it
     * must hold one of the three constants.
     */
    String tabId = TAB_ID_ALBUM;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(null == cview)
        {
            cview = inflater.inflate(R.layout.frag_xmly_pagesearch_main, container, false);
        }
        else if(cview.getParent() != null) {
            ((ViewGroup)cview.getParent()).removeView(cview);
        }
        // initView must run before bindSlots, because bindSlots sets listeners on the views and on
        // the dialog that initView creates.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void initView() {
        vxmly_search_tabs = (RadioGroup)cview.findViewById(R.id.vxmly_search_tabs);
        vback = (Button) cview.findViewById(R.id.vback);
        vsearchbox = cview.findViewById(R.id.vsearch_box);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vxmlycontainer = cview.findViewById(R.id.vxmly_searchpage_main);
        dlgSearch = new DlgSearchHistory(getActivity(), "search xmly");
        vsearchRecord = (Button)cview.findViewById(R.id.vsearch_record);
        vsearchRecord.setVisibility(View.GONE);

        vtitle.setText(R.string.xmly_search_title);
        
        // 默认隐藏xmly tabs
        showXmlyTabs(false);
        
        // Pages left in the child fragment manager by an earlier view creation are removed before
        // the same instances are added again, so each tag maps to one fragment.
        Fragment frag1 = getChildFragmentManager().findFragmentByTag(TAB_ID_ALBUM);
        Fragment frag2 = getChildFragmentManager().findFragmentByTag(TAB_ID_VOICE);
        Fragment frag3 = getChildFragmentManager().findFragmentByTag(TAB_ID_ZHUBO);
        if(null != frag1) getChildFragmentManager().beginTransaction().remove(frag1).commitAllowingStateLoss();
        if(null != frag2) getChildFragmentManager().beginTransaction().remove(frag2).commitAllowingStateLoss();
        if(null != frag3) getChildFragmentManager().beginTransaction().remove(frag3).commitAllowingStateLoss();
        // The selection goes back to albums, so a pending voice search runs on the album page.
        tabId = TAB_ID_ALBUM;
        // This consumes a keyword set through setVoiceReposne. The album page receives the key and
        // the voice flag, so it can start the search itself in initRequestXmly.
        doResponseVoiceSearch();

        // All three pages are added to one container in a single transaction, with the album page
        // added last.
        getChildFragmentManager().beginTransaction().add(R.id.vxmly_searchpage_main, fragZhuboDetails, TAB_ID_ZHUBO)
                                                    .add(R.id.vxmly_searchpage_main, fragVoiceDetails, TAB_ID_VOICE)
                                                    .add(R.id.vxmly_searchpage_main, fragAlbumDetails, TAB_ID_ALBUM)
                                                    .show(fragAlbumDetails).commitAllowingStateLoss();
        
        // Every page reports scrolling to the same listener, which shows or hides the shared
        // search box.
        fragAlbumDetails.setOnXmlySearchPageScrollingListener(searchPageScrollingListener);
        fragVoiceDetails.setOnXmlySearchPageScrollingListener(searchPageScrollingListener);
        fragZhuboDetails.setOnXmlySearchPageScrollingListener(searchPageScrollingListener);
    }



    @Override
    public void bindSlots() {
        // 防止点击穿透
        cview.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        vxmly_search_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For an id not listed here, tabId stays the same and the current page is simply
                // shown again.
                switch(checkedId)
                {
                case R.id.vxmly_search_albums:
                    tabId = TAB_ID_ALBUM;
                    break;
                case R.id.vxmly_search_zhubos:
                    tabId = TAB_ID_ZHUBO;
                    break;
                case R.id.vxmly_search_tracks:
                    tabId = TAB_ID_VOICE;
                    break;
                }
                
                showTabDetail(tabId);
                // The no-argument overload searches the newly shown page with the key it already
                // holds; it does not check the key again.
                makeSearchPage();
            
            }
        });
        
        // 返回
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the activity's back stack when it has entries and opens the menu
                // otherwise. The cast requires the host to be MusicContentPagersActivity.
                int backEntry = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if(backEntry > 0)
                FragTabUtils.popBack(getActivity());
                else {
                    ((MusicContentPagersActivity) getActivity()).openMenu(true);                
                }
            }
        });
        
        
        // 输入关键词
        vsearchbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgSearch.show(v);
            }
        });
        
        // 关键词搜索事件
        dlgSearch.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            
            @Override
            public void onClick(SearchHistoryItem item) {
                // The tabs are revealed before the keyword is checked, so they stay visible even
                // if the keyword is then rejected.
                showXmlyTabs(true);
                
                makeSearchPage(item.searchKey);
            }
        });
        
        vsearchRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so that onPause can dismiss it.
                mVoiceDialog = VoiceDialogIat.createDialog(getActivity(), new IVoiceDialogClickListener() {
                    @Override
                    public void onConfirm(String result, View v, Dialog dlg) {
                        showXmlyTabs(true);
                        makeSearchPage(result);
                    }
                    
                    @Override
                    public void onCancel(View v, Dialog dlg) {
                    }
                });
            }
        });
    }
    
    VoiceDialogIat mVoiceDialog = null;
    String mVoiceReposne = null;
    /**
     * This stores a pending voice keyword, which is read only in doResponseVoiceSearch during
     * initView; it therefore takes effect only when set before the view is created.
     */
    public void setVoiceReposne(String response)
    {
        mVoiceReposne = response;
    }
    
    private void doResponseVoiceSearch()
    {
        if(mVoiceReposne == null) return;
        
        // The voice keyword is recorded in the history dialog under the same type string that the
        // dialog was created with.
        SearchHistoryItem histItem = new SearchHistoryItem();
        histItem.searchType = "search xmly";
        histItem.searchKey = mVoiceReposne;
        histItem.searchDate = System.currentTimeMillis();
        dlgSearch.addHistoryItem(histItem);
        
        fragAlbumDetails.setReponseVoiceSearch(true);
        fragAlbumDetails.setSearchKey(mVoiceReposne);
        
        showXmlyTabs(true);
        fragAlbumDetails.setReponseVoiceSearch(true);
        
        makeSearchPage(mVoiceReposne);
        // The keyword is cleared so that a later view creation does not repeat this search.
        mVoiceReposne = null;
    }

    
    @Override
    public void onPause() {
        // Both dialogs are dismissed on pause; the null checks cover a voice dialog that was never
        // opened.
        if(dlgSearch != null)
        {
            dlgSearch.dismiss();
        }
        if(mVoiceDialog != null)
        {
            mVoiceDialog.dismiss();
        }
        super.onPause();
    }
    
    /**
     * When hidden, the tabs become GONE and give up their space, while the container becomes
     * INVISIBLE, so it keeps its layout space and the pages stay attached.
     */
    private void showXmlyTabs(boolean isShow)
    {
        if(isShow) 
        {
            vxmly_search_tabs.setVisibility(View.VISIBLE);
            vxmlycontainer.setVisibility(View.VISIBLE);
        }
        else {
            vxmly_search_tabs.setVisibility(View.GONE);
            vxmlycontainer.setVisibility(View.INVISIBLE);
        }
        
        
        
    }

    @Override
    public void initUtils() {

    }
    
    
    boolean hasTabDetail(String tagID)
    {
        // The lookup is by tag in the child fragment manager; it returns true only when a fragment
        // with that tag exists.
        Fragment vfrag = getChildFragmentManager().findFragmentByTag(tagID);
        return vfrag != null;
    }
    void addTab(Fragment tab, String tabID)
    {
        getChildFragmentManager().beginTransaction().add(R.id.vxmly_searchpage_main, tab, tabID).commitAllowingStateLoss();
    }
    
    void showTabDetail(String tagID)
    {
        // Only the page that matches the tag is shown and the other two are hidden. An unknown tag
        // commits an empty transaction.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if(tagID.equals(TAB_ID_ALBUM))
        {
            ft.show(fragAlbumDetails);
            ft.hide(fragVoiceDetails);
            ft.hide(fragZhuboDetails);
        }
        else if(tagID.equals(TAB_ID_VOICE))
        {
            ft.hide(fragAlbumDetails);
            ft.show(fragVoiceDetails);
            ft.hide(fragZhuboDetails);
        }
        else if(tagID.equals(TAB_ID_ZHUBO))
        {
            ft.hide(fragAlbumDetails);
            ft.hide(fragVoiceDetails);
            ft.show(fragZhuboDetails);
        }
        ft.commitAllowingStateLoss();
        
        // clear others images
        if(tagID.equals(TAB_ID_ALBUM))
        {
            fragVoiceDetails.clearImageCache();
            fragZhuboDetails.clearImageCache();
        }
        else if(tagID.equals(TAB_ID_VOICE))
        {
            fragAlbumDetails.clearImageCache();
            fragZhuboDetails.clearImageCache();
        }
        else if(tagID.equals(TAB_ID_ZHUBO))
        {
            fragAlbumDetails.clearImageCache();
            fragVoiceDetails.clearImageCache();
        }
    }
    
    void makeSearchPage(String inSearchKey)
    {
        // A null or blank key shows a toast and stops; for example, "   " is empty after trim.
        if(inSearchKey == null || inSearchKey.trim().length() == 0)
        {
            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getString(R.string.msg_ttpod_search_no_key));
            return;
        }

        // The key is trimmed before validation, so " abc " is checked and stored as "abc".
        inSearchKey = inSearchKey.trim();
        if(!InputerChecker.isValidSearchKey(inSearchKey)) {
            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getString(R.string.msg_ttpod_search_key_length_error));
            return;
        }
        
        // 设置各个tab中的关键词
        fragAlbumDetails.setSearchKey(inSearchKey);
        fragVoiceDetails.setSearchKey(inSearchKey);
        fragZhuboDetails.setSearchKey(inSearchKey);
        
        makeSearchPage();
    }
    
    private void makeSearchPage()
    {
        // instanceof is false for null, so nothing happens when no page carries the tag tabId.
        Fragment vfrag = getChildFragmentManager().findFragmentByTag(tabId);
        if(vfrag instanceof FragTabXmlyPageSearchBase)
        {
            FragTabXmlyPageSearchBase pageSearchBase = (FragTabXmlyPageSearchBase)vfrag;
            pageSearchBase.makePageSearching();
        }
    }
    
    /**
     * The search box becomes visible when the fade starts but clickable only when it ends, so taps
     * during the 400 ms fade are ignored.
     */
    Animator.AnimatorListener vsearchboxShowListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            vsearchbox.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            vsearchbox.setClickable(true);
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            
        }
    };
    
    FragTabXmlyPageSearchBase.OnXmlySearchPageScrollingListener searchPageScrollingListener = new FragTabXmlyPageSearchBase.OnXmlySearchPageScrollingListener() {
        @Override
        @SuppressLint("NewApi")
        public void onScrollTotop() {
            // 显示搜索填写窗口
            if(vsearchbox != null) {
                // The box fades linearly to full opacity over 400 ms, starting from its current
                // alpha, which is 0.3 after onScrollTobottom.
                vsearchbox.animate().alpha(1.f).setListener(vsearchboxShowListener).setDuration(400).setInterpolator(new LinearInterpolator()).start();
            }
        }
        
        @Override
        @SuppressLint("NewApi")
        public void onScrollTobottom() {
            // 隐藏搜索填写窗口
            if(vsearchbox != null)
            {
                // Hiding is instant: the box stops taking clicks and is set to alpha 0.3, so the
                // next fade-in starts from 0.3, and is then made GONE.
                vsearchbox.setClickable(false);
                vsearchbox.setAlpha(0.3f);
                vsearchbox.setVisibility(View.GONE);
            }
        }
    };
}
