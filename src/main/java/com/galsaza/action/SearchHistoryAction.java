/*
 * Keeps search history in tb_search_history, one row per key and search type. addHistoryItem
 * inserts a new key or, when that key already exists for the type, overwrites its search_date;
 * queryAllHistory lists one type newest first. Dates come from the caller's item, not from the
 * clock.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAction {
	SQLiteDatabase db;

	public SearchHistoryAction() {
		this.db = WAApplication.me.database;
	}

	/**
	 * Returns only rows of the given type, sorted by search_date descending; the list is empty
	 * when there are none.
	 */
	public List<SearchHistoryItem> queryAllHistory(String seachType) {
		List<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();
		String sql = "select search_key,search_date ,search_type from tb_search_history "
				+ "where search_type=?"
				+ " order by search_date desc";
		Cursor c = this.db.rawQuery(sql, new String[] {seachType});
		while (c.moveToNext()) {
			SearchHistoryItem item = new SearchHistoryItem();
			item.searchKey = c.getString(c.getColumnIndex("search_key"));
			item.searchDate = c.getLong(c.getColumnIndex("search_date"));
			item.searchType = c.getString(c.getColumnIndex("search_type"));
			historyItems.add(item);
		}
		c.close();
		return historyItems;
	}

	/**
	 * A match needs both the key and the type to be equal, so the same key under another type
	 * counts as a separate entry.
	 */
	public boolean hasHistoryItem(SearchHistoryItem item) {
		boolean has = false;
		String sql = "select id from tb_search_history where search_key=?"
				+ " and search_type=?";
		Cursor c = this.db.rawQuery(sql, new String[] { item.searchKey,
				item.searchType });

		if (c.getCount() != 0) {
			has = true;
		}
		c.close();
		return has;
	}

	public void addHistoryItem(SearchHistoryItem item) {
		// The existence check and the insert or update are separate statements.
		if (!hasHistoryItem(item)) {
			String sql = "insert into tb_search_history(search_key,search_date,search_type)values(?,?,?)";
			this.db.execSQL(sql, new Object[] { item.searchKey,
					Long.valueOf(item.searchDate), item.searchType });
		} else {
			updateHistoryItem(item);
		}
	}

	public void removeHistoryItem(SearchHistoryItem item) {
		String sql = "delete from tb_search_history where search_key=?"
				+ " and search_type=?";
		this.db.execSQL(sql, new Object[] { item.searchKey,
				item.searchType });
	}

	/**
	 * Updates only the date; the key and type identify the row.
	 */
	public void updateHistoryItem(SearchHistoryItem item) {
		String sql = "update tb_search_history set "
				+ " search_date=? where search_key=?"
				+ " and search_type=?";
		this.db.execSQL(sql, new Object[] { Long.valueOf(item.searchDate),
				item.searchKey, item.searchType });
	}

	/**
	 * Clears only the given type; history of other types stays.
	 */
	public void clearHistory(String searchType) {
		String sql = "delete from tb_search_history where search_type=?";
		this.db.execSQL(sql, new Object[] {searchType});
	}
}
