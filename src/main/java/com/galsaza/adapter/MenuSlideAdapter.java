/*
 * Builds a slide-out menu from three kinds of rows, content entries, playback-mode switch entries
 * and separators, each inflated from its own layout. getView dispatches on the item's slideGroup.
 * Content rows are highlighted when their position equals curpos, which the owner sets through
 * setCurpos. Switch-mode rows are highlighted from the current playback mode held by the shared
 * MenuBarConfigure obtained from MenuSlideInstaller. Separator rows are disabled so they cannot be
 * tapped, and changes to curpos or the mode show only after the list redraws.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menubar.MenuBarConfigure;
import com.galsaza.model.menubar.MenuBarConstants;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.List;

public class MenuSlideAdapter extends BaseAdapter {
    Context context;
    List<MenuSlideItem> menuItems;
    /**
     * -1 matches no position, so no content row is highlighted until setCurpos is called.
     */
    int curpos = -1;

    public MenuSlideAdapter(Context context, List<MenuSlideItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no list there is no group to inspect, so the base class decides.
        if (menuItems == null) {
            return super.isEnabled(position);
        }

        MenuSlideItem item = menuItems.get(position);
        // Returning false makes the list treat separator rows as not clickable.
        if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return false;
        }

        return super.isEnabled(position);
    }

    public int getCurpos() {
        return curpos;
    }

    /**
     * Shared by all three row kinds; the null checks let a separator row, whose holder has no
     * children looked up, pass through untouched.
     */
    private void updateGroupView(MenuHolderView hv, MenuSlideItem item) {
        if (hv.vimg != null) {
            hv.vimg.setImageResource(item.iconID);
        }

        if (hv.vtitle != null) {
            hv.vtitle.setText(item.title);
        }
    }

    private View getContentGroupView(MenuSlideItem item, int pos,
                                       View convertView, ViewGroup parent) {
        MenuHolderView hv;
        if (convertView == null) {
            hv = new MenuHolderView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_menu_slide, null);
            
            hv.vimg = (ImageView) convertView.findViewById(R.id.vicon);
            hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(hv);
        } else {
            hv = (MenuHolderView) convertView.getTag();
        }

        updateGroupView(hv, item);

        // The selected row gets a different background and a selected variant of its icon picked
        // by item.type, which must be non-null because equals is called on it; for example a
        // "tfcard" item at curpos loads sourcemanage_home_004_selected.
        if (curpos == pos) {
            convertView.setBackgroundResource(R.drawable.icon_menu_choosed);
            int iconID = 0;
            if(item.type.equals("enjoystories")){
                iconID = R.drawable.sourcemanage_home_001_selected;
            }else if(item.type.equals("enjoysongs")){
                iconID = R.drawable.sourcemanage_home_002_selected;
            }else if(item.type.equals("phonemusic")){
                iconID = R.drawable.sourcemanage_home_003_selected;
            }else if(item.type.equals("tfcard")){
                iconID = R.drawable.sourcemanage_home_004_selected;
            }else if(item.type.equals("downloaded")){
                iconID = R.drawable.sourcemanage_home_005_selected;
            }else if(item.type.equals("favourite")){
                iconID = R.drawable.sourcemanage_home_006_selected;
            }else if(item.type.equals("mymusic")){
                iconID = R.drawable.sourcemanage_home_007_selected;
            }else if(item.type.equals("recentlyplay")){
                iconID = R.drawable.sourcemanage_home_008_selected;
            }
            
            // The two chains test disjoint strings, so at most one of them assigns iconID, and a
            // type found in neither leaves it at 0.
            if(item.type.equals("pandora")){
            	iconID = R.drawable.sourcemanage_home_010_002r_selected;
            }else if(item.type.equals("TuneIn")){
            	iconID = R.drawable.sourcemanage_home_011_003r_selected;
			}else if(item.type.equals("spotify")){
				iconID = R.drawable.sourcemanage_home_012_004r_selected;
			}else if(item.type.equals("search")){
				iconID = R.drawable.sourcemanage_home_009_001r_selected;
			}else if(item.type.equals("IHeartRadio")){
				iconID = R.drawable.sourcemanage_home_013_005r_selected;
			}
            // At 0 there is no selected variant, so the icon that updateGroupView set from
            // item.iconID stays in place.
            if(iconID != 0)
            	BigPictureLoader.loadImage(hv.vimg, context, iconID);
            hv.vtitle.setTextColor(context.getResources().getColor(
                    R.color.menu_choosed));
        } else {
            // Unselected rows reload the normal icon and colour, replacing any selected variant a
            // recycled row may still show.
            convertView.setBackgroundResource(R.drawable.select_icon_menu_choosed);
            BigPictureLoader.loadImage(hv.vimg, context, item.iconID);
            hv.vtitle.setTextColor(context.getResources().getColor(
                    R.color.menu_choosed_none));
        }

        return convertView;
    }

    private View getSwitchModeGroupView(MenuSlideItem item, int pos,
                                          View convertView, ViewGroup parent) {
        MenuHolderView hv;
        if (convertView == null) {
            hv = new MenuHolderView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_menu_slide_switchmode, null);

            hv.vimg = (ImageView) convertView.findViewById(R.id.vicon);
            hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
            hv.vswitchmode = (ImageView) convertView
                    .findViewById(R.id.vswitchmode);
            convertView.setTag(hv);
        } else {
            hv = (MenuHolderView) convertView.getTag();
        }

        updateGroupView(hv, item);

        // The mode is read on every bind, so the highlight follows mode changes whenever the list
        // redraws.
        MenuBarConfigure mbConfig = MenuSlideInstaller.me()
                .getMenuBarConfigure();
        int tmpPLM = 0;
        String type = item.type;
        int curplm = mbConfig.getPLM();
        int unknownplm = mbConfig.getUnknownPLM();

        int realBigIcon = 0;

        // map the item type to its playback mode and highlighted icon
        tmpPLM = unknownplm;
        if (item.type.equals("plm_line-in")) {
            tmpPLM = MenuBarConstants.PLM_SWITCH_LINEIN;
            realBigIcon = R.drawable.icon_menu_interf_bp;
        } else if (item.type.equals("plm_bluetooth")) {
            tmpPLM = MenuBarConstants.PLM_SWITCH_BT;
            realBigIcon = R.drawable.icon_menu_bt_p;
        } else if (item.type.equals("plm_udisk")) {
            tmpPLM = MenuBarConstants.PLM_SWITCH_EXT_USB;
            realBigIcon = R.drawable.icon_menu_usb_p;
        } else if (item.type.equals("plm_optical")) {
            tmpPLM = MenuBarConstants.PLM_SWITCH_OPTICAL;
            realBigIcon = R.drawable.icon_menu_interf_ap;
        }

        // Testing for the unknown mode first means an item whose type matched none of the four
        // keeps tmpPLM equal to unknownplm and can never reach the highlighted branch, so
        // realBigIcon is used only after one of the four types set it. Example: with curplm equal
        // to PLM_SWITCH_BT, the "plm_bluetooth" row gets icon_menu_bt_p, the menu_choosed colour
        // and a visible vswitchmode, while "plm_udisk" falls to the last branch.
        if (curplm == unknownplm) {
            convertView.setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
            hv.vimg.setImageResource(item.iconID);
            hv.vtitle.setTextColor(context.getResources().getColor(
                    R.color.menu_choosed_none));
            hv.vswitchmode.setVisibility(View.INVISIBLE);
        } else if (curplm == tmpPLM) {
            convertView.setBackgroundResource(R.drawable.icon_menu_choosed_none);
            hv.vimg.setImageResource(realBigIcon);
            hv.vtitle
                    .setTextColor(context.getResources().getColor(R.color.menu_choosed));
            hv.vswitchmode.setVisibility(View.VISIBLE);
        } else {
            convertView
                    .setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
            hv.vimg.setImageResource(item.iconID);
            hv.vtitle.setTextColor(context.getResources().getColor(
                    R.color.menu_choosed_none));
            hv.vswitchmode.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private View getSeperatorGroupView(MenuSlideItem item, int pos,
                                         View convertView, ViewGroup parent) {
        MenuHolderView hv;
        // Separator rows look up no children, so the holder's fields stay null and updateGroupView
        // sets nothing on them.
        if (convertView == null) {
            hv = new MenuHolderView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_menu_slide_sperator, null);
            convertView.setTag(hv);
        } else {
            hv = (MenuHolderView) convertView.getTag();
        }

        updateGroupView(hv, item);

        return convertView;
    }

    /** Each group has its own row layout, so a row is only reused for a row of its group. */
    @Override
    public int getViewTypeCount() {
        return MenuSlideItem.EnumSlideGroup.values().length;
    }

    @Override
    public int getItemViewType(int pos) {
        // The ordinal always lies below getViewTypeCount, as the list requires, and is the same
        // group getView dispatches on.
        return menuItems.get(pos).slideGroup.ordinal();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        MenuSlideItem item = menuItems.get(pos);
        if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
            return getContentGroupView(item, pos, convertView, parent);
        } else if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
            return getSwitchModeGroupView(item, pos, convertView, parent);
        } else if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return getSeperatorGroupView(item, pos, convertView, parent);
        }

        // A slideGroup other than the three handled above yields no view.
        return null;
    }

    /**
     * Only stores the value; the highlight moves when the list next redraws, such as after
     * notifyDataSetChanged.
     */
    public void setCurpos(int curpos) {
        this.curpos = curpos;
    }

    public int getCurPos() {
        return curpos;
    }

    public List<MenuSlideItem> getMenuItems() {
        return menuItems;
    }

    class MenuHolderView {
        public ImageView vimg;
        public TextView vtitle;
        public ImageView vswitchmode;
    }
}
