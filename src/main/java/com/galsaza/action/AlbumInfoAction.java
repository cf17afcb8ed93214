/*
 * Stores, checks, lists and removes AlbumInfo rows in the SQLite table tb_album_info, grouping
 * them by a folder_name string. The favorite and TuneIn methods are thin wrappers that pass a
 * fixed folder string to the general isCollected, collectAlbumInfo and removeAlubmInfo methods.
 * All methods use the application-wide database handle read when the object is built.
 * queryAlbumInfo turns rows back into objects and, for source types counted as an external local
 * queue, rewrites the play and art URLs using the phone's current IPv4 address.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.WifiIPUtil;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class AlbumInfoAction {

	/**
	 * Read once at construction, so this instance keeps whatever handle WAApplication.me.database
	 * held at that moment.
	 */
	SQLiteDatabase db = WAApplication.me.database;

	public boolean isCollectedToFavorite(AlbumInfo albumInfo) {
		return isCollected(albumInfo, "@Favorite5_@_2_@_0Default");
	}

	public boolean collectToFavorite(AlbumInfo albumInfo) {
		return collectAlbumInfo(albumInfo, "@Favorite5_@_2_@_0Default");
	}

	public void uncollectToFavorite(AlbumInfo albumInfo) {
		removeAlubmInfo(albumInfo, "@Favorite5_@_2_@_0Default");
	}

	public boolean isCollectedToTuneInStation(AlbumInfo albumInfo) {
		return isCollected(albumInfo, "@TuneInStation5_@_2_@_0Default");
	}

	public boolean collectToTuneInStation(AlbumInfo albumInfo) {
		return collectAlbumInfo(albumInfo, "@TuneInStation5_@_2_@_0Default");
	}

	public void uncollectToTuneInStation(AlbumInfo albumInfo) {
		removeAlubmInfo(albumInfo, "@TuneInStation5_@_2_@_0Default");
	}

	/**
	 * A row counts as collected only when title, creator, artist and folder all match exactly; one
	 * or more matching rows gives true. Android rejects null string bind arguments, so a null
	 * title, creator or artist makes rawQuery throw.
	 */
	public boolean isCollected(AlbumInfo albumInfo, String folder) {
		String sql = "select id from tb_album_info where  title=? and creator=? and artist=?  and folder_name=? ";
		Cursor c = db.rawQuery(sql, new String[] { albumInfo.title, albumInfo.creator, albumInfo.artist, folder });
		int size = c.getCount();
		c.close();
		return size != 0;
	}

	public boolean collectAlbumInfo(AlbumInfo albumInfo, String folder) {

		// Requires a non-empty title plus a non-empty artist or creator. For example, title "A"
		// with artist "" and creator "B" passes, while title "" always fails. A null field throws
		// here, and there is no duplicate check, so collecting the same item twice stores two
		// rows.
		if (!(albumInfo.title.length() > 0 && (albumInfo.artist.length() > 0 || albumInfo.creator.length() > 0))) {
			return false;
		}

		addAlbumInfo(albumInfo, folder);
		return true;
	}

	/**
	 * Matches on title, creator and folder only, so every row in the folder with that title and
	 * creator is deleted, whatever its artist.
	 */
	public void removeAlubmInfo(AlbumInfo albumInfo, String folder) {
		String sql = "delete from tb_album_info where   title=? and creator=?   and folder_name=?";

		db.execSQL(sql, new Object[] { albumInfo.title, albumInfo.creator, folder });
	}

	public void addAlbumInfo(AlbumInfo albumInfo, String folder) {
		// The ten placeholders are bound in the same order as the column list, so the two must be
		// changed together.
		String sql = "insert into tb_album_info(playuri ,title, album  ," + "creator,artist,albumarturi ," + "duration ,folder_name,source_type," + " song_id) "
				+ "values(?,?,?,?,?,?,?,?,?,?) ";

		db.execSQL(sql, new Object[] { albumInfo.playUri, albumInfo.title, albumInfo.album, albumInfo.creator, albumInfo.artist, albumInfo.albumArtURI,
				albumInfo.duration, folder, albumInfo.sourceType, albumInfo.song_id });
	}

	public List<AlbumInfo> queryAlbumInfo(String folder) {

		// Computed once before the loop and reused for every row that needs rewriting.
		String LocalIP = WifiIPUtil.makeIPV4IP(WAApplication.me);

		List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();

		String sql = "select playuri,title,album," + "creator,artist ,albumarturi ," + "duration ,source_type ,song_id "
				+ " from tb_album_info where folder_name=?";

		Cursor c = db.rawQuery(sql, new String[] { folder });
		while (c.moveToNext()) {
			AlbumInfo albumInfo = new AlbumInfo();
			albumInfo.playUri = c.getString(c.getColumnIndex("playuri"));
			albumInfo.creator = c.getString(c.getColumnIndex("creator"));
			albumInfo.artist = c.getString(c.getColumnIndex("artist"));
			albumInfo.albumArtURI = c.getString(c.getColumnIndex("albumarturi"));
			albumInfo.duration = c.getLong(c.getColumnIndex("duration"));
			albumInfo.album = c.getString(c.getColumnIndex("album"));
			albumInfo.title = c.getString(c.getColumnIndex("title"));
			albumInfo.sourceType = c.getString(c.getColumnIndex("source_type"));
			albumInfo.song_id = c.getLong(c.getColumnIndex("song_id"));

			// Only external local queue sources get their URLs passed through getLocalIPUrl with
			// the IP read above; other rows keep the stored URLs.
			if (IPlayQueueTypeImpl.isExtLocalQueue(albumInfo.sourceType)) {
				String uri = albumInfo.playUri;
				String albumUrl = albumInfo.albumArtURI;
				uri = MusicUpdateHelper.getLocalIPUrl(LocalIP, uri);
				albumUrl = MusicUpdateHelper.getLocalIPUrl(LocalIP, albumUrl);
				albumInfo.playUri = uri;
				albumInfo.albumArtURI = albumUrl;
			}
			albumInfoList.add(albumInfo);
		}
		c.close();

		return albumInfoList;
	}

	public int querySize(String folder) {
		// Gives 0 for a folder with no rows.
		String sql = "select id from tb_album_info where folder_name=?";
		Cursor c = db.rawQuery(sql, new String[] { folder });
		int size = c.getCount();
		c.close();
		return size;
	}

	public void updateAlbumInfos(String oldFolder, String newFolder) {
		// Moves all rows of oldFolder in one statement; rows already in newFolder stay there, so
		// the two groups merge.
		String sql = "update tb_album_info set folder_name=? where folder_name=?";

		db.execSQL(sql, new Object[] { newFolder, oldFolder });
	}
}
