package com.galsaza.model.download;

/**
 * Common type of the entries the speaker's media manager lists: current download tasks and
 * finished songs, albums and artists.
 */
public class BaseDownloadTaskItemInfo {
}
