/*
 * Two callbacks for the Prev and Next actions of a wizard page.
 */
package com.galsaza.view.pagesmsccontent.easylink;

public interface IPrevOrNextListener
{
	public void onClickPrev();
	public void onClickNext();
}
