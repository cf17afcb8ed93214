/*
 * Loads an icon bitmap for an ImageView off the UI thread and falls back to one of four bundled
 * drawables. The bitmap comes either from a given location or, when bNameUrl is set, from an
 * artist avatar address that a remote music search service resolves first. execute takes two
 * integers: a position from 0 to 3 and a kind (0 for device, 1 for preset). Together they pick the
 * fallback drawable and which of the two static caches is read and written. onPostExecute applies
 * a bitmap only while the view's tag still equals strPicUrl, so a view that has since been given
 * another address keeps its new image.
 */
package com.galsaza.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dosstingba.R;
import com.utils.GlobalInvoke;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bNameUrl: true=strPicUrl为艺术家搜索地址，需要解析详情才能获得头像下载地址；false=strPicUrl为头像下载地址
 * 
 */
public class DownPresetIconAsyncTask extends AsyncTask<Integer, Integer, Bitmap> {
	/**
	 * Static maps shared by every task; the only writes in this class store fallback drawables,
	 * keyed by strPicUrl.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>(); // 预置头像
	public static Map<String, Bitmap> contentBitmapCaches = new HashMap<String, Bitmap>(); // 设备头像
	String strPicUrl = "";
	String AristName = "";
	Context context;
	ImageView imageView;
	boolean bNameUrl = false;
	int pos = 0;
	/**
	 * Set from the second execute argument; any value other than 0 or 1 skips both caches and
	 * leaves the result null.
	 */
	int presetValue = 1; // 0=设备头像   1=预置头像

	/**
	 * Indexed by pos, so pos must be 0 to 3 or the lookup throws ArrayIndexOutOfBoundsException;
	 * the same holds for the preset array.
	 */
	private int defaultDeviceConnectIconID[] = { R.drawable.devicemanage_devicecontents_001_default,
			R.drawable.devicemanage_devicecontents_002_default,
			R.drawable.devicemanage_devicecontents_003_default, 
			R.drawable.devicemanage_devicecontents_004_default 
	};
	
	private int defaultPresetConnectIconID[] = { R.drawable.global_sourcemnange_preset_001,
			R.drawable.global_sourcemnange_preset_002,
			R.drawable.global_sourcemnange_preset_003, 
			R.drawable.global_sourcemnange_preset_004 
	};
	

