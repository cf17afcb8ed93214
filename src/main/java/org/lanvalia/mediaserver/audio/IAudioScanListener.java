/*
 * Receives the start of an audio scan, single files during it, and a final list of files.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.List;

public interface IAudioScanListener {
	public void onScanStart();

	public void onScanning(File musicFile);

	public void onScanCompleted(List<File> musicFiles);
}
