/*
 * Fetches browse pages and stream links over HTTP and hands the results to listener interfaces.
 * browsePage requests a URL, turns the outline elements of the XML reply into TuneRadioItem
 * children of one page item, and passes both the raw reply and that item to the listener.
 * browseRadioItemMMS requests an item's own URL, builds an AlbumInfo from the item with
 * convert2AlbumInfo, and sets its play URI from the first line of the reply. Request failures go
 * straight to the listener's onFailure.
 */
package com.galsaza.action.tune;

import android.util.Log;
import android.util.Xml;

import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.model.AlbumInfo;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class TuneBrowseProxy {

  public static void browsePage(String url, final ITuneBrowsePageListener listener) {
    WANetAsyncRequest.get(url.trim(), new WAAysncRequestHandler() {
      @Override
      public void onSuccess(String content) {
        super.onSuccess(content);
        Log.e("tuneBrowseProxy", " browse.ashx==>" + content);

        TuneRadioItem pageItem = null;
        // A parse error is still reported as success, with an empty page item, so the listener
        // gets the raw content either way.
        try {
          pageItem = parsePageFromxml(content);
        } catch (Exception e) {
          e.printStackTrace();
          Log.e("tuneBrowseProxy", " browse.ashx==> error==>" + e.getMessage());
          pageItem = new TuneRadioItem();
        }

        if (listener != null)
          listener.onSuccess(content, pageItem);
      }

      @Override
      public void onFailure(Throwable error) {
        super.onFailure(error);
        if (listener != null)
          listener.onFailure(error);
      }
    });
  }

  /**
   * Walks the pull parser events once; only outline start tags add data, and head, title and
   * status are recognised but produce nothing.
   */
  private static TuneRadioItem parsePageFromxml(String xmlContent) throws Exception {
    TuneRadioItem pageItem = new TuneRadioItem();
    XmlPullParser parser = Xml.newPullParser();

    parser.setInput(new ByteArrayInputStream(xmlContent.getBytes()), "utf-8");
    int eventCode = parser.getEventType();

    while (eventCode != XmlPullParser.END_DOCUMENT) {

      switch (eventCode) {
      case XmlPullParser.START_TAG:
        String tagName = parser.getName();

        if (tagName.equals("head")) {

        } else if (tagName.equals("title")) {

        } else if (tagName.equals("status")) {

        } else if (tagName.equals("outline")) {
          // An outline without a type attribute is skipped: break leaves the switch and parsing
          // continues with parser.next().
          if (parser.getAttributeValue("", "type") == null)
            break;
          TuneRadioItem radio = new TuneRadioItem();
          radio.type = parser.getAttributeValue(null, "type");
          radio.text = parser.getAttributeValue("", "text");
          radio.URL = parser.getAttributeValue("", "URL");
          radio.key = parser.getAttributeValue(null, "key");
          radio.image = parser.getAttributeValue(null, "image");
          radio.guide_id = parser.getAttributeValue(null, "guide_id");

          // Each typed outline is added to the same flat audioList, whatever its nesting depth in
          // the XML.
          pageItem.audioList.add(radio);
        }

        break;
      case XmlPullParser.END_TAG: {

        if (parser.getName().equals("outline")) {

        }

        break;
      }
      }

      eventCode = parser.next();
    }

    return pageItem;
  }

  public static void browseRadioItemMMS(final TuneRadioItem radioItem, final ITuneBrowseMMSListener listener) {
    WANetAsyncRequest.get(radioItem.URL, new WAAysncRequestHandler() {
      @Override
      public void onSuccess(String content) {
        super.onSuccess(content);
        // With no listener the reply is dropped without building an AlbumInfo.
        if (listener != null) {
          AlbumInfo albumInfo = convert2AlbumInfo(radioItem);
          // E.g. "line1\nline2" gives playUri "line1"; only a reply made of newlines alone splits
          // into an empty array, and then the whole reply is used.
          String[] mms = content.split("\n");
          if (mms.length > 0)
            albumInfo.playUri = mms[0];
          else
            albumInfo.playUri = content;
          listener.onSuccess(content, albumInfo);
        }
      }

      @Override
      public void onFailure(Throwable error) {
        super.onFailure(error);
        if (listener != null)
          listener.onFailure(error);
      }
    });
  }

  /**
   * playUri starts as the item's URL; browseRadioItemMMS then replaces it with the first line of
   * the fetched reply.
   */
  public static AlbumInfo convert2AlbumInfo(TuneRadioItem radioItem) {
    AlbumInfo albumInfo = new AlbumInfo();
    albumInfo.album = "";
    albumInfo.albumArtURI = radioItem.image;
    albumInfo.artist = "";
    albumInfo.creator = "";
    albumInfo.duration = 1000;
    albumInfo.playUri = radioItem.URL;
    albumInfo.title = radioItem.text;

    return albumInfo;
  }

  public interface ITuneBrowsePageListener {
    public void onSuccess(String content, TuneRadioItem pageItem);

    public void onFailure(Throwable error);
  }

  public interface ITuneBrowseMMSListener {
    public void onSuccess(String content, AlbumInfo albumInfo);

    public void onFailure(Throwable error);
  }
}
