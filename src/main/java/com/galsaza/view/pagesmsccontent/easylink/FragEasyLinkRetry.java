/*
 * Retry page that reuses the failed page's layout and buttons unchanged.
 */
package com.galsaza.view.pagesmsccontent.easylink;

public class FragEasyLinkRetry extends FragEasyLinkFailed {
	
}
