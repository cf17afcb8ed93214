/*
 * Holds one browse entry parsed from an outline element, or as a page item collects entries in
 * audioList. Fields start empty, but the parser sets null for absent attributes.
 */
package com.galsaza.action.tune.model;

import java.util.ArrayList;
import java.util.List;

public class TuneRadioItem {
  public String type = "";
  public String text = "";
  public String URL = "";
  public String key = "";
  public String guide_id = "";
  public String image = "";

  public List<TuneRadioItem> audioList = new ArrayList<TuneRadioItem>();

  @Override
  public String toString() {
    return "TuneRadioItem [type=" + type + ", text=" + text + ", URL=" + URL + ", key=" + key + ", guide_id=" + guide_id + ", image=" + image
        + " , audioList.size=" + audioList.size() + " ]";
  }

}
