/*
 * Keeps a play history in the tb_last_played table of the application's shared SQLite database.
 * addAlbumInfoPlayed inserts a row the first time a title and artist pair is seen and otherwise
 * refreshes that row's first_played_time, so queryAlbumInfos lists the most recently played items
 * first. For rows whose source type is an external local queue, the stored play and cover URIs are
 * passed through MusicUpdateHelper.getLocalIPUrl with the phone's current IPv4 address when they
 * are read back.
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

public class LastPlayedAction {
	/**
	 * Database handle taken once at construction; every query and update in this class runs on it.
	 */
	SQLiteDatabase db;

	public LastPlayedAction() {
		this.db = WAApplication.me.database;
	}

	public List<AlbumInfo> queryAlbumInfos() {
		List<AlbumInfo> historyItemList = new ArrayList<AlbumInfo>();

		// Computed once per call, before the loop, and used only for rows whose source type is an
		// external local queue.
		String LocalIP = WifiIPUtil.makeIPV4IP(WAApplication.me);
		// Newest first, because both the insert and the update store System.currentTimeMillis() in
		// first_played_time.
		String sql = "select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type  from tb_last_played "
				+ " order by first_played_time desc";
		Cursor c = this.db.rawQuery(sql, null);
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

			// Both the play URI and the cover URI go through getLocalIPUrl with the same local
			// address; other source types are returned exactly as stored.
			if (IPlayQueueTypeImpl.isExtLocalQueue(albumInfo.sourceType)) {
				String uri = albumInfo.playUri;
				String albumUrl = albumInfo.albumArtURI;
				uri = MusicUpdateHelper.getLocalIPUrl(LocalIP, uri);
				albumUrl = MusicUpdateHelper.getLocalIPUrl(LocalIP, albumUrl);
				albumInfo.playUri = uri;
				albumInfo.albumArtURI = albumUrl;
			}
			historyItemList.add(albumInfo);
		}
		// With an empty table the loop never runs and an empty list is returned.
		c.close();
		return historyItemList;
	}

	/**
	 * Updates every row with this title and artist; a null title or artist matches no row, since
	 * SQL equality with NULL is never true.
	 */
	public void updateAlbumInfoPlayed(AlbumInfo albumInfo) {
		long newTime = System.currentTimeMillis();
		String sql = "update tb_last_played set first_played_time=?"
				+ " where title=? and artist=?";
		this.db.execSQL(sql, new Object[] { Long.valueOf(newTime),
				albumInfo.title, albumInfo.artist });
	}

	public void addAlbumInfoPlayed(AlbumInfo albumInfo) {
		long newTime = System.currentTimeMillis();
		// hasAlbumInfoPlayed returns false when title or artist is null, so each such call inserts
		// a new row.
		if (!hasAlbumInfoPlayed(albumInfo)) {
			String sql = "insert into tb_last_played(playuri, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) "
					+ "values(?,?,?,?,?,?,?,?,?,?) ";
			// folder_name is always stored as an empty string; the ten values bind in the order of
			// the column list.
			this.db.execSQL(sql, new Object[] { albumInfo.playUri,
					albumInfo.title, albumInfo.album, albumInfo.creator,
					albumInfo.artist, albumInfo.albumArtURI,
					Long.valueOf(albumInfo.duration), "",
					albumInfo.sourceType, Long.valueOf(newTime) });
		} else {
			updateAlbumInfoPlayed(albumInfo);
		}
	}

	public void removeAlbumInfoPlayed(AlbumInfo albumInfo) {
		// Deletes every row with this title and creator.
		String sql = "delete from tb_last_played where   title=? and creator=?";
		this.db.execSQL(sql, new Object[] { albumInfo.title, albumInfo.creator });
	}
	
	public boolean hasAlbumInfoPlayed(AlbumInfo albumInfo) {
		boolean has = false;
		if (albumInfo.title == null || albumInfo.artist == null) {
			return has;
		}
		String sql = "select id from tb_last_played where title=? and artist=?";
		Cursor c = this.db.rawQuery(sql, new String[] { albumInfo.title,
				albumInfo.artist });

		// Only the existence of a match is used, not how many rows matched.
		if (c.getCount() != 0) {
			has = true;
		}
		c.close();
		return has;
	}

	/**
	 * Fetches every id just to count them, so the result is the number of rows in the table.
	 */
	public int getAlbumInfoPlayedCount() {
		String sql = "select id from tb_last_played ";
		Cursor c = this.db.rawQuery(sql, new String[0]);

		int count = c.getCount();
		c.close();
		return  count;
	}

	public void clearPlayedHistory() {
		// The condition 1=1 holds for every row, so the whole history is cleared.
		String sql = "delete from tb_last_played where 1=1 ";
		this.db.execSQL(sql);
	}
}
