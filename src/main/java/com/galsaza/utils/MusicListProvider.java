/*
 * Holds a list of AlbumInfo tracks together with a string naming where the music comes from. It
 * offers lookups by position or by play URI. setAlbumInfoList replaces the whole list, and
 * getAlbumInfoList returns that same list object.
 */
package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音轨供应者,并提供其它用户类,使得主类优良.
 * 
 */
public class MusicListProvider {

	/**
	 * 音乐来源类型，为了拓展其它方式的音乐，如其它设备本地音轨或电台等.
	 */
	public static interface IMusicProviderType {
		String Local = "local";

		String UDisk = "udisk";
		/**
		 * 电台
		 */
		String Radio = "radio";
		/**
		 * tt mp3 music
		 */
		String TTMusic = "ttmusic";
	}

	/**
	 * 默认音轨的type为 {@link IMusicProviderType#Local}
	 */
	public MusicListProvider() {
		// Matches the field's default of "local".
		setMusicProviderType(MusicListProvider.IMusicProviderType.Local);
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
	 */
	public AlbumInfo getAlbumInfo(int position) {
		return this.albumInfoList.get(position);
	}

	/**
	 * 
	 * @return String 规定音乐来源 参考 类 {@link IMusicProviderType}
	 */
	public String getMusicProviderType() {
		return musicProviderType;
	}

	/**
	 * @param musicProviderType
	 *            音乐提供方式
	 */
	public void setMusicProviderType(String musicProviderType) {
		this.musicProviderType = musicProviderType;
	}

	public List<AlbumInfo> getAlbumInfoList() {
		return albumInfoList;
	}

	public void setAlbumInfoList(List<AlbumInfo> albumInfoList) {
		this.albumInfoList = albumInfoList;
	}

	/**
	 * Scans the list linearly, comparing playUri; a null argument gives false. Each stored
	 * AlbumInfo needs a non-null playUri, because equals is called on it.
	 */
	public boolean containAlbumInfo(String playuri) {
		boolean result = false;
		if (playuri != null) {
			for (AlbumInfo info : albumInfoList) {
				if (info.playUri.equals(playuri)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first entry with an equal play URI, or null when none matches or playuri is
	 * null.
	 */
	public AlbumInfo getAlbumInfo(String playuri) {
		if (playuri != null) {
			for (AlbumInfo info : albumInfoList) {
				if (info.playUri.equals(playuri)) {
					return info;
				}
			}
		}
		return null;
	}

	private String musicProviderType = "local";
	/**
	 * volatile makes a list swapped in by setAlbumInfoList visible to other threads. It does not
	 * cover changes made inside the list.
	 */
	private volatile List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();

	public int getSize() {
		return this.albumInfoList.size();
	}
	
	
}
