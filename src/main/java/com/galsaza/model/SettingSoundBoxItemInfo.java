/*
 * Serializable pair of int ids, one for an icon and one for a name, both set by the constructor.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SettingSoundBoxItemInfo implements Serializable {
	public int icon_Id = 0;
	public int name_Id = 0;
	
	public SettingSoundBoxItemInfo(int img_Id,int str_Id){
		icon_Id = img_Id;
		name_Id = str_Id;
	}
}
