package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/**
 * A Pandora entry: the account queue (login state) or one station of the total queue.
 */
public class SourceItemPandora extends SourceItemBase {

	/**
	 * Result of the last login: "0" or "" while pending, "1" logged in, other values are error
	 * codes.
	 */
	public String MarkSearch = "";
	public String Login_username = "";
	public String Login_password = "";
	/**
	 * "host:port", or "" without a proxy.
	 */
	public String Http_proxy = "";

	public boolean isLoginOK() {
		return MarkSearch != null && MarkSearch.trim().equals("1");
	}
}
