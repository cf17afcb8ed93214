/*
 * Serializable wrapper around a list of song-list category items; the list starts empty.
 */
package com.galsaza.model.TTPod.TTClassify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TTSongClassify implements Serializable {
	public List<TTSongClassifyItem> classifyItems = new ArrayList<TTSongClassifyItem>();
}
