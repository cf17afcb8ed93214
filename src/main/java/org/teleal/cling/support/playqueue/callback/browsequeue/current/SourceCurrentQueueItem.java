package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * A queue read back from the speaker: the list fields plus its tracks, never null.
 */
public class SourceCurrentQueueItem extends SourceItemBase {

	public List<AlbumInfo> tracksList = new ArrayList<AlbumInfo>();
}
