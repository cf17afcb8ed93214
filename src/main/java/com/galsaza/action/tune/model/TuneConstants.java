/*
 * Holds the browse start URL and process-wide navigation state: a stack of visited browse URLs and
 * a map from URL to page title. peekURL and popURL return an empty string on an empty stack, and
 * getWannaTitle maps an unknown URL to one.
 */
package com.galsaza.action.tune.model;

import java.util.HashMap;
import java.util.Stack;

public class TuneConstants {
  public static String partnerId = "YOUR_PARTNER_ID";

  /**
   * Built once when the class loads, so a later change to partnerId does not reach this URL.
   */
  public static String BrowseMainURL = "http://opml.radiotime.com/Browse.ashx?partnerId=" + partnerId;

  public static String WannaURL = "";
  public static String WannaTitle = "";

  private static Stack<String> WannaURLStack = new Stack<String>();
  private static HashMap<String, String> WannaTitleList = new HashMap<String, String>();

  private TuneConstants() {
  }

  /**
   * Stack.add pushes onto the top, so peekURL and popURL see the most recently added URL.
   */
  public static void addURL(String str) {
    if (WannaURLStack != null)
      WannaURLStack.add(str);
  }

  public static String peekURL() {
    if (WannaURLStack != null && WannaURLStack.size() > 0)
      return WannaURLStack.peek();
    else
      return "";
  }

  public static String popURL() {
    if (WannaURLStack != null && WannaURLStack.size() > 0)
      return WannaURLStack.pop();
    else
      return "";
  }

  public static void clearURL() {
    if (WannaURLStack != null)
      WannaURLStack.clear();
  }

  public static void putWannaTitle(String wannaURL, String title) {
    WannaTitleList.put(wannaURL, title);
  }

  public static String getWannaTitle(String wannaURL) {
    String tmpTitle = WannaTitleList.get(wannaURL);
    if (tmpTitle == null)
      tmpTitle = "";
    return tmpTitle;
  }

  public static void clearWannaTitle() {
    WannaTitleList.clear();
  }
}
