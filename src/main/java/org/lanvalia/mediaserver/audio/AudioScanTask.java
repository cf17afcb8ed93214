/*
 * Runs one recursive audio-file scan on its own thread and reports the collected files to a
 * listener. The constructor clones the scan condition and fires onScanStart on the calling thread.
 * run then claims the class-wide g_bRunning flag, walks the tree from the root, hands the list to
 * onScanCompleted and releases the flag. Only one task scans at a time across all instances: a
 * task started while another runs returns without scanning or calling onScanCompleted.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.LinkedList;

public class AudioScanTask extends Thread {

    //////////////////// STATIC
    public static boolean g_bRunning = false;
    //////////////////// INSTANCE

    private LinkedList<File> scanResults;
    private AudioScanCondition scanCondition;
    private IAudioScanListener scanListener;

    public AudioScanTask(AudioScanCondition scanCondition, IAudioScanListener scanListener) {
        super();
        if (scanCondition == null) {
            // Force Exit
            throw new IllegalArgumentException(" AudioScanCondition is null");
        } else {
            try {
                // If cloning throws, the field stays null and the check below turns that into
                // IllegalArgumentException.
                this.scanCondition = (AudioScanCondition) scanCondition.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (this.scanCondition == null) {
                throw new IllegalArgumentException(" AudioScanCondition can not be cloned");
            }
        }
        scanResults = new LinkedList<File>();
        this.scanListener = scanListener;
        if (this.scanListener != null) {
            // This is called here, on the constructing thread before start, not from run.
            this.scanListener.onScanStart();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        super.run();
        if (!tryStartScan()) {
            // ALREADY started AudioScantask
        } else {
            // SHOULD start scan audio files
            try {
                final File rootFile = scanCondition.getRootFile();
                final boolean controlDepth = scanCondition.isControlDepth();
                final int maxDepth = scanCondition.getMaxDepth();
                scanFiles(rootFile, controlDepth, maxDepth);
                if (scanListener != null) {
                    scanListener.onScanCompleted(scanResults);
                } else {
                    // NO scanListener
                }
            } finally {
                // START scan audio files end
                synchronized (AudioScanTask.class) {
                    // The flag is reset in finally so that a scan that throws still frees it for
                    // later tasks. Both this block and tryStartScan lock AudioScanTask.class.
                    g_bRunning = false;
                }
            }
        }
    }

    /**
     * The check and the set happen under the class lock, so two tasks starting together cannot
     * both see false.
     */
    private static synchronized boolean tryStartScan() {
        if (g_bRunning) {
            return false;
        }
        g_bRunning = true;
        return true;
    }

    /**
     * Recursively collects audio files below the given path, skipping hidden directories.
     */
    private void scanFiles(File filePath, boolean controlDepth, int maxDepth) {
        if (filePath == null) {
            // FILE is null
            // ERROR file
        } else {
            // FILE is NOT null
            if (filePath.isDirectory()) {
                // Directory
                String[] pathParts = filePath.getAbsolutePath().split("/");
                // Any path segment starting with a dot, at any level of the absolute path, makes
                // the directory and its whole subtree skipped. Files are not tested this way.
                boolean isHideDirs = false;
                for (String dir : pathParts) {
                    if (dir.startsWith(".")) {
                        isHideDirs = true;
                        break;
                    }
                }
                if (isHideDirs) {
                    // HIDE directory
                } else {
                    // Directory is GOOD
                    if (controlDepth) {
                        // Depth is the segment count of the absolute path, with the leading empty
                        // segment included: "/storage/emulated/0" splits to 4 parts. With maxDepth
                        // 6, "/storage/emulated/0/Music/A" (6 parts) is listed but its
                        // subdirectories (7 parts) are not. Files directly inside it are still
                        // checked, because files skip this test.
                        if (pathParts.length > maxDepth) {
                            // MAX depth
                        } else {
                            // Accepted Depth
                            File[] filePathSub = filePath.listFiles();
                            // listFiles returns null on an I/O error, and such directories are
                            // skipped.
                            if (filePathSub != null) {
                                for (File fileSub : filePathSub) {
                                    scanFiles(fileSub, controlDepth, maxDepth);
                                }
                            }
                        }
                    } else {
                        // NO depth control
                        File[] filePathSub = filePath.listFiles();
                        if (filePathSub != null) {
                            for (File fileSub : filePathSub) {
                                scanFiles(fileSub, controlDepth, maxDepth);
                            }
                        }
                    }
                }
            } else {
                // Audio File
                String path = filePath.getAbsolutePath();
                final int lastDot = path.lastIndexOf(".");
                if (lastDot == -1) {
                    // NO type
                } else {
                    // The suffix runs from the last dot of the whole absolute path and is tested
                    // by substring, so "Track.FLAC" is kept.
                    path = path.substring(lastDot);
                    path = path.toLowerCase();
                    if (AudioFileTypeManager.isSupportedMimeType(path)) {
                        scanResults.add(filePath);
                    } else {
                        // NO Music
                    }
                }
            }
        }
    }
}
