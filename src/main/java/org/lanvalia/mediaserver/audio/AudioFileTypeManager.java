/*
 * Maps audio file names to MIME strings and decides whether a lowercase suffix names a supported
 * audio format, both by substring matching against the same set of lowercase format names.
 * AudioScanTask passes each file's dotted suffix to isSupportedMimeType to filter scan results,
 * and AudioUpdater stores getMIMEType's result as the MIME type of each MediaStore row it inserts.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;

public class AudioFileTypeManager {

    static final String AAC = "aac";
    static final String ACC = "acc";
    static final String APE = "ape";
    static final String FLAC = "flac";
    static final String M4A = "m4a";

    static final String MP3 = "mp3";
    static final String MP4 = "mp4";
    static final String MPEG = "mpeg";
    static final String OGG = "ogg";
    static final String WAV = "wav";
    static final String MONKEYS = "monkeys";
    static final String WMA = "wma";


    /**
     * Matches with contains rather than equality, so any input holding one of the names anywhere
     * passes: ".mp3" and "audio/mpeg" both return true, while null or ".txt" return false.
     */
    public static boolean isSupportedMimeType(String subType) {
        boolean isSupported = false;
        if (subType != null) {
            subType = subType.toLowerCase();
            if (subType.contains(AAC)
                    || subType.contains(M4A)
                    || subType.contains(MP3)
                    || subType.contains(FLAC)
                    || subType.contains(APE)
                    || subType.contains(WMA)
                    || subType.contains(MPEG)
                    || subType.contains(MP4)
                    || subType.contains(OGG)
                    || subType.contains(WAV)
                    || subType.contains(MONKEYS)) {
                // SUPPORTED audio MIME type
                isSupported = true;
            }
        }
        return isSupported;
    }


    public static String getMIMEType(File file) {
        String mimeType = "audio/";
        String type = "*";
        final String path = file.getAbsolutePath();
        final int lastDot = path.lastIndexOf(".");
        if (lastDot == -1) {
            // NO type
        } else {
            // The suffix keeps its dot and is cut from the whole absolute path. The first name it
            // contains, in the order tested below, replaces it, so "/music/Song.MP3" becomes
            // "audio/mp3".
            type = path.substring(lastDot);
            type = type.toLowerCase();
            if (type.contains(MP3)) {
                type = MP3;
            } else if (type.contains(ACC)) {
                type = ACC;
            } else if (type.contains(AAC)) {
                type = AAC;
            } else if (type.contains(OGG)) {
                type = OGG;
            } else if (type.contains(M4A)) {
                type = M4A;
            } else if (type.contains(FLAC)) {
                type = FLAC;
            } else if (type.contains(APE)) {
                type = APE;
            } else if (type.contains(WMA)) {
                type = WMA;
            } else if (type.contains(MPEG)) {
                type = MPEG;
            } else if (type.contains(MP4)) {
                type = MP4;
            } else if (type.contains(WAV)) {
                type = WAV;
            } else if (type.contains(MONKEYS)) {
                type = MONKEYS;
            } else {
                // NO type
            }
        }
        mimeType += type;
        return mimeType;
    }

}
