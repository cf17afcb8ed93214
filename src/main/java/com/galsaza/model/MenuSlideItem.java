/*
 * A serializable slide-menu entry made of an icon id, a title, a type key from ISlideMenuItemType,
 * and a group. The group marks the entry as a separator, as content, or as a PLM mode-switch item.
 */
package com.galsaza.model;

import java.io.Serializable;

public class MenuSlideItem implements Serializable{

	/**
	 * Type keys are plain strings, so case and spelling matter: Favorite ("favorite") and
	 * favourite ("favourite") are different keys.
	 */
	public static interface ISlideMenuItemType {

		public static final String Favorite = "favorite";
		public static final String Music = "music";
		public static final String LightCtrl = "light_ctrl";
		public static final String InternetRadio = "internet_radio";
		public static final String Tune = "TuneIn";
		public static final String Spotify = "spotify";
		public static final String Pandora = "pandora";
		public static final String Douban = "douban";
		public static final String Search = "search";
		public static final String Ximalaya = "Ximalaya";
		public static final String IHeartRadio = "IHeartRadio";
		public static final String PLM_Sperator = "plm_sperator";

		public static final String TTPod = "TTPod";

		public static final String PLM_line_in = "plm_line-in";
		public static final String PLM_udisk = "plm_udisk";
		public static final String PLM_bluetooth = "plm_bluetooth";
		public static final String PLM_optical = "plm_optical";
		public static final String PLM_unknown = "plm_unknown";

		public static final String phonemusic = "phonemusic";
		public static final String favourite = "favourite";
		public static final String tfcard = "tfcard";



		public static final String mymusic = "mymusic";
		public static final String enjoysongs = "enjoysongs";
		public static final String enjoystories = "enjoystories";
		public static final String recentlyplay = "recentlyplay";
		public static final String downloaded = "downloaded";

	}

	// slide 菜单项分组：分隔符、内容、PLM 模式切换
	public static enum EnumSlideGroup {
		TYPE_SEPERATOR_GROUP, TYPE_CONTENT_GROUP, TYPE_PLM_SWITCHMODE_GROUP
	}

	/**
	 * Every item starts in the content group until setSlideGroup changes it.
	 */
	public EnumSlideGroup slideGroup = EnumSlideGroup.TYPE_CONTENT_GROUP;

	public String type;

	public String title;

	public int iconID;

	/**
	 * Arguments come in the order icon, title, type; slideGroup keeps its default.
	 */
	public MenuSlideItem(int iconID, String title, String type) {
		this.iconID = iconID;
		this.title = title;
		this.type = type;
	}

	public void setSlideGroup(EnumSlideGroup slideGroup) {
		this.slideGroup = slideGroup;
	}

}