	/**
	 * strPicUrl also serves as the tag value that onPostExecute compares against the view.
	 */
	public DownPresetIconAsyncTask(Context context, ImageView imageview, String strPicUrl, String aristName, boolean bNameUrl) {
		this.strPicUrl = strPicUrl;
		AristName = aristName;
		this.context = context;
		imageView = imageview;
		this.bNameUrl = bNameUrl;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Bitmap doInBackground(Integer... value) {
		// Callers must pass at least two values, position then kind; fewer throws
		// ArrayIndexOutOfBoundsException.
		pos = value[0];
		presetValue = value[1];
		Bitmap bitmap = null;

		String tmpUrl;
		if (bNameUrl) {
			tmpUrl = getImageUrl(strPicUrl);
		} else {
			tmpUrl = strPicUrl;
		}

		// A null or blank address, including a failed artist lookup returning null or an empty
		// string, goes straight to the bundled fallback.
		if (tmpUrl != null && tmpUrl.trim().length() > 0) {
			bitmap = getBitmapFromUrl(tmpUrl);
			// The fallback is cached under strPicUrl, so when bNameUrl is false, the next task for
			// the same address finds it in the cache and does not retry the file or network.
			if (bitmap == null) {
				if (presetValue == 0) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), defaultDeviceConnectIconID[pos]);
					contentBitmapCaches.put(strPicUrl, bitmap);
				} else if (presetValue == 1) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), defaultPresetConnectIconID[pos]);
					gridviewBitmapCaches.put(strPicUrl, bitmap);
				}

			}

		} else {

			if (presetValue == 0) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), defaultDeviceConnectIconID[pos]);
				contentBitmapCaches.put(strPicUrl, bitmap);
			} else if (presetValue == 1) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), defaultPresetConnectIconID[pos]);
				gridviewBitmapCaches.put(strPicUrl, bitmap);
			}

		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A cancelled task's result is dropped and then handled like a failed load.
		if (isCancelled()) {
			result = null;

		}

		if (result != null && imageView.getTag() != null && imageView.getTag().equals(strPicUrl)) {
			imageView.setImageBitmap(result);
		} else {
			// On a null result the fallback is decoded again here on the UI thread; for a kind
			// other than 0 or 1, bm stays null and a matching view is cleared.
			Bitmap bm = null;

			if(presetValue == 0){
				bm = BitmapFactory.decodeResource(context.getResources(), defaultDeviceConnectIconID[pos]);
			}
			else if(presetValue == 1){
				bm = BitmapFactory.decodeResource(context.getResources(), defaultPresetConnectIconID[pos]);
			}

			if (imageView.getTag() != null && imageView.getTag().equals(strPicUrl)){
				imageView.setImageBitmap(bm);
			}

		}

		super.onPostExecute(result);

	}

	/**
	 * Tries the static cache for the current kind, then treats strUrl as a local file path, then
	 * calls GlobalInvoke.loadImage. Only a bitmap from that last step is passed through
	 * toRoundCorner; cache and file hits are returned unchanged. Nothing found here is written
	 * into the cache.
	 */
	private Bitmap getBitmapFromUrl(String strUrl) {
		Bitmap bitmap = null;
		Bitmap outBmp = null;

		if (presetValue == 0) {
			bitmap = contentBitmapCaches.get(strUrl);
		} else if (presetValue == 1) {
			bitmap = gridviewBitmapCaches.get(strUrl);
		}

		if (bitmap != null) {
			System.out.println(strUrl);
		} else {

			FileInputStream is = null;
			try {
				is = new FileInputStream(strUrl);

				if (is != null) {
					bitmap = BitmapFactory.decodeFileDescriptor(is.getFD());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (bitmap == null) {
				Drawable drawable = GlobalInvoke.loadImage(strUrl);
				if (drawable == null) {
					bitmap = null;
				} else {
					try {
						// If the drawable is not a BitmapDrawable, the cast throws, outBmp stays
						// null and the method returns null, which leads to the fallback.
						bitmap = ((BitmapDrawable) drawable).getBitmap();
						outBmp = toRoundCorner(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bitmap = outBmp;
				}
			}
		}

		return bitmap;
	}

	/**
	 * %s receives the URL-encoded artist id found by getImageUrl.
	 */
	static final String SearchImgBy_ArtistID = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.artist.getInfo&format=json&callback=&tinguid=%s&_=";
	public static String SearchImgBy_ArtistName = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=";

	/**
	 * Makes two requests. It scans the first reply's "artist" array for the first entry whose
	 * trimmed artistname equals AristName exactly, then formats that artistid into
	 * SearchImgBy_ArtistID and returns avatar_big from the second reply. It returns null if either
	 * request fails, a JSON error interrupts the scan, or no artist matches. It returns an empty
	 * string if the second reply lacks avatar_big.
	 */
	private String getImageUrl(String SingerUrl) {
		String picImageUrl = "";
		String strArtistID = null;

		String data = get(SingerUrl);
		if (data != null) {
			try {
				JSONArray jsonArr = new JSONObject(data).getJSONArray("artist");
				if (jsonArr != null && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = (JSONObject) jsonArr.get(i);
						if (obj != null && obj.getString("artistname").trim().equals(AristName)) {
							strArtistID = obj.getString("artistid");
							break;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (strArtistID != null && strArtistID.trim().length() > 0) {
				String tmpSearchUrl = "";
				try {
					tmpSearchUrl = String.format(SearchImgBy_ArtistID, URLEncoder.encode(strArtistID, "utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				data = get(tmpSearchUrl);
			}else{
				return null;
			}
			if (data == null) {
				return null;
			}
			try {
				JSONObject obj = new JSONObject(data);
				if (obj != null) {
					picImageUrl = obj.getString("avatar_big");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return picImageUrl;
		}

		return null;
	}

	/**
	 * Returns the body only for HTTP 200, decoded with the platform default charset; other status
	 * codes, timeouts (7000 ms to connect and 7000 ms to read) and any exception give null. The
	 * stream and connection are closed in finally on every path.
	 */
	private static String get(String url) {
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		try {
			URL request = new URL(url);
			conn = (HttpURLConnection) request.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			conn.connect();

			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				byte[] buf = new byte[1024];
				ByteArrayOutputStream lineBuf = new ByteArrayOutputStream();
				int len = 0;
				while ((len = bis.read(buf)) > -1) {
					lineBuf.write(buf, 0, len);
				}
				return new String(lineBuf.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	/**
	 * Draws the image into a square whose side is the larger dimension, capped at 100 px, and
	 * clips it to a rounded rectangle with radius r/2, which makes a circle. For example, a
	 * 300×200 source gives r = 300, capped to 100, so the result is a 100×100 circle; non-square
	 * sources are stretched to fill the square.
	 */
	public Bitmap toRoundCorner(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int r;
		if (w > h) {
			r = w;
		} else {
			r = h;
		}

		if (r > 100)
			r = 100;

		Bitmap output = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		RectF rectf = new RectF(0, 0, r, r);
		paint.setAntiAlias(true); // 设置画笔无锯齿
		// Alpha 0 keeps the canvas transparent, so everything outside the circle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

		// 画出圆角半径为r/2的矩形
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectf, r / 2, r / 2, paint);

		// 只保留图片与圆角矩形重叠的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// With SRC_IN set, only the pixels that land on the black circle drawn earlier are kept.
		canvas.drawBitmap(bmp, null, rectf, paint);
		return output;
	}

}
