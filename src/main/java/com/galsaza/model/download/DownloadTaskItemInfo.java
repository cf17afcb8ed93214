package com.galsaza.model.download;

/**
 * A download task as read by DowloadXml2TaskItemInfo (one Task element): the same fields as a
 * current task.
 */
public class DownloadTaskItemInfo extends CurrDownloadTaskItemInfo {
}
