/*
 * Plain enum of four operation kinds; its constants carry no fields or codes of their own.
 */
package com.galsaza.utils.download;

public enum MediaManageIDEnum {
	TYPE_UNKOWN,
	TYPE_ADD,
	TYPE_ALBUM_DEL,
	TYPE_SONG_DEL
}
