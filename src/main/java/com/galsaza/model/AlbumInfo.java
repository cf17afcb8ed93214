/*
 * Serializable track record that is filled either field by field, by copying another AlbumInfo,
 * from a jupnp MusicTrack, or from a generic DIDL Item through convertFromItem. The parse
 * overloads that take a sourceType run the plain copy first and then overwrite sourceType, so the
 * argument always wins. Most fields are public and start at empty strings or zero, so callers may
 * read them directly as well as through the accessors.
 */
package com.galsaza.model;

import java.io.Serializable;
import java.util.List;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class AlbumInfo implements Serializable {

	// ==============================================
	// properties
	// ==============================================

	public String local_id = "";// 本地ID

	public String title = "";

	public String album = "";

	public String creator = "";

	public String artist = "";

	public String albumArtURI = "";

	public String playUri = "";

	/**
	 * Starts at 1, not 0; parse(AlbumInfo) overwrites it, while parse(MusicTrack) and
	 * convertFromItem leave it unchanged.
	 */
	public long duration = 1;

	public int songCount = 0;

	public String sourceType = "";

	public int pick_count = 0;

	public int bitrate = 0;

	public String track = "0";
	
	public long song_id = 0;
	public long Singer_ID=0;
	public String Format="";
	public String Size="";
	public String Type_Description="";
	public int type = 0;// 内容歌曲类型
	
	public long album_id = 0;
	
	public String publish_time = "";
	
	public String song_ids = "";

	/**
	 * Field-by-field copy of every field except local_id and songCount, which keep this object's
	 * values; strings are shared references, not copies.
	 */
	public void parse(AlbumInfo other) {
		this.title = other.title;
		this.album = other.album;
		this.creator = other.creator;
		this.artist = other.artist;
		this.albumArtURI = other.albumArtURI;
		this.playUri = other.playUri;
		this.duration = other.duration;
		this.sourceType = other.sourceType;
		this.pick_count = other.pick_count;
		this.bitrate = other.bitrate;

		this.publish_time = other.publish_time;
		this.song_id = other.song_id;
		this.Singer_ID = other.Singer_ID;
		this.Format = other.Format;
		this.Size = other.Size;
		this.Type_Description = other.Type_Description;
		this.type = other.type;
		this.album_id = other.album_id;
		this.song_ids = other.song_ids;
		
		this.track = other.track;
	}

	/**
	 * Runs the full copy first, then replaces sourceType, so the other object's sourceType never
	 * survives.
	 */
	public void parse(AlbumInfo other, String sourceType) {
		parse(other);
		this.sourceType = sourceType;
	}

	public void parse(MusicTrack other, String sourceType) {
		parse(other);
		this.sourceType = sourceType;
	}

	/**
	 * Only title, creator, album, artist, albumArtURI and track are touched; a null track returns
	 * at once, and any exception is printed and swallowed, leaving the fields already assigned in
	 * place.
	 */
	public void parse(MusicTrack other) {
	
		if (other == null)
			return;
		try {
			String mTitle = other.getTitle();
			String mCreator = other.getCreator();
			String mAlbum = other.getAlbum();
			String mArtist = "";
			String mAlbumArtURI = "";
			String track = "";
			PersonWithRole[] otherArtists = other.getArtists();
			// Artist names are joined with ";" and no trailing separator, e.g. names "A" and "B"
			// give "A;B"; with no artists mArtist stays "".
			if (otherArtists != null && otherArtists.length > 0) {
				for (int i = 0; i < otherArtists.length; i++) {
					if (i == otherArtists.length - 1) {
						mArtist += otherArtists[i].getName();
					} else {
						mArtist += otherArtists[i].getName() + ";";
					}
				}
			}

			List<DIDLObject.Property<?>> propPeoperties = other.getProperties();
			for (DIDLObject.Property pr : propPeoperties) {
				// The descriptor name is lower-cased before the comparison, so "albumArtURI"
				// matches; only the first matching property is used.
				if (pr.getDescriptorName().toLowerCase().equals("albumarturi")) {
					mAlbumArtURI = pr.getValue().toString();
					break;
				}
			}
			if (mTitle != null) {
				if (!mTitle.equals(this.title))
					this.title = mTitle;
			}
			if (mCreator != null) {
				if (!mCreator.equals(this.creator))
					this.creator = mCreator;
			}

			if (mAlbum != null) {
				if (!mAlbum.equals(this.album))
					this.album = mAlbum;
			}
			// mArtist is never null, so artist is always replaced, with "" when the track lists no
			// artists.
			if (mArtist != null) {
				if (!mArtist.equals(this.artist))
					this.artist = mArtist;
			}
			if (mAlbumArtURI != null) {
				if (!mAlbumArtURI.equals(this.albumArtURI))
					this.albumArtURI = mAlbumArtURI;
			}
			// track is still "" at this point, so this step sets this.track to an empty string
			// whenever it held anything else, such as the default "0".
			if (track != null) {
				if (!track.equals(this.track))
					this.track = track;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	// ==============================================
	// methods
	// ==============================================

	@Override
	public String toString() {
		// Omits local_id, songCount, pick_count, bitrate and song_ids.
		return "AlbumInfo [title=" + title + ", album=" + album
				+ ", creator=" + creator + ", artist=" + artist
				+ ", albumArtURI=" + albumArtURI + ", playUri=" + playUri
				+ ", duration=" + duration + ", sourceType=" + sourceType
				+ ", song_id=" + song_id
				+ ", Singer_ID=" + Singer_ID + ", Format=" + Format + ", Size=" + Size + ", publish_time=" + publish_time+ ", Type_Description="+ Type_Description 
				+ ", type="+type +", album_id=" + album_id
				+ ", track=" + track+ "]";
	}

	/**
	 * Delegates to Object.equals, so two instances are equal only when they are the same object,
	 * which matches the inherited hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbumArtURI() {
		return albumArtURI;
	}

	public void setAlbumArtURI(String albumArtURI) {
		this.albumArtURI = albumArtURI;
	}

	public String getPlayUri() {
		return playUri;
	}

	public void setPlayUri(String playUri) {
		this.playUri = playUri;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setPick_Count(int pick_count) {
		this.pick_count = pick_count;
	}

	public int getPick_Count() {
		return pick_count;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getTracks() {
		return track;
	}

	public static AlbumInfo convertFromItem(Item source) {
		if (source != null) {
			AlbumInfo retVal = new AlbumInfo();
			retVal.title = source.getTitle();
			retVal.creator = source.getCreator();
			retVal.creator = retVal.creator == null ? "Unknown" : retVal.creator;
			retVal.artist = retVal.creator;
			retVal.sourceType = "UPnPServer";
			List<Res> resList = source.getResources();
			String tempUri = null;
			for (Res res : resList) {
				String uri = res.getValue();
				if (uri != null && uri.trim().length() != 0) {
					tempUri = uri;
					break;
				}
			}
			if (tempUri != null) {
				retVal.playUri = tempUri;
			} else {
				retVal.playUri = "";
			}
			retVal.albumArtURI = DIDLContentScanner.getAlbumArtURI(source);
			return retVal;
		}
		return null;
	}
}
