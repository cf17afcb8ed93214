/*
 * Manages user folder names in tb_music_folder and can delete a folder's album rows from
 * tb_album_info. Two reserved names are kept out of both listing queries. updateFolder removes
 * every row with the old name and inserts one new row, so a renamed folder is stored as a new row.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderAction {
	/**
	 * Reserved folder names; queryAllFolders and queryLastTwoFolders skip rows with either name.
	 */
	public static final String FavoriteFolder = "@Favorite5_@_2_@_0Default";
	public static final String TuneInStationFolder = "@TuneInStation5_@_2_@_0Default";
	SQLiteDatabase db;

	public MusicFolderAction() {
		this.db = WAApplication.me.database;
	}

	/**
	 * No duplicate check here, so calling it twice stores the name twice; hasFolder can be checked
	 * first.
	 */
	public void addFolder(String folderName) {
		String sql = "insert into tb_music_folder(folder_name)values(?)";
		this.db.execSQL(sql, new Object[] { folderName });
	}

	public void removeFolder(String folderName) {
		String sql = "delete from tb_music_folder where folder_name=?";
		this.db.execSQL(sql, new Object[] { folderName });
	}
	
	/**
	 * Removes only album rows; the folder's own row in tb_music_folder stays until removeFolder
	 * runs.
	 */
	public void removeFloderAlbums(String folderName) {
		String sqlAlbums = "delete from tb_album_info where folder_name=?";
		this.db.execSQL(sqlAlbums, new Object[] { folderName });
	}

	/**
	 * Album rows in tb_album_info keep the old folder_name, since only the folder table is
	 * changed.
	 */
	public void updateFolder(String oldFolderName, String newFolderName) {
		removeFolder(oldFolderName);
		addFolder(newFolderName);
	}

	public boolean hasFolder(String folderName) {
		boolean has = false;

		String sql = "select id from tb_music_folder where folder_name=?";
		Cursor c = this.db.rawQuery(sql, new String[] { folderName });
		if (c.getCount() != 0) {
			has = true;
		}
		c.close();
		return has;
	}

	public List<String> queryAllFolders() {
		List<String> folderNamesList = new ArrayList<String>();
		// Lists all non-reserved folders in descending id order; returns an empty list when there
		// are none.
		String sql = "select folder_name from tb_music_folder where folder_name!=? and folder_name!=? order by id desc ";
		Cursor c = this.db.rawQuery(sql, new String[] { FavoriteFolder, TuneInStationFolder });
		while (c.moveToNext()) {
			String folderName = c.getString(c.getColumnIndex("folder_name"));
			folderNamesList.add(folderName);
		}
		c.close();
		return folderNamesList;
	}

	public List<String> queryLastTwoFolders() {
		List<String> folderNamesList = new ArrayList<String>();
		// Same filter and order as queryAllFolders but capped at two rows, so zero or one row
		// comes back when fewer folders exist.
		String sql = "select folder_name  from tb_music_folder where folder_name!=? and folder_name!=? order by id desc limit 2";
		Cursor c = this.db.rawQuery(sql, new String[] { FavoriteFolder, TuneInStationFolder });
		while (c.moveToNext()) {
			String folderName = c.getString(c.getColumnIndex("folder_name"));
			folderNamesList.add(folderName);
		}
		c.close();
		return folderNamesList;
	}

	/**
	 * Returns how many folder rows carry this name (0 when none), not how many albums it holds;
	 * moveToFirst does not affect getCount.
	 */
	public int queryFolderSize(String folderName) {
		String sql = "select id from tb_music_folder where folder_name=? ";
		Cursor c = this.db.rawQuery(sql, new String[] { folderName });
		c.moveToFirst();
		int size = c.getCount();
		c.close();
		return  size;
	}
}
