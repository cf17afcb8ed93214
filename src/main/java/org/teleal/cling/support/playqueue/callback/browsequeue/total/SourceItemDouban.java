package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/**
 * A Douban entry: the account queue (login state) or one channel of the total queue.
 */
public class SourceItemDouban extends SourceItemBase {

	/**
	 * SetQueueRecord action that adds a channel to the user's collection.
	 */
	private static final String CollectActionTrue = "collect_queue";

	/**
	 * Result of the last login: "0" or "" while pending, "1" logged in, 2..6 failure codes.
	 */
	public String MarkSearch = "";
	public String Login_username = "";
	public String Login_password = "";
	public String Icon = "";
	public String StationID = "";
	public String Group_name = "";

	public boolean isLoginOK() {
		return MarkSearch != null && MarkSearch.trim().equals("1");
	}

	public static String getCollectActionTrue() {
		return CollectActionTrue;
	}
}
