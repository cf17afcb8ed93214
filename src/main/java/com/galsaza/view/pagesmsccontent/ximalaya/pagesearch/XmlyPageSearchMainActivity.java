/*
 * Hosts the three Ximalaya search tabs (album, voice and zhubo) in a ViewPager built in code. The
 * tab fragments are created once as fields and handed out by position through a
 * FragmentStatePagerAdapter. onCreate runs initView, bindSlots and initUtils in that order, and
 * only initView does any work.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.galsaza.app.IInitView;

public class XmlyPageSearchMainActivity extends FragmentActivity implements IInitView {

    ViewPager vpager;

    FragTabXmlySearchAlbumImpl fragAlbumDetails = new FragTabXmlySearchAlbumImpl();

    FragTabXmlySearchVoiceImpl fragVoiceDetails = new FragTabXmlySearchVoiceImpl();

    FragTabXmlySearchZhuboImpl fragZhuboDetails = new FragTabXmlySearchZhuboImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        bindSlots();
        initUtils();
    }

    @Override
    public void initView() {
        vpager = new ViewPager(this);
        // A ViewPager created in code has no id, and the fragment pager adapter needs one for the
        // pager's container.
        vpager.setId(0x88888);
        setContentView(vpager);

        // With three pages, a limit of two keeps every page attached whichever one is shown.
        vpager.setOffscreenPageLimit(2);
        vpager.setAdapter(stateAdapter);

    }

    FragmentStatePagerAdapter stateAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the prebuilt field instances, 0 for album, 1 for voice and 2 for zhubo;
            // any other position returns null, which a getCount of 3 keeps from being asked.
            FragTabXmlyPageSearchBase<?> frags = null;
            switch (position) {
            case 0:
                frags = fragAlbumDetails;
                break;
            case 1:
                frags = fragVoiceDetails;
                break;
            case 2:
                frags = fragZhuboDetails;
                break;

            }

            return frags;
        }
    };

    @Override
    public void bindSlots() {

    }

    @Override
    public void initUtils() {

    }

}
