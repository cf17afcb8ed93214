package com.galsaza.action.doubanradio.model;

/**
 * Holds a user's profile as text fields, including ids, name, avatar, location and description,
 * each starting empty.
 */
public class DoubanUserMe {

	public String id = "";
	public  String uid = "";
	public String name = "";
	public String avatar = "";
	public String alt = "";
	public String relation = "";
	public String created = "";
	public  String  loc_id = "";
	public String loc_name  = "";
	public  String desc = "";
}
