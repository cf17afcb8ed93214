package host;

/*
 * Stand-in for the phone's media provider (authority "media", part of the phone, not the app).
 * One SQLite table holds the rows of content://media/external/{audio/media,images/media,file}; a
 * row's media_type tells audio (2) from images (1). It answers the MediaStore queries, inserts,
 * updates and deletes that the app makes, and audio/albums/N with the album's album_art.
 * songs() puts a few small audio files under external storage Music/ and lists them, as the
 * phone's own media scanner would.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;

import online.OnlineStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class PhoneMedia extends ContentProvider {

	private static final int IMAGE = 1, AUDIO = 2;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
				+ " title_key TEXT, artist TEXT, album TEXT, album_id INTEGER, album_art TEXT, mime_type TEXT, _size INTEGER,"
				+ " duration INTEGER, track INTEGER, date_added INTEGER, date_modified INTEGER, is_music INTEGER, media_type INTEGER)");
		return true;
	}

	/** The rows that the uri names: its media type, and its row id when it ends in one. */
	private static String where(Uri uri, String selection) {
		List<String> p = uri.getPathSegments();
		String w = p.contains("audio") ? "media_type=" + AUDIO : p.contains("images") ? "media_type=" + IMAGE : "1";
		if (p.get(p.size() - 1).matches("\\d+"))
			w += " AND _id=?";
		return selection == null || selection.isEmpty() ? w : w + " AND (" + selection + ")";
	}

	/** The row id that the uri ends in, if any, before the selection's own arguments. */
	private static String[] args(Uri uri, String[] args) {
		String last = uri.getLastPathSegment();
		if (!last.matches("\\d+"))
			return args;
		String[] a = new String[1 + (args == null ? 0 : args.length)];
		a[0] = last;
		if (args != null)
			System.arraycopy(args, 0, a, 1, args.length);
		return a;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<String> p = uri.getPathSegments();
		if (p.contains("albums"))
			return db.query("files", projection, "album_id=?", new String[] { p.get(p.size() - 1) }, null, null, null, "1");
		return db.query("files", projection, where(uri, selection), args(uri, args), null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		List<String> p = uri.getPathSegments();
		if (!v.containsKey("media_type"))
			v.put("media_type", p.contains("audio") ? AUDIO : p.contains("images") ? IMAGE : 0);
		if (v.getAsString("title") != null && !v.containsKey("title_key"))
			v.put("title_key", v.getAsString("title").toLowerCase());
		String album = v.getAsString("album");
		if (album != null && !v.containsKey("album_id")) {
			long id = DatabaseUtils.longForQuery(db, "SELECT COALESCE((SELECT album_id FROM files WHERE album=? LIMIT 1),"
					+ " (SELECT COALESCE(MAX(album_id), 0) + 1 FROM files))", new String[] { album });
			v.put("album_id", id);
		}
		return ContentUris.withAppendedId(uri, db.insert("files", null, v));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("files", where(uri, selection), args(uri, args));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("files", values, where(uri, selection), args(uri, args));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Title, artist, album and tone of each song that the phone holds. */
	private static final String[][] SONGS = { { "Morning Light", "Anna Field", "Sunrise", "440" },
			{ "River Song", "Anna Field", "Sunrise", "523" }, { "City Nights", "The Lanterns", "Streets", "659" } };

	/** Writes the songs under Music/ (thirty seconds of a tone each, WAV) and lists them. */
	public void songs() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		for (int i = 0; i < SONGS.length; i++) {
			File f = new File(dir, SONGS[i][0].replace(' ', '_') + ".wav");
			Files.write(f.toPath(), OnlineStandIn.wav(Integer.parseInt(SONGS[i][3]), 30));
			ContentValues v = new ContentValues();
			v.put("_data", f.getAbsolutePath());
			v.put("_display_name", f.getName());
			v.put("title", SONGS[i][0]);
			v.put("artist", SONGS[i][1]);
			v.put("album", SONGS[i][2]);
			v.put("mime_type", "audio/x-wav");
			v.put("_size", f.length());
			v.put("duration", 30000);
			v.put("track", i + 1);
			v.put("is_music", 1);
			v.put("date_added", f.lastModified() / 1000);
			v.put("date_modified", f.lastModified() / 1000);
			insert(Uri.parse("content://media/external/audio/media"), v);
		}
	}
}
