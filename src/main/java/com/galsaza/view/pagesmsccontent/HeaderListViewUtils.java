/*
 * Builds a wide header image for an ImageView. setHeaderImage scales the source to a fixed height.
 * createNewBitmap centres that result on a screen-wide canvas and fills the side margins with
 * blurred, darkened stretches of the source's edge columns. The view then gets that bitmap, or a
 * stock banner if anything throws, on the UI thread.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

import com.dosstingba.R;
import com.views.view.images.FastBlur;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

public class HeaderListViewUtils {

	Handler uihd = new Handler();

	/**
	 * Cuts a one-pixel-wide column from each edge, with height capped at 500, and blurs each
	 * column. It stretches them over the left and right margins and darkens the whole canvas with
	 * two translucent black fills. It then draws the source on top at point_X, so only the margins
	 * keep the dark blur. The output height is capped at 500 too.
	 */
	public static Bitmap createNewBitmap(Bitmap bmp, int newWidth, int newHeight) throws Throwable {
		int desc_W = 1;
		int desc_H = bmp.getHeight();
		int bmp_W = bmp.getWidth();
		if (desc_W > newWidth) {
			desc_W = newWidth;
		}
		if (desc_H > 500) {
			desc_H = 500;
		}

		Bitmap left_Bmp = Bitmap.createBitmap(bmp, 0, 0, desc_W, desc_H);
		Bitmap right_Bmp = Bitmap.createBitmap(bmp, bmp_W - 1, 0, desc_W, desc_H);

		if (newHeight > 500) {
			newHeight = 500;
		}

		Bitmap outBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(outBmp);
		Paint paint = new Paint();

		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		paint.setDither(true);

		// 注意顺序：
		int point_X = (int) ((newWidth - bmp_W) / 2.0 + 0.5);
		// point_X is the centring margin, rounded to the nearest pixel. For example, newWidth 1080
		// and bmp_W 720 give 360 / 2.0 + 0.5 = 180.5, so 180, and the right margin spans 900 to
		// 1080.
		RectF left_RectF = new RectF(0, 0, point_X, newHeight);
		RectF right_RectF = new RectF(newWidth - point_X, 0, newWidth, newHeight);
		Bitmap blurleft_bmp = FastBlur.doBlur(left_Bmp, 40, false);
		Bitmap blurright_bmp = FastBlur.doBlur(right_Bmp, 40, false);

		canvas.drawBitmap(blurleft_bmp, null, left_RectF, null);
		canvas.drawBitmap(blurright_bmp, null, right_RectF, null);
		canvas.drawARGB(160, 0, 0, 0);
		canvas.drawARGB(10, 0, 0, 0);

		canvas.drawBitmap(bmp, point_X, 0, null);

		if (!left_Bmp.isRecycled()) {
			left_Bmp.recycle();
		}
		if (!right_Bmp.isRecycled()) {
			right_Bmp.recycle();
		}
		if (!blurleft_bmp.isRecycled()) {
			blurleft_bmp.recycle();
		}
		if (!blurright_bmp.isRecycled()) {
			blurright_bmp.recycle();
		}

		return outBmp;
	}

	public static void setHeaderImage(final ImageView vimg, Bitmap bmp) {
		final Bitmap destOutBmp;
		Bitmap outBmp = null;
		try {
			// 预先缩小可节约内存
			int newH = WAApplication.me.PhoneScreenWidth * 2 / 5;
			int newW = WAApplication.me.PhoneScreenWidth;

			int desc_H = newH;
			// Width keeps the aspect ratio at a height of two fifths of the screen width. A 1080
			// screen gives 432, and a 600x800 source scales to 600 * 432 / 800 = 324 wide.
			int desc_W = bmp.getWidth() * desc_H / bmp.getHeight();

			bmp = Bitmap.createScaledBitmap(bmp, desc_W, desc_H, true);

			outBmp = createNewBitmap(bmp, newW, newH);
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			// This also runs after a failure, such as a null source or zero height. A null outBmp
			// makes the runnable load global_banner instead. The view's context must be an
			// Activity for the cast to work.
			if (vimg != null) {
				destOutBmp = outBmp;
				Activity activity = (Activity) vimg.getContext();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (destOutBmp != null) {
								vimg.setScaleType(ImageView.ScaleType.CENTER);
								vimg.setImageBitmap(destOutBmp);
							} else {
								int resID = R.drawable.global_banner;
								BigPictureLoader.loadImage(vimg, null, resID);
							}
						} catch (Throwable ex) {
							ex.printStackTrace();
							int resID = R.drawable.global_banner;
							BigPictureLoader.loadImage(vimg, null, resID);
						}
					}
				});
			}

		}
	}

}
