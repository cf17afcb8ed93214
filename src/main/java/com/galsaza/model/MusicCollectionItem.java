/*
 * A serializable record of an id, a URL and a title, all public and unset until assigned; toString
 * prints all three.
 */
package com.galsaza.model;

import java.io.Serializable;

public class MusicCollectionItem implements Serializable{
	public int Id;
	public String Url;
	public String Title;
	@Override
	public String toString() {
		return "MusicCollectionItem [Id=" + Id + ", Url=" + Url + ", Title="
				+ Title + "]";
	}
}
