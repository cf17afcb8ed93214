/*
 * Loads a bitmap for a path or URL on a background thread and shows it in an ImageView, keeping
 * results in a static map shared by every instance. doInBackground calls getBitmapFromUrl, which
 * tries the cache, then decodes strUrl as a local file, then falls back to GlobalInvoke.loadImage
 * and shrinks that image to a square. onPostExecute puts the bitmap, or a banner drawable when
 * there is none, into the view only if the view's tag still equals strUrl.
 */
package com.galsaza.action.ttpod.ttSinger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dosstingba.R;
import com.utils.GlobalInvoke;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TTPodSingerDownImageAsyncTask extends AsyncTask<Integer, Integer, Bitmap> {
  /**
   * Keyed by strUrl; a null result is stored too, but get then returns null, so that key is loaded
   * again next time.
   */
  public static Map<String, Bitmap> listBitmapCaches = new HashMap<String, Bitmap>();
  ImageView imageView = null;
  String strUrl = "";
  Context context;

  public TTPodSingerDownImageAsyncTask(Context context, ImageView imageview, String strUrl) {
    super();
    this.strUrl = strUrl;
    this.context = context;
    this.imageView = imageview;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Bitmap doInBackground(Integer... params) {
    Bitmap bitmap = getBitmapFromUrl(this.strUrl);
    listBitmapCaches.put(strUrl, bitmap);
    return bitmap;
  }

  @Override
  protected void onPostExecute(Bitmap result) {

    if (isCancelled()) {
      result = null;
    }
    if (result != null) {
      // The tag check stops a finished task from overwriting a view since rebound to another URL,
      // as happens when list rows are recycled.
      if (imageView.getTag() != null && imageView.getTag().equals(strUrl)) {
        imageView.setImageBitmap(result);
      }

    } else {
      Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.global_banner);
      if (imageView.getTag() != null && imageView.getTag().equals(strUrl)) {
        imageView.setImageBitmap(bm);
      }
    }

    super.onPostExecute(result);
  }

  private Bitmap getBitmapFromUrl(String strUrl) {
    Bitmap bitmap = null;
    Bitmap bit = listBitmapCaches.get(strUrl);

    if (bit != null) {
      System.out.println(strUrl);
      return bit;
    }
    try {
      // A missing file or read error only leaves bit null, which leads to the loadImage fallback.
      FileInputStream is = new FileInputStream(strUrl);
      try {
        bit = BitmapFactory.decodeFileDescriptor(is.getFD());
      } finally {
        is.close();
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (bit != null) {
      bitmap = bit;
    } else {

      Drawable drawable = GlobalInvoke.loadImage(strUrl);
      if (drawable != null) {
        try {
          bit = ((BitmapDrawable) drawable).getBitmap();
          int w = bit.getWidth();
          int h = bit.getHeight();

          // square side: the shorter edge, capped at maxWidth
          int r = w > h ? h : w;
          int maxWidth = 100;
          // E.g. a 300x200 source gives r=200, capped to 100: a 100x100 bitmap, with the whole
          // source stretched into it because the null source rect means the full bitmap.
          bitmap = Bitmap.createBitmap(r > maxWidth ? maxWidth : r, r > maxWidth ? maxWidth : r, Bitmap.Config.ARGB_8888);
          Canvas cvs = new Canvas(bitmap);
          Rect dr = new Rect(0, 0, r > maxWidth ? maxWidth : r, r > maxWidth ? maxWidth : r);
          cvs.drawBitmap(bit, null, dr, null);

        } catch (Exception e) {
          e.printStackTrace();
          // If scaling throws, the unscaled source bitmap is returned instead.
          bitmap = bit;
        }
      }

    }

    return bitmap;
  }
}
