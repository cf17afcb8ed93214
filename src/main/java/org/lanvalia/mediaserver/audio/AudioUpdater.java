/*
 * Static helpers over the MediaStore external audio table, keyed by a file's absolute path in the
 * DATA column. queryFileIDFromMediaDB and queryFilesFromMediaDB read rows, addFile2MediaDB inserts
 * one, and deleteFromMediaDB removes one after first looking up its _ID; deleteFileFromMediaDB
 * adds an on-disk existence check before deleting. AudioScanner pairs them: it looks up each
 * scanned path, inserts the misses, lists all rows, then deletes rows whose files are gone. The
 * public methods return -1, null or an empty list for a null context or file without touching the
 * database.
 */
package org.lanvalia.mediaserver.audio;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioUpdater {
    /**
     * DBG gates the insert and delete debug logs only; the Log.e calls and the other Log.d calls
     * run regardless.
     */
    final static boolean DBG = true;
    final static String TAG = "AudioUpdater";

    /**
     * This value is written as both the artist and the album of inserted rows.
     */
    final static String Unknown = "";

    @SuppressLint("NewApi")
    public static Uri addFile2MediaDB(Context context, File file) {
        Uri uri = null;
        if (file == null || context == null) {
            // EXIT
        } else {
            Resources r = context.getResources();
            ContentValues values = new ContentValues();
            String title = file.getName();
            // DATE_ADDED is the current time and DATE_MODIFIED is the file's modification time.
            // Both are divided down to whole seconds and cast to int, so 5500 ms becomes 5.
            long dateTaken = System.currentTimeMillis();
            long dateModify = file.lastModified();

            values.put(MediaStore.Audio.Media.IS_MUSIC, "1");
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (dateTaken / 1000));
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, (int) (dateModify / 1000));
            // The MIME type comes from the file-name suffix, for example "audio/mp3".
            values.put(MediaStore.Audio.Media.MIME_TYPE, AudioFileTypeManager.getMIMEType(file));
            values.put(MediaStore.Audio.Media.ARTIST, Unknown);
            values.put(MediaStore.Audio.Media.ALBUM, Unknown);
            if (DBG)
                Log.d(TAG,
                        "RecorderMediaManager::addToMediaDB:: Inserting audio record: "
                                + values.toString());
            ContentResolver resolver = context.getContentResolver();
            Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Log.e(TAG,
                    "RecorderMediaManager::addToMediaDB::ContentURI: " + base);
            // insert returns the new row's content URI, or null when the provider refuses the row.
            uri = resolver.insert(base, values);
            // On failure the files-table row with this path is removed and the audio row is
            // inserted again with the same values.
            if (uri == null) {
                Log.e(TAG,
                        "RecorderMediaManager::addToMediaDB:: resolver.insert failure");
                // Remove any stale files entry for this path and insert it again
                String where = MediaStore.Files.FileColumns.DATA + "=?";
                String[] params = {file.getAbsolutePath()};
                Uri filesUri = MediaStore.Files.getContentUri("external");
                resolver.delete(filesUri, where, params);
                ContentValues mediaValues = new ContentValues();
                mediaValues.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                // putAll copies values after DATA, so the second insert carries the same columns
                // as the first, DATA included. If it also fails, the method returns null.
                mediaValues.putAll(values);
                uri = resolver.insert(base, mediaValues);
            }
        }
        return uri;
    }


    public static int deleteFromMediaDB(Context context, File file) {
        int result = -1;
        if (file == null || context == null) {
            // EXIT
        } else {
            if (DBG)
                Log.d(TAG,
                        "RecorderMediaManager::deleteFromMediaDB:: deleteFromMediaDB audio record: ");

            ContentResolver resolver = context.getContentResolver();
            Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The row is found by exact path. A result of -1 means no row, and the method then
            // returns -1 without deleting.
            int id = queryFileIDFromMediaDB(context, file);
            if (id != -1) {
                Uri deleteUri = Uri.parse(base.toString() + "/" + id);
                // This returns the provider's count of deleted rows.
                result = resolver.delete(deleteUri, null, null);
                Log.d(TAG,
                        "RecorderMediaManager::deleteFromMediaDB::result=" + result);
            } else {
                // NO this file in database
            }
        }
        return result;
    }

    public static int queryFileIDFromMediaDB(Context context, File file) {
        int fileID = -1;
        if (file == null || context == null) {
            // EXIT
        } else {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The selection binds the absolute path as an argument, so only rows with exactly that
            // DATA value match. When several match, the first row's _ID is returned.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{file.getAbsolutePath()}, null);
            Log.e(TAG,
                    "RecorderMediaManager::queryFileIDFromMediaDB::COUNT="
                            + cursor.getCount() + "  ,"
                            + file.getAbsolutePath());
            // moveToFirst is false for an empty cursor, which leaves fileID at -1.
            boolean isFirst = cursor.moveToFirst();
            if (isFirst) {
                fileID = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID));
                Log.e(TAG,
                        "RecorderMediaManager::queryFileIDFromMediaDB::FileID="
                                + fileID + "  ," + file.getAbsolutePath());
            } else {
                // not found
            }
            cursor.close();
        }
        return fileID;
    }

    public static int deleteFileFromMediaDB(Context context, File file,
                                            boolean justDeleteNotExitsFile) {
        int result = -1;
        if ((file == null) || (context == null)) {
            // EXIT
        } else {
            // With the flag set, a file still present on disk keeps its row and -1 is returned.
            // With the flag clear, the row is deleted regardless.
            if (justDeleteNotExitsFile) {
                if (!file.exists()) {
                    // ONLY delete file NOT exits
                    result = deleteFromMediaDB(context, file);
                } else {
                    // EXIST
                }
            } else {
                // DELETE without check
                result = deleteFromMediaDB(context, file);
            }
        }
        return result;
    }

    public static List<File> queryFilesFromMediaDB(Context context) {
        List<File> musicFilesList = new ArrayList<File>();
        if (context == null) {
            // EXIT
        } else {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Only DATA is projected, with no selection or sort, so every row of the external
            // audio table becomes a File in the order the provider returns them.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null,
                    null);
            // A null cursor yields an empty list.
            if (cursor == null) {
                // NO db
            } else {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(filePath);
                    musicFilesList.add(file);
                    Log.e(TAG,
                            "RecorderMediaManager::queryFileIDFromMediaDB::filePath="
                                    + file.getAbsolutePath());

                }
                cursor.close();
            }
        }
        return musicFilesList;
    }

    /**
     * Inserts a smaller row than addFile2MediaDB: title, DATE_ADDED as a long of seconds, MIME
     * type and path, with no IS_MUSIC, DATE_MODIFIED, artist or album.
     */
    @SuppressLint("NewApi")
    private Uri addFile2MediaDBSupport4_3(Context context, File file) {
        Uri newUri = null;
        ContentValues values = new ContentValues(4);
        String title = file.getName();
        String path = file.getAbsolutePath();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATE_ADDED,
                System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.MIME_TYPE,
                AudioFileTypeManager.getMIMEType(file));
        values.put(MediaStore.Audio.Media.DATA, path);
        Uri uri = context.getContentResolver().insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Log.i(TAG, "=refresh scan new file inserted audio uri=" + uri);
        if (uri != null) {
            newUri = uri;
        } else {
            // Insert failed: drop the existing files entry for this path and insert again
            Uri uri2 = null;
            Uri filesUri = MediaStore.Files.getContentUri("external");
            String[] projection = {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.TITLE};
            String where = MediaStore.Files.FileColumns.DATA + " = ?";
            String[] params = {path};
            // The fallback looks up the files-table row with this exact path. Only when exactly
            // one row matches is it deleted by _ID and the insert repeated; zero or several
            // matches leave newUri null.
            Cursor c = context.getContentResolver().query(filesUri,
                    projection, where, params, null);
            if (c.getCount() == 1) {
                c.moveToFirst();
                long rowId = c.getLong(c
                        .getColumnIndex(MediaStore.Files.FileColumns._ID));
                String title2 = c
                        .getString(c
                                .getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                c.close();
                // Builds the row URI from the _ID in the external files volume.
                uri2 = MediaStore.Files.getContentUri("external", rowId);
                Log.i(TAG, "=refresh scan force audio uri2=" + uri2);
                if (uri2 != null) {
                    context.getContentResolver().delete(uri2, null, null);
                    newUri = context.getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }
        return newUri;
    }

}
