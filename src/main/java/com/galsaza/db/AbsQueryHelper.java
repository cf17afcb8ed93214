/*
 * Implements the write methods and hasItem of ISQLQueryListener by running the given SQL and
 * arguments on the shared database at WAApplication.me.database. Subclasses supply query and
 * queryAll.
 */
package com.galsaza.db;

import android.database.Cursor;

import com.galsaza.app.WAApplication;

public abstract class AbsQueryHelper <T> implements ISQLQueryListener<T> {
	@Override
	public void insert(String sql, String[] args) {
		WAApplication.me.database.execSQL(sql, args);
	}
	
	@Override
	public void update(String sql, String[] args) {
		WAApplication.me.database.execSQL(sql, args);
	}
	
	@Override
	public void remove(String sql, String[] args) {
		WAApplication.me.database.execSQL(sql, args);
	}
	
	/**
	 * 
	 * @param sql
	 * @param args
	 * @return false表示不存在
	 */
	@Override
	public boolean hasItem(String sql,String[] args){
		// Starts true, so any exception, logged below, reports the item as present; only a
		// successful query with zero rows returns false.
		boolean ret = true;
		try {
			Cursor cs = WAApplication.me.database.rawQuery(sql, args);
			cs.moveToNext();
			if (cs.getCount()==0) {
				ret = false;
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = true;
		}
		return ret;
	}
}
