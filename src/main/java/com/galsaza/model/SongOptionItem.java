/*
 * Describes one entry in a song options list: a type code taken from the byte constants, an icon
 * id, a title, and visibility and enabled flags.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SongOptionItem implements Serializable{
	/**
	 * -1 marks no action and is the default for option_Type.
	 */
	public static final byte OPTION_NONE 				= -1;
	public static final byte OPTION_DEL 				= 0;
	public static final byte OPTION_DOWNLOAD_CURRENT 	= 1;
	public static final byte OPTION_DOWNLOAD_SONGLIST 	= 2;
	public static final byte OPTION_FAVORITE 			= 3;
	public static final byte OPTION_CUS_LIST 			= 4;
	public static final byte OPTION_NEXT_PLAY			= 5;
	public static final byte OPTION_SINGER				= 6;
	public static final byte OPTION_ALBUM				= 7;
	
	public byte 	option_Type = OPTION_NONE;
	public int 		icon_ID	= 0;
	public String 	strTitle = "";
	/**
	 * New items start hidden but enabled.
	 */
	public boolean  bVisible = false;
	public boolean	bEnable = true;
}
