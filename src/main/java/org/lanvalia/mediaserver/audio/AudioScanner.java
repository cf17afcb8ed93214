/*
 * Starts a background audio scan and, when it finishes, brings the MediaStore external audio table
 * in line with the disk. Scanned files whose path has no row are inserted, then every listed row
 * whose file no longer exists is deleted, and only after that does the caller's listener get the
 * scan results. These callbacks run on the scan thread, not on the caller's thread.
 */
package org.lanvalia.mediaserver.audio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class AudioScanner {
    public static void scanAudios(final Context context, AudioScanCondition condition,
                                  final IAudioScanListener scanListener) {
        final File rootFile = Environment.getExternalStorageDirectory();
        // Without a condition, the scan starts at external storage with depth control on and
        // maxDepth 6.
        AudioScanCondition scanCondition = condition != null ? condition
                : new AudioScanCondition(rootFile, true, 6);
        final AudioScanTask scanTask = new AudioScanTask(
                scanCondition,
                new IAudioScanListener() {

                    // This is left empty, so the caller's listener gets no onScanStart from this
                    // path.
                    @Override
                    public void onScanStart() {
                    }

                    @Override
                    public void onScanning(File musicFile) {
                        if (scanListener != null) {
                            scanListener.onScanning(musicFile);
                        } else {
                            // NO external scanner
                        }
                    }

                    // A null context skips the sync and also the caller's onScanCompleted.
                    @Override
                    public void onScanCompleted(List<File> musicFiles) {
                        // compare musicFiles with MediaProvideContentDB
                        if (context != null) {
                            for (File file : musicFiles) {
                                int fileID = AudioUpdater
                                        .queryFileIDFromMediaDB(context, file);
                                if (fileID == -1) {
                                    // Not found
                                    // insert into media DB
                                    AudioUpdater.addFile2MediaDB(context, file);
                                } else {
                                    // already in media DB
                                }
                            }
                            final List<File> dbFilesList = AudioUpdater
                                    .queryFilesFromMediaDB(context);
                            // Passing true removes only rows whose file is missing on disk, so the
                            // rows just inserted above stay.
                            for (File dbFile : dbFilesList) {
                                AudioUpdater.deleteFileFromMediaDB(context,
                                        dbFile, true);
                            }
                            if (scanListener != null) {
                                scanListener.onScanCompleted(musicFiles);
                            } else {
                                // NO external scanner
                            }
                        } else {
                            // EXIT
                        }
                    }

                });
        scanTask.start();
    }
}
