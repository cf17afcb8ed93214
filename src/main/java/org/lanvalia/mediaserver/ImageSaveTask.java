/*
 * Copies images and reads album art for the media server, keeping copies in a MediaServerPics
 * folder under the directory that FileUtils.getSDDirt() returns. Every public method first calls
 * getFileRootDir, which recomputes the shared static FileRootDir and creates that folder, so any
 * path built afterwards depends on that call coming first. copyImage writes through plain file
 * streams, while copyImageByMedia registers the target path with MediaStore and writes through the
 * content resolver; both name the copy with getFileName. getImage decodes a stored copy by that
 * name, and getArtAlbum and getMusicBitmap decode album art straight from the media provider
 * without reading the folder.
 */
package org.lanvalia.mediaserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.MediaFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaveTask {
    /**
     * Set again by each getFileRootDir call and null until the first one, so any code reading it
     * must call getFileRootDir before it.
     */
    public static String FileRootDir;
    public static final String MediaServerPics = "MediaServerPics";

    /**
     * mkdir creates only the last path level, so the folder appears only when its parent already
     * exists; the path is returned either way.
     */
    public static String getFileRootDir() {
        FileRootDir = FileUtils.getSDDirt() + "/" + MediaServerPics;
        File f = new File(FileRootDir);
        if (!f.exists()) {
            f.mkdir();
        }

        return FileRootDir;
    }

    /**
     * Keeps the text after the last slash and appends ".jpeg" without removing any existing
     * extension, so "/sdcard/a/b.png" gives "b.png.jpeg"; with no slash, lastIndexOf gives -1, the
     * substring starts at 0 and the whole string is kept.
     */
    public static String getFileName(String fpath) {
        return fpath.substring(fpath.lastIndexOf("/") + 1) + ".jpeg";
    }

    public static void makeRootDir() {
        getFileRootDir();
        File f = new File(FileRootDir);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Returns null when the provider gives no descriptor or opening it throws, which covers the
     * FileNotFoundException raised when the audio has no art; a failed decode also yields null,
     * yet the log line is still written.
     */
    public static Bitmap getArtAlbum(Activity activity, long audioId) {
        Bitmap bm = null;
        // Called only for its side effect of setting FileRootDir and creating the folder; the
        // returned path is not used here.
        getFileRootDir();
        // Builds the album art URI of the audio file
        Uri uri = Uri.parse("content://media/external/audio/media/"
                + audioId + "/albumart");
        ParcelFileDescriptor pfd;
        try {
            pfd = activity.getContentResolver().openFileDescriptor(uri, "r");

            if (pfd == null) {
                return bm;
            }

            FileDescriptor fd = pfd.getFileDescriptor();
            bm = BitmapFactory.decodeFileDescriptor(fd);
            pfd.close();
            Log.e("imagecopy", "getArtAlbum:imageid:" + audioId);
        } catch (IOException e) {
            return bm;
        }

        return bm;
    }

    /**
     * With a negative albumid but a usable songid, art comes from the song's albumart path;
     * otherwise the album id is appended to the albumart base URI, so albumid 12 opens that URI
     * with "/12" added.
     */
    public static Bitmap getMusicBitmap(Context context, long songid, long albumid) {

        Bitmap bitmap = null;
        getFileRootDir();
        // 专辑id和歌曲id小于0说明没有专辑，返回null
        if (albumid < 0 && songid < 0) {
            return bitmap;
        }
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Bitmap bm = null;
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    return bitmap;
                }
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
            }

            // Any IOException from the opens skips this assignment and the method returns null, as
            // it does when the album branch gets no descriptor.
            bitmap = bm;
        } catch (IOException ex) {
        }
        return bitmap;
    }

    /**
     * Returns the stored name when the copy succeeds and null when any step throws; an existing
     * copy with the same name is overwritten, because FileOutputStream truncates the file it
     * opens.
     */
    public static String copyImage(String fileSourcePath) {
        getFileRootDir();
        String fpath = fileSourcePath;
        String fname = getFileName(fpath);

        makeRootDir();
        BufferedInputStream inBuf = null;
        BufferedOutputStream outBuf = null;
        try {
            inBuf = new BufferedInputStream(new FileInputStream(new File(fileSourcePath)));
            File of = new File(FileRootDir + "/" + fname);
            // A createNewFile failure is only printed; the FileOutputStream that follows creates
            // the file itself, or throws into the outer catch if it cannot.
            if (!of.exists()) {
                try {
                    of.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            outBuf = new BufferedOutputStream(new FileOutputStream(of));
            // The buffer is sized from available() plus 8 and filled by one read call, so exactly
            // the bytes that single read returns are written; for an empty source, read returns -1
            // and the copy is left empty.
            byte[] buffers = new byte[inBuf.available() + 8];

            int len = inBuf.read(buffers);
            if (len != -1) {
                outBuf.write(buffers, 0, len);
            }
            // On success the streams are closed here, so the closeQuietly calls in the catch
            // matter only when an exception skips these lines.
            outBuf.flush();
            inBuf.close();
            outBuf.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(inBuf);
            closeQuietly(outBuf);
            return null;
        }

        return fname;
    }

    /**
     * MediaFile is given the content resolver and the folder; an IOException from its mkdir is
     * printed and not rethrown.
     */
    public static void mkdirByMedia(Activity activity) {
        getFileRootDir();
        File fdir = new File(FileRootDir);
        MediaFile mediaFile = new MediaFile(activity.getContentResolver(), fdir);
        try {
            mediaFile.mkdir();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time and their MediaStore
     * inserts and deletes do not interleave. params[0] is the source path and params[1] a prefix,
     * so {"/x/pic.png", "42"} gives "42_pic.png.jpeg". Returns that name when the copy is written
     * and null otherwise; exceptions thrown outside the inner try, such as those from the folder
     * setup, reach the caller.
     */
    @SuppressLint("NewApi")
    public static synchronized String copyImageByMedia(String[] params) throws Exception {
        getFileRootDir();
        OutputStream outStream = null;

        File file = new File(FileRootDir);
        ContentResolver contentResolver = WAApplication.me.getApplicationContext().getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // When the folder is missing, a Files row is inserted with the folder path, and then an
        // Images row for temp.jpg inside it is inserted and deleted at once through the Uri that
        // the second insert returns.
        if (!file.exists()) {
            ContentValues values = new ContentValues();
            //文件保存的路径
            values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
            //向媒体库插入一条记录
            Uri uri = contentResolver.insert(filesUri, values);

            ContentValues temp_values = new ContentValues();
            //文件保存的路径
            temp_values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath() + "/" + "temp.jpg");
            //向媒体库插入一条记录
            uri = contentResolver.insert(imagesUri, temp_values);
            contentResolver.delete(uri, null, null);
        }

        String fpath = params[0];
        String fname = params[1] + "_" + getFileName(fpath);

        File file2 = new File(FileRootDir + "/" + fname);
        ContentResolver contentResolver2 = WAApplication.me.getApplicationContext().getContentResolver();
        Uri filesUri2 = MediaStore.Files.getContentUri("external");

        // An existing target makes the method return null without copying, so repeating a call
        // with the same source and prefix returns null once the first copy exists.
        if (!file2.exists()) {
            if (file2.isDirectory()) {
                return null;
            } else {
                //删除媒体库中同路径的旧记录
                contentResolver2.delete(filesUri2, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file2.getAbsolutePath()});

                ContentValues values2 = new ContentValues();
                //文件保存的路径
                values2.put(MediaStore.Files.FileColumns.DATA, file2.getAbsolutePath());
                //向媒体库插入一条记录
                Uri uri2 = contentResolver2.insert(filesUri2, values2);
                Log.e("imagecopy", "uri:" + uri2);
                // A null Uri from insert means no row was created, and control falls through to
                // the final return null.
                if (uri2 != null) {
                    try {
                        outStream = contentResolver2.openOutputStream(uri2);
                        Log.e("imagecopy", "outStream:" + outStream);
                        if (outStream != null) {
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(new File(params[0]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fis != null) {
                                Log.e("imagecopy", "outStream:fis:" + fis);
                                BufferedInputStream inBuf = new BufferedInputStream(fis);
                                // Bytes go to file2 through outStream.
                                BufferedOutputStream outBuf = new BufferedOutputStream(outStream);
                                // As in copyImage, one read into a buffer of available() plus 8
                                // bytes supplies everything that is written.
                                byte[] buffers = new byte[inBuf.available() + 8];

                                Log.e("imagecopy", "outStream:size:" + buffers.length);
                                int len = inBuf.read(buffers);
                                if (len != -1) {
                                    outBuf.write(buffers, 0, len);
                                }
                                outBuf.flush();
                                inBuf.close();
                                outBuf.close();
                                outStream.close();
                                fis.close();
                                Log.e("imagecopy", "image copy ok:fname-->" + fname);
                                return fname;
                            }

                            // The source could not be read, so null is returned.
                            outStream.close();
                        }

                    } catch (Exception e1) {
                        // A failure after the insert is printed and the stream closed; the
                        // inserted row stays in MediaStore and null is returned.
                        e1.printStackTrace();
                        closeQuietly(outStream);
                    }
                }
            }
        }

        return null;
    }

    /**
     * fname is a name inside the folder as returned by the copy methods; null comes back when that
     * file is missing or BitmapFactory cannot decode it.
     */
    public static Bitmap getImage(String fname) {
        getFileRootDir();
        Bitmap bitmap = null;
        File f = new File(FileRootDir + "/" + fname);
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(fis);
                closeQuietly(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Accepts null and prints, rather than throws, an IOException from close, so catch blocks can
     * close whichever streams were actually opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
