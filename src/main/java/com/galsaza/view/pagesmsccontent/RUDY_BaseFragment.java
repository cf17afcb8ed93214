package com.galsaza.view.pagesmsccontent;

/**
 * Common base of the content fragments: gives them the pull-to-refresh box of FragTabPTRBase
 * (initPTRBox, vptrBox, vptrList, vptrGrid, loadmoreCompleted, hideDialogDelayed).
 */
public class RUDY_BaseFragment extends FragTabPTRBase {

	/**
	 * IInitView hook for subclasses that have nothing to set up.
	 */
	public void initUtils() {
	}
}
