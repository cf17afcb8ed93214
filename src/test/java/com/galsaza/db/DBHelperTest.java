/*
 * Opens the app database through DBHelper.me and checks three things: its set of tables, a round
 * trip through tb_album_info, and schema version 8.
 */
package com.galsaza.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

	@Test
	public void opensSavedConfigWithEveryTable() {
		SQLiteDatabase db = DBHelper.me(RuntimeEnvironment.getApplication());
		// In LIKE, '_' matches any one character, so 'tb_%' keeps every name of tb plus at least
		// one more character; order by name fixes the expected order.
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name like 'tb_%' order by name", null);
		StringBuilder names = new StringBuilder();
		// Each name is followed by a space, which is why the expected text ends with one.
		while (c.moveToNext())
			names.append(c.getString(0)).append(' ');
		c.close();
		assertEquals("tb_album_info tb_alias_device tb_last_played tb_music_collection tb_music_folder tb_net_radio tb_pinyin tb_search_history ",
				names.toString());
		db.execSQL("insert into tb_album_info(title, folder_name) values('Song', 'Mine')");
		Cursor saved = db.rawQuery("select title from tb_album_info where folder_name = ?", new String[] { "Mine" });
		assertEquals(1, saved.getCount());
		saved.close();
		assertEquals(8, db.getVersion());
	}
}
