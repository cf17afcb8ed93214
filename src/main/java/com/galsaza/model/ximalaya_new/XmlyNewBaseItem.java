package com.galsaza.model.ximalaya_new;

/**
 * Common type of the items that the new-API parsers return in one list.
 */
public class XmlyNewBaseItem {
}
