/*
 * Album info extended with a creation-time string, a play count and a current index, starting
 * empty or zero.
 */
package com.galsaza.model;

public class XmlyAlbumInfo extends AlbumInfo{
	public String	create_at 		= "";
	public long		plays_count 	= 0;	
	public int		mCurrIndex		= 0;
}
