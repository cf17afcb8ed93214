/*
 * Abstract callback that hands a list of items to onSuccess, or a Throwable to onFailure.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

abstract public class IXmlyNewCallback 
{
    abstract public void onSuccess(List<XmlyNewBaseItem> arrData);
    abstract public void onFailure(Throwable error);
}
