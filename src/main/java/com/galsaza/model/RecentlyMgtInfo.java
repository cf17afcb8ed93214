package com.galsaza.model;

import java.io.Serializable;

import android.view.View;

/**
 * A row of the batch manager: the song and whether it is checked. The row view is not saved
 * with it.
 */
public class RecentlyMgtInfo implements Serializable {
	private AlbumInfo albumInfo;
	private boolean checked = false;
	private boolean visibleItem = false;
	private transient View itemView = null;

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean getVisibleItem() {
		return visibleItem;
	}

	public void setVisibleItem(boolean visibleItem) {
		this.visibleItem = visibleItem;
	}

	public View getItemView() {
		return itemView;
	}

	public void setItemView(View itemView) {
		this.itemView = itemView;
	}
}
