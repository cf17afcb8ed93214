/*
 * A serializable snapshot of one renderer's DLNA playback state. It keeps private fields with
 * plain getters and setters that store values unchecked, plus public AlbumInfo objects for the
 * current and next track. The static helpers turn second counts into display strings.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DlnaPlayerStatus implements Serializable {

    /**
     * The values use the UPnP AVTransport TransportState names. setDlnaPlayStatus accepts any
     * string, and the field starts as Stopped.
     */
    public static interface IPlayStatus {
        String Stopped = "STOPPED";
        String Playing = "PLAYING";
        String Transitioning = "TRANSITIONING";
        String Paused_playback = "PAUSED_PLAYBACK";
        String No_media_present = "NO_MEDIA_PRESENT";
    }

    /**
     * Works like DlnaPlayerData.getTimeTick, except that zero is not raised, so 0 gives "00:00".
     * Hours are dropped, so 3725 gives "02:05".
     */
    public static String getTimeTick(long timetick) {
        String timestr = "00:00";

        long mCurrTime = timetick;

        // 小时
        long chour = mCurrTime / 3600;
        // 分钟
        long cmin = (mCurrTime - 3600 * chour) / 60;
        // 秒钟
        long csec = mCurrTime - 3600 * chour - 60 * cmin;

        timestr = String.format("%02d:%02d", cmin, csec);
        return timestr;
    }

    /**
     * Prints the total minutes without wrapping: 3725 gives "62:05", and 0 gives "00:00".
     */
    public static String getTimeTotal(long timetotal) {
        String timestr = "00:00";

        long toltime = timetotal;

        // 分钟
        long toltsecs = toltime;
        long tolmin = toltsecs / 60;

        // 秒钟
        long tolsec = toltsecs % 60;

        timestr = String.format("%02d:%02d", tolmin, tolsec);

        return timestr;
    }


    private static final long serialVersionUID = 1L;
    private long DlnaTotalTime;
    private long DlnaTickTime;
    private int DlnaPlayMode = 0;
    /**
     * Volume starts at 1, the same default as DlnaPlayerData.CurrentVolume.
     */
    private int DlnaCurrentVolume = 1;
    private String DlnaCurrentTrackURI = "";
    private boolean DlnaDesireMute = false;
    private String DlnaAlbumArtURI = "";
    private int DlnaChannel = 0;

    private String DlnaPlayStatus = IPlayStatus.Stopped;
    /**
     * Both AlbumInfo objects are created along with the status, so they are non-null unless a
     * caller assigns null.
     */
    public AlbumInfo albumInfo = new AlbumInfo();
    public AlbumInfo nextAlbumInfo = new AlbumInfo();
    /**
     * The medium is "SONGLIST-LOCAL" until setDlnaPlayMedium changes it.
     */
    private String DlnaPlayMedium = "SONGLIST-LOCAL";
    private String DlnaTrackSource = "";


    public DlnaPlayerStatus() {

    }


    public long getDlnaTotalTime() {
        return DlnaTotalTime;
    }


    public void setDlnaTotalTime(long dlnaTotalTime) {
        DlnaTotalTime = dlnaTotalTime;
    }


    public long getDlnaTickTime() {
        return DlnaTickTime;
    }


    public void setDlnaTickTime(long dlnaTickTime) {
        DlnaTickTime = dlnaTickTime;
    }


    public int getDlnaPlayMode() {
        return DlnaPlayMode;
    }


    public void setDlnaPlayMode(int dlnaPlayMode) {
        DlnaPlayMode = dlnaPlayMode;
    }


    public boolean getDlnaDesireMute() {
        return DlnaDesireMute;
    }


    public void setDlnaDesireMute(boolean dlnaDesireMute) {
        DlnaDesireMute = dlnaDesireMute;
    }


    public String getDlnaAlbumArtURI() {
        return DlnaAlbumArtURI;
    }


    public void setDlnaAlbumArtURI(String dlnaAlbumArtURI) {
        DlnaAlbumArtURI = dlnaAlbumArtURI;
    }


    public String getDlnaPlayMedium() {
        return DlnaPlayMedium;
    }


    public void setDlnaPlayMedium(String playMedium) {
        DlnaPlayMedium = playMedium;
    }


    public String getDlnaPlayStatus() {
        return DlnaPlayStatus;
    }


    public void setDlnaPlayStatus(String dlnaPlayStatus) {
        DlnaPlayStatus = dlnaPlayStatus;
    }


    public int getDlnaChannel() {
        return DlnaChannel;
    }


    public void setDlnaChannel(int dlnaChannel) {
        DlnaChannel = dlnaChannel;
    }


    public String getDlnaCurrentTrackURI() {
        return DlnaCurrentTrackURI;
    }


    public void setDlnaCurrentTrackURI(String dlnaCurrentTrackURI) {
        DlnaCurrentTrackURI = dlnaCurrentTrackURI;
    }


    public int getDlnaCurrentVolume() {
        return DlnaCurrentVolume;
    }


    public void setDlnaCurrentVolume(int dlnaCurrentVolume) {
        DlnaCurrentVolume = dlnaCurrentVolume;
    }


    public String getDlnaTrackSource() {
        return DlnaTrackSource;
    }


    public void setDlnaTrackSource(String dlnaTrackSource) {
        DlnaTrackSource = dlnaTrackSource;
    }

}
