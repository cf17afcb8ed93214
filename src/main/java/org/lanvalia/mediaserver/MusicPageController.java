package org.lanvalia.mediaserver;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItemData;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.jupnp.util.MimeType;

/**
 * The class has no fields; callers use its static methods, which read MediaStore and write into
 * ContentTree, ContentItemData or the collections they return.
 */
public class MusicPageController {
	/**
	 * Counts audio rows by walking every row and testing only the part after the slash with
	 * isSupportedSubType. It applies neither the extension fallback nor the exclusions of
	 * isSupportedMimeType that the search methods use. A null cursor gives 0, and an exception
	 * returns the count reached so far.
	 */
	@Deprecated
	public static int getAllAudioSize(){
		Cursor totCursor = null;
		int tot = 0;
		try {
			String[] audioColumns_mimeType_ID = { "_id",
					MediaStore.Audio.Media.MIME_TYPE };

			totCursor = WAApplication.me.getApplicationContext().getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							audioColumns_mimeType_ID, null, null,
							null);

			if (totCursor != null) {
				while (totCursor.moveToNext()) {
					String mimeType = "";
					mimeType = totCursor.getString(totCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

					String subType = "";
					// "audio/mpeg" yields "mpeg", which passes. A null type, or one without a
					// slash, leaves subType empty, and the empty string matches none of the
					// supported markers, so that row is not counted.
					if (mimeType != null && mimeType.contains("/"))
						try {
							subType = mimeType.substring(mimeType
									.indexOf('/') + 1);
						} catch (Exception e) {
						}

					if (isSupportedSubType(subType)) {
						tot++;
					}
				}
				
			}
			return tot;
		} catch (Exception e) {
		} finally {
			if(totCursor!=null)
			totCursor.close();
		}
		return tot;
	}
	
