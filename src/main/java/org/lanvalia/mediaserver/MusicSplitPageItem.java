package org.lanvalia.mediaserver;

/**
 * One page request for the phone's music: classify 0 artist, 1 album, 2 title (searchKey is then
 * a list of ids). searchKey filters only when shouldExecuteSearchKey is set.
 */
public class MusicSplitPageItem {
	public boolean isPaged;
	public int pageSize;
	public int page;
	public int classify;
	public String searchKey = "";
	public boolean shouldExecuteSearchKey = false;

	public MusicSplitPageItem(boolean isPaged, int pageSize, int page, int classify) {
		this.isPaged = isPaged;
		this.pageSize = pageSize;
		this.page = page;
		this.classify = classify;
	}

	public MusicSplitPageItem(boolean isPaged, int pageSize, int page, int classify,
			String searchKey, boolean shouldExecuteSearchKey) {
		this(isPaged, pageSize, page, classify);
		this.searchKey = searchKey;
		this.shouldExecuteSearchKey = shouldExecuteSearchKey;
	}
}
