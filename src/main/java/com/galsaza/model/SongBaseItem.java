/*
 * Serializable basic song record: URL, singer, title and a duration kept as a string.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SongBaseItem implements Serializable {
	public String Url;
	public String SingerName;
	public String Title;	
	public String Duration;
}
