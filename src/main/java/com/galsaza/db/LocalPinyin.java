/*
 * Caches hanzi-to-pinyin pairs in tb_pinyin through the shared database at
 * WAApplication.me.database, with paged bulk reads and single-key lookups.
 */
package com.galsaza.db;

import android.database.Cursor;

import com.galsaza.app.WAApplication;

import java.util.HashMap;
import java.util.Map;

public class LocalPinyin {

	public static Map<String,String> queryAllPinyin(int from,int size) {
		Map<String,String> map = new HashMap<String, String>();
		// Offset and count are bound as strings: from 20 and size 10 skip 20 rows and return the
		// next 10. With no order by, the rows come in whatever order SQLite yields.
		String sql = "select hanzi , pinyin from tb_pinyin limit ?,?";
		Cursor c = WAApplication.me.database.rawQuery(sql, new String[] {from+"",size+""});
		try {
			while (c.moveToNext()) {
				String hanzi = c.getString(c.getColumnIndex("hanzi"));
				String pinyin = c.getString(c.getColumnIndex("pinyin"));
				// A hanzi found in more than one row keeps the pinyin of the last row read.
				map.put(hanzi, pinyin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null) c.close();
		}
		return map;
	}
	
	public static void addPinyin(String hanzi,String pinyin){
		// The check keeps this path to one row per hanzi; an existing hanzi keeps its old pinyin.
		if (!hasPinyin(hanzi)) {
			String sql = "insert into tb_pinyin(hanzi,pinyin) values(?,?)";
			WAApplication.me.database.execSQL(sql, new Object[]{hanzi,pinyin});
		}
	}
	
	public static boolean hasPinyin(String hanzi){
		String sql = "select id from tb_pinyin where hanzi=?";
		Cursor c = WAApplication.me.database.rawQuery(sql, new String[] {hanzi});
		try {
			int count = c.getCount();
			if (count>0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}  finally{
			if(c != null) c.close();
		}
		// Reached only when getCount throws, and that case reports false.
		return false;
	}
	
	public static String queryPinyin(String hanzi){
		String sql = "select pinyin from tb_pinyin where hanzi=?";
		String pinyin = null;
		Cursor c = WAApplication.me.database.rawQuery(sql, new String[] {hanzi});
		try {
			while (c.moveToNext()) {
				// Loops over every match, so the last row's pinyin wins; null is returned when
				// nothing matches.
				pinyin = c.getString(c.getColumnIndex("pinyin"));
			}
		} catch (Exception e) {
		}  finally{
			if(c != null) c.close();
		}
		return pinyin;
	}

	
}
