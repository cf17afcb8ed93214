/*
 * String keys that name UI update actions. There are per-field updates for the player view, a
 * DragUI group for the drag view that also covers slave add, slave removal and battery, and a few
 * control actions.
 */
package com.galsaza.model;

public interface IUpdateUIAction {

    /**
     * The values carry irregular leading, trailing and doubled spaces that are part of each key.
     * Code should therefore refer to these constants rather than retype the text; every value here
     * is distinct.
     */
    public static final String Action_Update_UI_Volume = "volume update ";
    public static final String Action_Update_UI_PlayMode = "play mode update ";
    public static final String Action_Update_UI_Mute = "mute update ";
    public static final String Action_Update_UI_TickTime = "tick time update ";
    public static final String Action_Update_UI_TotalTime = "total time update ";
    public static final String Action_Update_UI_AlbumCover = "album cover update ";
    public static final String Action_Update_UI_AlbumInfo = "album info update ";
    public static final String Action_Update_UI_Channel = "channel update ";
    public static final String Action_Update_UI_Alias = "alias   update";
    public static final String Action_Update_UI_PlayStatus = "play status update";
    public static final String Action_Update_UI_PlayMedium = "play medium update ";
    public static final String Action_Update_UI_TrackSource = "tracksource update ";
    public static final String Action_Update_UI_All = "all status   update";


    public static final String Action_Update_DragUI_Volume = " update drag volume";
    public static final String Action_Update_DragUI_Channel = " update drag channel ";
    public static final String Action_Update_DragUI_AlbumCover = " update drag cover";
    public static final String Action_Update_DragUI_AlbumInfo = " update drag albumInfo";
    public static final String Action_Update_DragUI_Slave_Add = "slave_add";
    public static final String Action_Update_DragUI_Slave_Removed = "slave_rm";
    public static final String Action_Update_DragUI_Battery = "update battery";
    public static final String Action_Update_DragUI_All = " update drag  all";

    public static final String Action_Update_LoadPlaceHolder = "update load place holder";
    public static final String Action_Update_UI_PlayCtrl_VolbarHide = "play controller volume bar hide";

    public static final String Action_EXPAND_SLIDE = "expand slide";
}
