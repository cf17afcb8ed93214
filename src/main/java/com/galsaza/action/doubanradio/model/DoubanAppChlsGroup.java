/*
 * Holds a group id, a group name and a list of DoubanChlsItem entries, all initialised to non-null
 * values.
 */
package com.galsaza.action.doubanradio.model;

import java.util.ArrayList;
import java.util.List;

public class DoubanAppChlsGroup {
	public int	group_id = 0;
	public String	group_name = "";
	public List<DoubanChlsItem>	chls = new ArrayList<DoubanChlsItem>();
}
