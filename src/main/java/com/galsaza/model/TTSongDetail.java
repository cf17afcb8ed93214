package com.galsaza.model;

/**
 * One playable link of a TTPod song in one quality.
 */
public class TTSongDetail {
	public long duration = 0;
	public String suffix = "";
	public int Bitrate = 0;
	public String Type_Description = "";
	public long Size = 0;
	public String URL = "";
	public int type = 0;
}
