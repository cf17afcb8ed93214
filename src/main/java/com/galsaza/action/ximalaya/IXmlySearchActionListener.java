/*
 * Generic callback for a search that delivers either an XmlySearchPageResults page of T or a
 * failure.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya.XmlySearchPageResults;

public interface IXmlySearchActionListener<T> {
    public void onSuccess(XmlySearchPageResults<T> res);

    public void onFailure(Throwable error);
}
