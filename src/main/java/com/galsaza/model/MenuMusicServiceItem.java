/*
 * A simple pair of a title and an icon id, both assigned by the sole constructor.
 */
package com.galsaza.model;

public class MenuMusicServiceItem {

    public String title;
    public int iconID;

    public MenuMusicServiceItem(String title, int iconID) {
        this.title = title;
        this.iconID = iconID;
    }
}
