/*
 * Turns a DIDL-Lite metadata string into an AlbumInfo by pulling each field out with a
 * case-insensitive regular expression instead of an XML parser. convertTTPODAlbumInfo calls one
 * extractor per field. Each extractor builds a pattern with getTag or a dedicated pattern method
 * and hands it to getMatches, which returns the first capture group or null. Text fields are
 * decoded with XmlUtilPlayQueue.Decode and null values replaced with empty strings. Numeric fields
 * go through getIntVal or getDuration, which fall back to 0 on bad input. main runs the extractors
 * on a sample string and prints the elapsed time and the values.
 */
package com.galsaza.action.ttpod;

import com.galsaza.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class TTPodAlbumInfoConverter {

	/**
	 * Runs every extractor except getArtist on a fixed sample and prints the elapsed milliseconds,
	 * then each raw value; no decoding is applied here.
	 */
	public static void main(String[] args) {
		String metadata = "<DIDL-Litexmlns: dc=\"http://purl.org/dc/elements/1.1/\"xmlns: upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"xmlns: song=\"www.wiimu.com/song/\"xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><upnp: class>object.item.audioItem.musicTrack</upnp: class><item><song: bitrate>128</song: bitrate><song: id>9430198</song: id><song: singerid>0</song: singerid><song: albumid>713922</song: albumid><res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;\"duration=\"70000\">http: //a.ali.dongting.com/b6a4ae369399b0e5/1430210239/mp3_128_94/84/4b/846e6cade8c8d066b87dbfeb019f0d4b.mp3?s=t</res><dc: title>气势(演奏曲)</dc: title><upnp: artist>周杰伦</upnp: artist><upnp: album>天台电影原声带</upnp: album><upnp: albumArtURI></upnp: albumArtURI></item></DIDL-Lite>";
		long startTime = System.currentTimeMillis();

		String bitrate = getSongBitrate(metadata);
		String songid = getSongId(metadata);
		String singerid = getSongSingerId(metadata);
		String albumid = getSongAlbumId(metadata);
		String resuri = getSongResUri(metadata);
		String resdur = getSongResDuration(metadata);
		String title = getTitle(metadata);
		String album = getAlbum(metadata);
		String albumuri = getAlbumArtUri(metadata);

		long endTime = System.currentTimeMillis();
		System.out.println("耗时：" + (endTime - startTime));

		System.out.println(bitrate);
		System.out.println(songid);
		System.out.println(singerid);
		System.out.println(albumid);
		System.out.println(resuri);
		System.out.println(resdur);

		System.out.println(title);
		System.out.println(album);
		System.out.println(albumuri);

	}

	public static AlbumInfo convertTTPODAlbumInfo(String metadata) {
		AlbumInfo albumInfo = new AlbumInfo();

		// 查找bitrate
		String bitrate = getSongBitrate(metadata);
		String songid = getSongId(metadata);
		String singerid = getSongSingerId(metadata);
		String albumid = getSongAlbumId(metadata);
		String resuri = getSongResUri(metadata);
		String resdur = getSongResDuration(metadata);
		String title=XmlUtilPlayQueue.Decode(getTitle(metadata));
		String album=XmlUtilPlayQueue.Decode(getAlbum(metadata));
		String albumuri=getAlbumArtUri(metadata);
		String artist=XmlUtilPlayQueue.Decode(getArtist(metadata));

		// AlbumInfo
		album=(null!=album?album:"");
		albumInfo.album = album;
		albumInfo.album_id = getIntVal(albumid);
		albumuri=(null!=albumuri?albumuri:"");
		albumInfo.albumArtURI = albumuri;
		title=(null!=title?title:"");
		albumInfo.title = title;
		artist=(null!=artist?artist:"");
		albumInfo.artist = artist;
		// The creator field simply copies the artist, since the metadata carries no separate
		// creator tag.
		albumInfo.creator = albumInfo.artist;
		albumInfo.bitrate = getIntVal(bitrate);
		resuri=(null!=resuri?resuri:"");
		albumInfo.playUri = resuri;
		// A missing duration attribute gives 0; otherwise getDuration accepts either a clock
		// string or a plain number.
		albumInfo.duration = null==resdur?0:getDuration(resdur);
		albumInfo.Singer_ID =getIntVal(singerid);
		albumInfo.song_id = getIntVal(songid);
		return albumInfo;
	}

	/**
	 * The closing '>' right after the name stops "upnp:\s*album" from matching the albumArtURI
	 * tag, and \s* allows the space after the colon seen in the sample. The (.*) is greedy under
	 * DOTALL, so if a tag occurs twice the capture spans from the first opening tag to the last
	 * closing tag.
	 */
	private static String getTag(String t) {
		return "<" + t + ">(.*)</" + t + ">";
	}

	private static String getTagOfResUri() {
		// The greedy .* backtracks to the last '>' that still has a </res> after it, so the
		// capture is the element text as long as that text holds no '>'.
		return "<res.*[^>]>(.*)</res>";
	}

	private static String getTagOfResDur() {
		// Matches the first duration attribute anywhere in the string, not only on res, and
		// captures the value between the quotes.
		return "duration=\"([^\"]*)\"";
	}

	/**
	 * The pattern is compiled on every call. CASE_INSENSITIVE makes tag case irrelevant, and
	 * DOTALL lets '.' cross line breaks. Only the first match is used, and no match gives null.
	 */
	private static String getMatches(String tag, String metadata) {
		Pattern p = Pattern.compile(tag, Pattern.UNIX_LINES|Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
		Matcher m = p.matcher(metadata);
		return m.find() ? m.group(1) : null;
	}

	private static String getSongBitrate(String metadata) {
		String tag = getTag("song:\\s*bitrate");
		return getMatches(tag, metadata);
	}

	private static String getSongId(String metadata) {
		String tag = getTag("song:\\s*id");
		return getMatches(tag, metadata);
	}

	private static String getSongSingerId(String metadata) {
		String tag = getTag("song:\\s*singerid");
		return getMatches(tag, metadata);
	}

	private static String getSongAlbumId(String metadata) {
		String tag = getTag("song:\\s*albumid");
		return getMatches(tag, metadata);
	}

	private static String getSongResUri(String metadata) {
		String tag = getTagOfResUri();
		return getMatches(tag, metadata);
	}

	private static String getSongResDuration(String metadata) {
		String tag = getTagOfResDur();
		return getMatches(tag, metadata);
	}

	private static String getTitle(String metadata) {
		String tag = getTag("dc:\\s*title");
		return getMatches(tag, metadata);
	}

	private static String getArtist(String metadata) {
		String tag = getTag("upnp:\\s*artist");
		return getMatches(tag, metadata);
	}

	private static String getAlbum(String metadata) {
		String tag = getTag("upnp:\\s*album");
		return getMatches(tag, metadata);
	}

	private static String getAlbumArtUri(String metadata) {
		String tag = getTag("upnp:\\s*albumArtURI");
		return getMatches(tag, metadata);
	}

	/**
	 * A value containing ':' is treated as a clock string: any fraction after '.' is cut off, and
	 * the seconds are multiplied by 1000. For example, "00:01:10.500" becomes "00:01:10", then 70,
	 * then 70000, the same result as the plain attribute "70000", which is parsed unchanged. Null
	 * or unparsable input is caught and gives 0.
	 */
	public static long getDuration(String dur) {
		long l = 0;
		try {
			if (dur.contains(":")) {
				if (dur.contains("."))
					l = ModelUtil.fromTimeString(dur.substring(0, dur.indexOf(".")))*1000;
				else
					l = ModelUtil.fromTimeString(dur) * 1000;
			} else {
				try {
					l = Integer.parseInt(dur);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}
		return l;
	}

	/**
	 * parseInt throws on null or non-numeric text, so a missing id yields 0, indistinguishable
	 * from a real 0.
	 */
	private static int getIntVal(String val) {
		int i = 0;
		try {
			i = Integer.parseInt(val);
		} catch (Exception e) {

		}
		return i;
	}

}
