/*
 * Loads a bitmap for an image view off the UI thread and shows it, using a bundled placeholder
 * drawable when nothing loads. The worker step looks first in a static map shared by every task,
 * then treats the string as a local file path, then as a URL. Whatever it ends with, even null, is
 * stored back in the map under that string. onPostExecute applies the result on the UI thread and
 * shows the placeholder when the bitmap is null or the task was cancelled.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dosstingba.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PandoraAsyncLoadImageTask extends AsyncTask<Integer, Integer, Bitmap> {
    /**
     * Keyed by the path or URL string. Entries are never removed here, and a stored null counts as
     * a miss on the next lookup because get returns null either way.
     */
    public static Map<String, Bitmap> listBitmapCaches = new HashMap<String, Bitmap>();
    String strUrl = "";
    ImageView imageView;
    Context context;

    public PandoraAsyncLoadImageTask(Context context, ImageView imageview, String strUrl) {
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
        //2.  getBitmapFromUrl()获取Bitmap对象
        Bitmap bitmap = getBitmapFromUrl(strUrl);
        listBitmapCaches.put(strUrl, bitmap);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // Treating a cancelled task like a failed load makes the view show the placeholder rather
        // than the loaded image.
        if (isCancelled()) bitmap = null;

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.global_images);
            imageView.setImageBitmap(bm);
        }

        super.onPostExecute(bitmap);
    }

    /**
     * The lookup has three steps: cache, then local file, then network. A failure to open the file
     * is only logged, so the network step still runs for strings that are URLs.
     */
    private Bitmap getBitmapFromUrl(String strUrl) {
        Bitmap bitmap = listBitmapCaches.get(strUrl);

        if (null != bitmap) {
            System.out.println(strUrl);
        } else {
            // check local files
            try {

                FileInputStream is = new FileInputStream(strUrl);

                if (is != null) {
                    // decodeFileDescriptor returns null for a file that is not a decodable image,
                    // which also drops through to the network step.
                    bitmap = BitmapFactory.decodeFileDescriptor(is.getFD());
                    is.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // fall back to loading from the network
            if (null == bitmap) {
                try {
                    URL url = new URL(strUrl);
                    InputStream is = url.openStream();
                    // The cast below throws if the drawable is null or not a BitmapDrawable; the
                    // broad catch turns that into a null result.
                    Drawable drawable = Drawable.createFromStream(is, "img.jpg");
                    is.close();
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