	/**
	 * Lets the provider count rows through the aggregate projection "count(_id) as COUNT_ID", so
	 * every audio row is included regardless of format, and the result can differ from
	 * getAllAudioSize. The loop keeps the last row's value; with no cursor or an early exception
	 * the result is 0.
	 */
	public static int getMeidaAudioSize(){
		Cursor totCursor = null;
		int iTotal = 0;
		try {
			String COUNT_ID = "COUNT_ID";
			final String COL_ID_COUNT = "count(_id)" + " as " + COUNT_ID;
			String[] audioColumns = { COL_ID_COUNT };
			totCursor = WAApplication.me.getApplicationContext().getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns, null, null,
							null);
			if (totCursor != null) {
				while (totCursor.moveToNext()) {
					int mediaCount = totCursor.getInt(totCursor.getColumnIndexOrThrow(COUNT_ID));
					iTotal = mediaCount;
				}
				
			}
			return iTotal;
		} catch (Exception e) {
		} finally {
			if(totCursor!=null)
			totCursor.close();
		}
		return iTotal;
	}

	/**
	 * Runs one page of the audio query shaped by splitPage and returns one AlbumInfo per accepted
	 * track. The values come from a HashMap keyed by "audio-item-<_id>", so their iteration order
	 * is not the query's newest-first order, and callers that need an order must sort. As a side
	 * effect, every accepted track is appended to the ContentTree root container and registered as
	 * a node that carries its file path.
	 */
	public static Collection<AlbumInfo> searchAudios(MusicSplitPageItem splitPage) {
		
		HashMap<String, AlbumInfo> contentItems = new HashMap<String, AlbumInfo>();
		ContentNode rootNode = ContentTree.getRootNode();
		Container audioContainer = new Container("2", "0", "Audios",
				"GNaP MediaServer", new DIDLObject.Class("object.container"), 0);

		audioContainer.setRestricted(true);
		audioContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);

		String[] audioColumns = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM
				,MediaStore.Audio.Media.ALBUM_ID
				,MediaStore.Audio.Media.TRACK};

		// The COUNT_ARTIST column is added only for the grouped artist listing: paged, classify 0
		// and no search key. There each result row stands for one artist group, and COUNT(artist)
		// gives the number of rows in that group with a non-null artist, which is later copied
		// into songCount.
		boolean hasCountArtist = false;
		if (splitPage.isPaged && splitPage.classify == 0 && splitPage.shouldExecuteSearchKey == false) {
			hasCountArtist = true;
		}
		String[] cols = audioColumns;
		if (hasCountArtist) {
			cols = new String[audioColumns.length + 1];
			for (int i = 0; i < audioColumns.length; i++) {
				cols[i] = audioColumns[i];
			}
			cols[audioColumns.length] = "COUNT(artist) as COUNT_ARTIST";
		}
		int startPage = splitPage.page;
		int pageSize = splitPage.pageSize;
		// Pages count from 1, and zero or negative pages are treated as page 1. Example: page 3
		// with pageSize 20 gives from 40, and end is the row count 20, not an end index.
		if (startPage <= 1) {
			startPage = 1;
		}
		int from = (startPage-1)*pageSize;
		int end  = pageSize;
		
		String selection = null;
		String[] selectionArgs = null;
		// closes the provider's WHERE parenthesis so a GROUP BY can be appended
		String groupBy = " 0==0 ) group by (";
		// Rows come newest _id first. The LIMIT rides on the sort string because that string is
		// placed at the tail of the provider's SQL. A pageSize of 0 gives "limit x,0" and
		// therefore no rows.
		String orderBy = "  "+MediaStore.Audio.Media._ID+" desc limit "+from+","+end;
		// classify 1 is album mode. With a search key the selection becomes an exact match such as
		// "album= 'Best of'  and  0==0 ", with quotes doubled by escapeSql. Without a key it
		// groups by album, so the provider returns one row per distinct album.
		if (splitPage.classify == 1) {
			String tWhere = "";
			if (splitPage.shouldExecuteSearchKey) {
				tWhere = MediaStore.Audio.Media.ALBUM + "= '"
						+ escapeSql(splitPage.searchKey) + "'  and ";
				selection = tWhere + " 0==0 " ;
			} else {
				selection = tWhere	+ groupBy		+ MediaStore.Audio.Media.ALBUM;
			}
		} else if (splitPage.classify == 0) {
			// The artist branch mirrors the album branch on the artist column, giving one row per
			// distinct artist when no key is set.
			String tWhere = "";
			if (splitPage.shouldExecuteSearchKey) {
				tWhere = MediaStore.Audio.Media.ARTIST + "= '"
						+ escapeSql(splitPage.searchKey) + "'  and ";
				selection = tWhere + " 0==0 " ;
			} else {
				selection = tWhere	+ groupBy		+ MediaStore.Audio.Media.ARTIST;
			}
		} else if(splitPage.classify == 2){
			if(splitPage.shouldExecuteSearchKey){
				selectionArgs = splitIds(splitPage.searchKey);
				selection = MediaStore.Audio.Media._ID+" IN ("+placeholders(selectionArgs.length)+")";
			}
		}
		
		
		String tOrders = orderBy;
		Cursor cursor = null;
		try {
			cursor = WAApplication.me.getContentResolver().query(

					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
					selection, selectionArgs, tOrders
					);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// The "audio-item-" prefix forms the shared key for the returned map, the
					// ContentTree node and the URLs built below.
					String id = "audio-item-"
							+ cursor.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));
					String title = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String creator = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String filePath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String mimeType = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					long duration = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					String album = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					String track = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));

					// mtype and subType split the stored type, so "audio/flac" gives "audio" and
					// "flac". A type without a slash stays whole in mtype with an empty subType,
					// and a null type leaves mtype null and subType empty.
					String subType = "";
					String mtype=mimeType;
					if (mimeType != null && mimeType.contains("/")) {
						mtype = mimeType.substring(0, mimeType.indexOf("/"));
						try {
							subType = mimeType.substring(mimeType.indexOf('/') + 1);
						} catch (Exception e) {
						}
					}
					// Falls back to the file extension when the stored MIME type is missing or not
					// audio. The extension keeps its dot, so "x.mp3" gives "audio/.mp3", which
					// still passes isSupportedMimeType. The Res below still uses mtype and subType
					// from the stored value. A null DATA path skips the fallback, so the row is
					// dropped.
					if (mimeType == null || !mimeType.contains("audio")) {
						int index = filePath == null ? -1 : filePath.lastIndexOf(".");
						if (index > -1) {
							String ext = filePath.substring(index);
							if (isSupportedSubType(ext)) {
								mimeType = "audio/" + ext;
							}
						}
					}
					// Rows whose final mimeType fails isSupportedMimeType are skipped entirely,
					// before anything is added to ContentTree or to the result.
					if (!isSupportedMimeType(mimeType)){
						continue;
					}
					// #IP_Param# is a placeholder for the host address
					Res res = new Res(new MimeType(mtype, subType), size, "http://#IP_Param#" + id);
					// Converts milliseconds to an unpadded hours:minutes:seconds string; 245000 ms
					// gives 0:4:5 and 3725000 ms gives 1:2:5.
					res.setDuration(duration / 3600000 + ":" + (duration % 3600000) / 60000
							+ ":" + (duration % 60000) / 1000);
					// The track gets parent id "2", the same id as the Audios container, and the
					// artist serves as both creator and Performer.
					MusicTrack musicTrack = new MusicTrack(id, "2", title, creator, album,
							new PersonWithRole(creator, "Performer"), res);
					// The item goes into the root node's container, whose child count is raised by
					// hand for each accepted track.
					rootNode.getContainer().addItem(musicTrack);
					rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
					ContentTree.addNode(id, new ContentNode(id, musicTrack, filePath));
					
					{
						String DefVal = "";
						AlbumInfo albumInfo = new LocalMusicAlbumInfo();
						albumInfo.sourceType=IPlayQueueType.ExtLocalQueue;
						albumInfo.album = album == null ? DefVal : album;
						albumInfo.albumArtURI = DefVal == null ? "" :DefVal ;
						albumInfo.creator = creator == null ?  DefVal : creator;
						albumInfo.artist = albumInfo.creator;
						albumInfo.playUri = "http://##:" + MediaServer.port + "/"
								+ id;
						albumInfo.local_id = id;
						albumInfo.title = title == null ? DefVal : title;
						albumInfo.duration = duration;
						// A null, blank or "0" track number is replaced by the string
						// "2147483647", the decimal form of Integer.MAX_VALUE. Any other value,
						// such as "3" or "1002", is kept unchanged.
						albumInfo.track = (track == null || track.trim().length()==0 ||track.trim().equals("0") ||track.trim().equals(""))?
								Integer.MAX_VALUE + "" : track;
						// COUNT_ARTIST exists in the cursor only when it was projected, so it is
						// read under the same flag; getColumnIndexOrThrow would throw otherwise.
						if(hasCountArtist){
							int countArtist  = cursor
							.getInt(cursor
									.getColumnIndexOrThrow("COUNT_ARTIST"));
							albumInfo.songCount = countArtist;
						}
						
						// A later row with the same key replaces the earlier AlbumInfo.
						contentItems.put(id, albumInfo);	
					}
					
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, and the tracks collected before it are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contentItems.values();
	}

	
	/**
	 * Uses the same selection rules and LIMIT as searchAudios, with one difference. The id filter
	 * for classify 2 is applied whether or not shouldExecuteSearchKey is set.
	 */
	public static Collection<AlbumInfo> searchSpecificAudios(MusicSplitPageItem splitPage) {
		
		HashMap<String, AlbumInfo> contentItems = new HashMap<String, AlbumInfo>();
		ContentNode rootNode = ContentTree.getRootNode();
		Container audioContainer = new Container("2", "0", "Audios",
				"GNaP MediaServer", new DIDLObject.Class("object.container"), 0);

		audioContainer.setRestricted(true);
		audioContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);

		String[] audioColumns = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM
				,MediaStore.Audio.Media.ALBUM_ID
				,MediaStore.Audio.Media.TRACK};

		boolean hasCountArtist = false;
		// Same rule as in searchAudios: the extra aggregate column is projected only for the
		// grouped artist listing.
		if (splitPage.isPaged && splitPage.classify == 0 && splitPage.shouldExecuteSearchKey == false) {
			hasCountArtist = true;
		}
		String[] cols = audioColumns;
		if(hasCountArtist)
		{
			cols = new String[audioColumns.length + 1];
			for (int i = 0; i < audioColumns.length; i++) {
				cols[i] = audioColumns[i];
			}
			cols[audioColumns.length] = "COUNT(artist) as COUNT_ARTIST";
		}
		
		int startPage = splitPage.page;
		int pageSize = splitPage.pageSize;
		
		// Zero or negative page numbers are clamped to 1, so they return the first page.
		if (startPage <= 1) {
			startPage = 1;
		}
		int from = (startPage-1)*pageSize;
		// Used as SQLite's row count, so page 3 of 20 gives "limit 40,20", which is up to 20 rows
		// starting after row 40.
		int end  = pageSize;
		
		String selection = null;
		String[] selectionArgs = null;
		// closes the provider's WHERE parenthesis so a GROUP BY can be appended
		String groupBy = " 0==0 ) group by (";
		String orderBy = "  "+MediaStore.Audio.Media._ID+" desc limit "+from+","+end;
		
		// The album and artist branches build the same selections as searchAudios: an exact match
		// with escaped quotes when a search key is set, and one row per group otherwise.
		if (splitPage.classify == 1) {
			String tWhere = "";
			if (splitPage.shouldExecuteSearchKey) {
				tWhere = MediaStore.Audio.Media.ALBUM + "= '"
						+ escapeSql(splitPage.searchKey) + "'  and ";
				selection = tWhere + " 0==0 " ;
			} else {
				selection = tWhere	+ groupBy		+ MediaStore.Audio.Media.ALBUM;
			}
		} else if (splitPage.classify == 0) {
			String tWhere = "";
			if (splitPage.shouldExecuteSearchKey) {
				tWhere = MediaStore.Audio.Media.ARTIST + "= '"
						+ escapeSql(splitPage.searchKey) + "'  and ";
				selection = tWhere + " 0==0 " ;
			} else {
				selection = tWhere	+ groupBy		+ MediaStore.Audio.Media.ARTIST;
			}
		} else if(splitPage.classify == 2){
			// Here the id list is used even when the search-key flag is off. A null or empty
			// searchKey yields no arguments, so placeholders returns "" and the selection reads
			// "_id in ()  and  0==0 ".
			selectionArgs = splitIds(splitPage.searchKey);
			String tWhere = MediaStore.Audio.Media._ID + " in ("
					+ placeholders(selectionArgs.length) + ")"+"  and ";
			selection = tWhere + " 0==0 " ;
		}
		
		
		String tOrders = orderBy;
		Cursor cursor = null;
		try {
			cursor = WAApplication.me.getContentResolver().query(

					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
					selection, selectionArgs, tOrders
					);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int albumId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					int tmpId =
							cursor.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));
					// strLocId has the same "audio-item-" form as in searchAudios, so a track
					// found by either method maps to the same ContentTree key and playUri.
					String strLocId = "audio-item-"
							+ cursor.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));
					String title = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String creator = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String filePath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String mimeType = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					long duration = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					String album = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					String track = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));

					String subType = "";
					String mtype=mimeType;
					if (mimeType != null && mimeType.contains("/")) {
						mtype = mimeType.substring(0, mimeType.indexOf("/"));
						try {
							subType = mimeType.substring(mimeType.indexOf('/') + 1);
						} catch (Exception e) {
						}
					}
					// Same extension fallback as searchAudios: a missing or non-audio type is
					// replaced by "audio/" plus the dotted extension, such as "audio/.flac", when
					// that extension passes isSupportedSubType.
					if (mimeType == null || !mimeType.contains("audio")) {
						int index = filePath.lastIndexOf(".");
						if (index > -1) {
							String ext = filePath.substring(index);
							if (isSupportedSubType(ext)) {
								mimeType = "audio/" + ext;
							}
						}
					}
					if (!isSupportedMimeType(mimeType)){
						continue;
					}
					// #IP_Param# is a placeholder for the host address
					Res res = new Res(new MimeType(mtype, subType), size, "http://#IP_Param#" + strLocId);
					res.setDuration(duration / 3600000 + ":" + (duration % 3600000) / 60000
							+ ":" + (duration % 60000) / 1000);
					MusicTrack musicTrack = new MusicTrack(strLocId, "2", title, creator, album,
							new PersonWithRole(creator, "Performer"), res);
					rootNode.getContainer().addItem(musicTrack);
					rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
					ContentTree.addNode(strLocId, new ContentNode(strLocId, musicTrack, filePath));
					
					{
						String DefVal = "";
						AlbumInfo albumInfo = new LocalMusicAlbumInfo();
						albumInfo.sourceType=IPlayQueueType.ExtLocalQueue;
						albumInfo.album = album == null ? DefVal : album;
						albumInfo.albumArtURI = DefVal;
						albumInfo.creator = creator == null ?  DefVal : creator;
						albumInfo.artist = albumInfo.creator;
						albumInfo.playUri = "http://##:" + MediaServer.port + "/"
								+ strLocId;
						albumInfo.local_id = strLocId;
						albumInfo.title = title == null ? DefVal : title;
						albumInfo.duration = duration;
						albumInfo.track = (track == null || track.trim().length()==0 ||track.trim().equals("0") ||track.trim().equals(""))?
								Integer.MAX_VALUE + "" : track;
						
						// Keyed by strLocId, so duplicate rows collapse to the last one read.
						contentItems.put(strLocId, albumInfo);	
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contentItems.values();
	}
	
	/**
	 * Walks every audio row in ascending _id order, with no selection or limit on the query. For
	 * each accepted row it returns a LocalMusicAlbumInfo holding only the file id, path, parent
	 * directory and parent folder name. Unlike the other audio searches it adds nothing to
	 * ContentTree and reads no title, artist or duration.
	 */
	public static Collection<AlbumInfo> searchAudiosFolder(LocalPhoneMusicMainItem item) {
		
		HashMap<String, AlbumInfo> contentItems = new HashMap<String, AlbumInfo>();
		Container audioContainer = new Container("2", "0", "Audios",
				"GNaP MediaServer", new DIDLObject.Class("object.container"), 0);

		audioContainer.setRestricted(true);
		audioContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);

		String[] audioColumns = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.MIME_TYPE
				};

		String[] cols = audioColumns;
		int startPage = item.currPage;
		int pageSize = item.pageSize;
		if (startPage <= 1) {
			startPage = 1;
		}
		int from = (startPage-1)*pageSize;
		int end  = from+pageSize;
		
		String selection = null;
		String orderBy = "  "+MediaStore.Audio.Media._ID+" ";
		
		String tOrders = orderBy;
		Cursor cursor = null;
		try {
			cursor = WAApplication.me.getContentResolver().query(

					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
					selection, null, tOrders
					);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int tmpId =
							cursor.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));
					String strLocId = "audio-item-"
							+ cursor.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));
					String filePath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String mimeType = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					
					// A missing or non-audio MIME type falls back to the file extension, as in
					// searchAudios, before the isSupportedMimeType filter below.
					if (mimeType == null || !mimeType.contains("audio")) {
						int index = filePath.lastIndexOf(".");
						if (index > -1) {
							String ext = filePath.substring(index);
							if (isSupportedSubType(ext)) {
								mimeType = "audio/" + ext;
							}
						}
					}
					if (!isSupportedMimeType(mimeType)){
						continue;
					}
					
					// For "/sdcard/Music/Rock/a.mp3", firDir becomes "/sdcard/Music/Rock" and
					// folderName becomes "Rock". fileId is the bare _id, while the map key carries
					// the "audio-item-" prefix.
					AlbumInfo albumInfo = new LocalMusicAlbumInfo();
					((LocalMusicAlbumInfo) albumInfo).fileId = tmpId;
					((LocalMusicAlbumInfo) albumInfo).filePath = filePath;
					((LocalMusicAlbumInfo) albumInfo).firDir = getFileDir(filePath);
					((LocalMusicAlbumInfo) albumInfo).folderName = getFolderName(filePath);
					contentItems.put(strLocId, albumInfo);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contentItems.values();
	}
	
	
	

	/**
	 * Returns everything before the last slash. It returns "" for a null or empty path, a path
	 * with no slash, or a file directly under the root, so "/a.mp3" gives "".
	 */
	private static String getFileDir(String filePath) {
		String tmpFolderPath = "";
		if(filePath==null || filePath.length()<=0)
			return "";
		int tmpIndex = filePath.lastIndexOf("/");
		if(tmpIndex==-1)
			return "";
		tmpFolderPath = filePath.substring(0,tmpIndex);
		if(tmpFolderPath==null || tmpFolderPath.length()<=0)
			return "";
		return tmpFolderPath;
	}
	
	/**
	 * The do-while(false) serves as a block that any check can leave with break, so each failed
	 * step returns "". It takes the last segment of the parent directory: "/Music/Rock/a.mp3"
	 * gives "Rock", "Music/a.mp3" gives "" because its parent "Music" has no slash, and "/a.mp3"
	 * gives "".
	 */
	private static String getFolderName(String filePath) {
		String result = "";
		do{
			if(filePath==null || filePath.length()<=0)
				break;
			int tmpIndex = filePath.lastIndexOf("/");
			if(tmpIndex==-1)
				break;
			String tmpFolderPath = filePath.substring(0,tmpIndex);
			if(tmpFolderPath==null || tmpFolderPath.length()<=0)
				break;
			tmpIndex = tmpFolderPath.lastIndexOf("/");
			if(tmpIndex==-1)
				break;
			result = tmpFolderPath.substring(tmpIndex+1);
			if(result==null || result.length()<=0){
				break;
			}
		}while(false);
		return result;
	}

	// splits a comma-separated id list ('1','2' as the folder page quotes it) into selection arguments
	private static String[] splitIds(String value) {
		List<String> ids = new ArrayList<String>();
		if (value != null) {
			for (String part : value.split(",")) {
				// Quotes are removed and blank pieces dropped, so " '1', '2' ,," gives ["1", "2"].
				// A null or empty string gives an empty array.
				String id = part.trim().replace("'", "");
				if (id.length() > 0) {
					ids.add(id);
				}
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Builds a comma-separated run of "?" marks matching the argument count: 3 gives "?,?,?" and 0
	 * gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// A null value stays null, and string concatenation then writes the word null into the
		// literal, as in "album= 'null'".
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Case-insensitive substring test, so it accepts bare subtypes such as "mpeg" or "x-ms-wma" as
	 * well as dotted extensions such as ".MP3" from the fallback. Any string containing a listed
	 * marker passes, for example "mp4a-latm" through "mp4", while "" and "amr" fail.
	 */
	private static boolean isSupportedSubType(String subType) {
		if (subType == null){
			return false;
		}
        subType = subType.toLowerCase();
        if (subType.contains("aac")){
        	return true;
        }else if (subType.contains("m4a")){
        	return true;
        }else if (subType.contains("mp3")){
        	return true;
        }else if (subType.contains("flac")){
        	return true;
        }else if (subType.contains("ape")){
        	return true;
        }else if (subType.contains("wma")){
        	return true;
        }else if (subType.contains("mpeg")){
        	return true;
        }else if (subType.contains("mp4")){
        	return true;
        }else if (subType.contains("ogg")){
        	return true;
        }else if (subType.contains("wav")){
        	return true;
        }else if (subType.contains("monkeys")){
        	return true;
        }
		return false;
	}

	/**
	 * Requires "audio" somewhere in the type and none of the excluded markers, all compared in
	 * lower case. "audio/mpeg" passes, "audio/midi" fails on "mid" and "audio/x-aiff" fails on
	 * "aiff". "audio/amr" passes because this check does not consult the subtype list.
	 */
	private static boolean isSupportedMimeType(String mimeType) {
		boolean isIt = false;
		if (mimeType == null){
			return false;
		}
        mimeType = mimeType.toLowerCase();
        if (mimeType.contains("audio") 
        		&& !mimeType.contains("mid")
        		&& !mimeType.contains("basic")
        		&& !mimeType.contains("aiff")
        		&& !mimeType.contains("real")
        		&& !mimeType.contains("scpls")
        		&& !mimeType.contains("musicnet")
        		&& !mimeType.contains("liquid")
        		){
        	isIt = true;
        }
        return isIt;
	}
	/**
	 * Looks up the album_art column for one album row under the albums content URI. Ids of 0 or
	 * below skip the query and return null, and an album with no row also yields null.
	 */
	private static String queryAlbumArt(int album_id) throws Exception{
		String album_art = null;
		if (album_id > 0)
		{
			String mUriAlbums = "content://media/external/audio/albums";
			String[] projection = new String[] { "album_art" };
			Cursor cur = WAApplication.me.getApplicationContext().getContentResolver().query(
					Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
					projection, null, null, null);
			if (cur.getCount() > 0 && cur.getColumnCount() > 0)
			{
				cur.moveToNext();
				album_art = cur.getString(0);
			}
			cur.close();
		}
		return album_art;
	}
	/**
	 * Creates an "Images" container with id "3" under the root, registers it as a node, then adds
	 * one ImageItem per image row with parent "3". Images whose path contains "MediaServerPics"
	 * are also published as cover URLs in ContentItemData's searchCovers, keyed by title, and
	 * cached cover titles not seen in this scan are removed afterwards. Exceptions inside the
	 * query block are printed, not propagated.
	 */
	public static void searchImage() throws Exception {
		ContentNode rootNode = ContentTree.getRootNode();
		Container imageContainer = null;
		imageContainer = new Container("3", "0", "Images",
				"GNaP MediaServer", new DIDLObject.Class("object.container"), 0);
		imageContainer.setRestricted(true);
		imageContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
		rootNode.getContainer().addContainer(imageContainer);
		rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
		ContentTree.addNode("3", new ContentNode("3", imageContainer));
		String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE, };

		Cursor cursor = null;
		try {
			cursor = WAApplication.me.getApplicationContext().getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
							null, null, null);
			// With no image rows, moveToFirst fails and the cover pruning below is skipped, so
			// cached covers stay as they were.
			if (cursor != null && cursor.moveToFirst()) {
				HashMap<String, String> coverMap = new HashMap<String, String>();
				do {
					String id = "image-item-"
							+ cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String title = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
					String creator = "";
					String filePath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					String mimeType = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
					long size = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

					String mtype = mimeType;
					// When the stored MIME type has no slash, subType keeps the default "jpeg". A
					// null MIME type keeps it too.
					String subType = "jpeg";
					if (mimeType != null && mimeType.contains("/")) {
						mtype = mimeType.substring(0, mimeType.indexOf("/"));
						try {
							subType = mimeType.substring(mimeType
									.indexOf('/') + 1);
						} catch (Exception e) {
						}
					}
					Res res = new Res(new MimeType(mtype, subType), size, "http://#IP_Param#" + id);

					ImageItem imageItem = new ImageItem(id, "3", title, creator, res);

					imageContainer.addItem(imageItem);
					imageContainer.setChildCount(imageContainer.getChildCount() + 1);
					ContentTree.addNode(id, new ContentNode(id, imageItem, filePath));
					if (filePath != null && filePath.contains("MediaServerPics")) {
						// Two images with the same title keep only the later id, both in coverMap
						// and in searchCovers. The cover URL uses the same "##" host form as the
						// audio playUri.
						coverMap.put(title, id);
						ContentItemData.me().searchCovers.put(title, "http://##:" + MediaServer.port + "/" + id);
					}

				} while (cursor.moveToNext());
				// drop cached covers that no longer exist on the device
				String[] titles = coverMap.keySet().toArray(new String[] {});
				// Only titles present in searchCovers but absent from this scan are removed, so a
				// cover added elsewhere survives only if a matching image was seen now.
				String[] titleAll = ContentItemData.me().searchCovers.keySet().toArray(new String[] {});
				for (int i = 0; i < titleAll.length; i++) {
					String title = titleAll[i];
					boolean hasTitle = false;
					for (int j = 0; j < titles.length; j++) {
						if (title.equals(titles[j])) {
							hasTitle = true;
							break;
						}
					}
					if (!hasTitle) {
						ContentItemData.me().searchCovers.remove(title);
					}
				}
			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Looks up tracks by raw _id strings in batches of at most 200, so each IN list has at most
	 * 200 bound arguments. A null or empty set returns null, not an empty list. Example: 450 ids
	 * give page 2 and the batches [0,200), [200,400) and [400,450). Exactly 400 ids give a third,
	 * empty batch that the size check skips. A failing batch is printed, and the remaining batches
	 * still run.
	 */
	public static List<AlbumInfo> searchAudiosById(Set<String> idList){

		List<AlbumInfo> history = null;
		if(idList==null || idList.size() == 0){
			return history;
		}
		history = new ArrayList<AlbumInfo>();
		int maxSize = idList.size();
		int pageSize = 200, page = maxSize/pageSize;
		List<String> tIDList = new ArrayList<String>();
		tIDList.addAll(idList);
		for(int i = 0; i <= page; i++){
			int startSize = i * pageSize;
			int endSize = (i + 1) * pageSize;
			if(endSize > maxSize){
				endSize = maxSize;
			}
			try{
				List<String> real = tIDList.subList(startSize, endSize);
				if(real.size()>0){
					// The TreeSet orders each batch as strings, so "10" comes before "9". Results
					// within a batch still come back in HashMap order.
					Set<String> realList = new TreeSet<String>(real);
					Collection<AlbumInfo> t = searchAudiosByIdInner(realList);
					if(t!=null && t.size()>0)
						history.addAll(t);
				}
			}catch(Exception e){e.printStackTrace();}
		}
		return history;
	}

	/**
	 * Fetches the tracks whose _id is in idList with one bound IN query, with no sort order or
	 * limit, and registers each accepted track in ContentTree as searchAudios does. It returns
	 * plain AlbumInfo objects rather than LocalMusicAlbumInfo, and a null or empty set returns
	 * null.
	 */
	private static Collection<AlbumInfo> searchAudiosByIdInner(Set<String> idList){

		if(idList==null || idList.size() == 0){
			return null;
		}

		StringBuffer conditions = new StringBuffer();
		
		int maxsize = idList.size();
		conditions.append("(");
		for(int i = 0; i < maxsize; i++){
 			conditions.append("?,");
		}
		// Removes the trailing comma, so three ids give "(?,?,?)". The empty-set return above
		// keeps this from removing the opening parenthesis instead.
		conditions.deleteCharAt(conditions.length() - 1);
		conditions.append(")");

		HashMap<String, AlbumInfo> contentItems = new HashMap<String, AlbumInfo>();
		ContentNode rootNode = ContentTree.getRootNode();
		Container audioContainer = new Container("2", "0", "Audios",
				"GNaP MediaServer", new DIDLObject.Class("object.container"), 0);

		audioContainer.setRestricted(true);
		audioContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);

		String[] audioColumns = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM
				,MediaStore.Audio.Media.ALBUM_ID
				,MediaStore.Audio.Media.TRACK};

		// Arguments follow the set's iteration order, one for each "?" built above, so their count
		// always matches.
		String[] selctionArgs = idList.toArray(new String[]{});
	
		Cursor cursor = null;
		try {
			cursor = WAApplication.me.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
					" "+MediaStore.Audio.Media._ID+"  in " + conditions, selctionArgs, null);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int albumId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					String id = "audio-item-"
							+ cursor.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));
					String title = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String creator = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String filePath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String mimeType = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					long duration = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					String album = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					String track = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));

					
					String subType = "";
					String mtype=mimeType;
					if (mimeType != null && mimeType.contains("/")) {
						mtype = mimeType.substring(0, mimeType.indexOf("/"));
						try {
							subType = mimeType.substring(mimeType.indexOf('/') + 1);
						} catch (Exception e) {
						}
					}
					if (mimeType == null || !mimeType.contains("audio")) {
						int index = filePath.lastIndexOf(".");
						if (index > -1) {
							String ext = filePath.substring(index);
							if (isSupportedSubType(ext)) {
								mimeType = "audio/" + ext;
							}
						}
					}
					if (!isSupportedMimeType(mimeType)){
						// Rejected rows are logged under the "mediaScanner" tag with their
						// subtype, final MIME type and path before being skipped.
						Log.e("mediaScanner",subType+" ;mimeType:"+mimeType +"; filepath="+filePath);
						continue;
					}
					Res res = new Res(new MimeType(mtype, subType), size, "http://#IP_Param#" + id);
					res.setDuration(duration / 3600000 + ":" + (duration % 3600000) / 60000
							+ ":" + (duration % 60000) / 1000);
					MusicTrack musicTrack = new MusicTrack(id, "2", title, creator, album,
							new PersonWithRole(creator, "Performer"), res);
					rootNode.getContainer().addItem(musicTrack);
					rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
					ContentTree.addNode(id, new ContentNode(id, musicTrack, filePath));
					
					{
						String DefVal = "";
						
						AlbumInfo albumInfo = new AlbumInfo();
						albumInfo.sourceType=IPlayQueueType.ExtLocalQueue;
						albumInfo.album = album == null ? DefVal : album;
						albumInfo.albumArtURI = DefVal ;
						albumInfo.creator = creator == null ?  DefVal : creator;
						albumInfo.artist = albumInfo.creator;
						albumInfo.playUri = "http://##:" + MediaServer.port + "/"
								+ id;
						albumInfo.local_id = id;
						albumInfo.title = title == null ? DefVal : title;
						albumInfo.duration = duration;
						albumInfo.track = (track == null || track.trim().length()==0 ||track.trim().equals("0") ||track.trim().equals(""))?
								Integer.MAX_VALUE + "" : track;
						contentItems.put(id, albumInfo);	
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contentItems.values();
	}


}
