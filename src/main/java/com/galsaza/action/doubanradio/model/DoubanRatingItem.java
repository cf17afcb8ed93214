package com.galsaza.action.doubanradio.model;

/**
 * Holds rating bounds, a rater count and an average kept as text, starting at "0.0".
 */
public class DoubanRatingItem {


	 public int max =0;
	 public  String average ="0.0";
	 public int numRaters=0;
	 public int min=0;
}
