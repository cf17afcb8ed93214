/*
 * A custom view draws a gray ring, fills part of its upper half with red, and shows a white bulb
 * whose opacity and percentage label follow a level from 0 to 100. Touches that start inside the
 * middle of the ring set mLastAbsY from the finger's vertical position on the bulb bitmap, and
 * setBulbAt sets it from code. getProportion turns mLastAbsY into the level, the red arc sweep and
 * the bulb alpha. draw paints the ring layer first and the bulb layer on top. Touch-driven changes
 * go to an optional OnBulbChangeListener as start, changing and stop events.
 */
package com.views.view.bulbview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.R;

public class BulbLayerView extends View {
	/**
	 * Gates every logv call; while true, touch bounds and level changes are written to the verbose
	 * log.
	 */
	static final boolean DEBUG = true;
	private int mAvailableWidth;
	private int mAvailableHeight;
	private int mRadius;
	private int mCenterX;
	private int mCenterY;

	private int mBulbWidth = 0;
	private int mBulbHeight = 0;

	/**
	 * Level from 0 to 100, recomputed from mLastAbsY by getBulb and shown as the percent label.
	 */
	private float bulb = (float) 0.0;
	/**
	 * Red arc sweep in degrees from 0 to 180, recomputed by getBulbArc; 180 fills the whole upper
	 * half of the ring.
	 */
	private float bulbArc = (float) 00.0;

	/**
	 * Replaced in initAttr by half the gray ring height, so the bulb top always sits at that
	 * offset.
	 */
	private int mBulbMarginTop = 100;

	private final int minTextHeight = 50;
	private final int maxTextHeight = 50;
	/**
	 * Lowest opacity fraction for the bulb bitmap, so it stays faintly visible at level 0.
	 */
	private static float MIN_LAYER_ALPHA = 0.12f;
	float layerAlpha = MIN_LAYER_ALPHA;
	/**
	 * Finger offset measured down from the top of the bulb bitmap: 0 is full and the bitmap height
	 * is empty. Every derived value comes from it through getProportion.
	 */
	private double mLastAbsY;

	/**
	 * Set only when ACTION_DOWN passes the x check, and cleared on up or cancel; move and up
	 * events are acted on only while it is set.
	 */
	boolean tracking = false;

	Bitmap bmwhitebulb;
	Bitmap bmgrayring;

	Drawable bulbDrawable;

	int layerColor;

	/**
	 * Passed to every saveLayer call, so each drawing pass is composited in its own offscreen
	 * layer.
	 */
	final int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	public BulbLayerView(Context context) {
		super(context);

		initAttr(context);
	}

	public BulbLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr(context);
	}

	public BulbLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAttr(context);
	}

	/**
	 * Loads the drawable whose minimum size sizes the ring in onMeasure, plus the two bitmaps that
	 * onMeasure, draw and touch handling all read. These must be loaded before any of those run.
	 */
	private void initAttr(Context context) {
		Resources res = context.getResources();

		bulbDrawable = res.getDrawable(R.drawable.icon_bulb_radius);
		mBulbHeight = bulbDrawable.getMinimumHeight();
		mBulbWidth = bulbDrawable.getMinimumWidth();

		String tmpColor = "#ef0320";
		layerColor = Color.parseColor(tmpColor);

		int whitebulbID = R.drawable.icon_bulb_white;
		int grayringID = R.drawable.icon_bulb_light_gray;
		bmwhitebulb = BitmapFactory.decodeResource(res, whitebulbID);
		bmgrayring = BitmapFactory.decodeResource(res, grayringID);

		// seekBulb and drawLayerBulb both use this margin, which keeps the touch mapping lined up
		// with where the bulb is drawn.
		mBulbMarginTop = bmgrayring.getHeight() / 2;
		mLastAbsY = mBulbMarginTop + bmwhitebulb.getHeight() + 10;

		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int maxSide;
		if (mBulbHeight > mBulbWidth)
			maxSide = mBulbHeight;
		else
			maxSide = mBulbWidth;
		// The radius is the diagonal of a square of the larger drawable side plus a quarter of
		// that side, using integer division. Example: maxSide 40 gives sqrt(3200) ≈ 56.57 plus 10,
		// which rounds to 67, so the available area is 134 by 67.
		mRadius = (int) Math.round(Math.sqrt(2 * Math.pow(maxSide, 2)) + (maxSide / 4));

		mAvailableWidth = mRadius * 2;
		mAvailableHeight = mRadius;

		// Takes the width from the parent's spec. The height is the bulb height plus half the ring
		// height, which matches the bulb drawn at mBulbMarginTop.
		setMeasuredDimension(widthSize, bmwhitebulb.getHeight()
				+ (bmgrayring.getHeight() / 2));
		mCenterX = mAvailableHeight;
		mCenterY = mAvailableHeight;

		logv("w:" + mAvailableWidth + " ,h:" + mAvailableHeight + " ,R:" + mRadius);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false leaves ACTION_DOWN unconsumed, so the framework sends no further
			// events of that gesture to this view.
			if (!isValidPointX(eventX, eventY))
				return false;
			tracking = true;
			seekBulb(eventX, eventY, event.getAction(), false);
			break;
		case MotionEvent.ACTION_MOVE:
			// Consumes the event but ignores it, because the gesture did not start inside the
			// valid band.
			if (!tracking) {
				return true;
			} else {
				seekBulb(eventX, eventY, event.getAction(), false);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!tracking) {
				return true;
			} else {
				// Cleared before seekBulb, so any later gesture needs a new valid ACTION_DOWN.
				tracking = false;
				seekBulb(eventX, eventY, event.getAction(), true);
			}
			break;
		}

		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// The ring and red arc go down first, and the bulb and its label are composited above
		// them.
		drawLayerGray(canvas);
		drawLayerBulb(canvas);
	}

	private void drawLayerGray(Canvas canvas) {
		// The layer reaches 50 px below mAvailableHeight, so the Min and Max labels, whose
		// baseline sits at mAvailableHeight, are not clipped.
		canvas.saveLayer(0, 0, getWidth(), mAvailableHeight+50, null, saveFlags);

		Bitmap bmgray = bmgrayring;
		Paint p = new Paint();
		canvas.drawBitmap(bmgray, (getWidth() - bmgray.getWidth()) / 2,
				(mAvailableHeight - bmgray.getHeight()) / 2, p);

		Paint paintRed = new Paint();
		paintRed.setColor(Color.parseColor("#ef0320"));
		// SRC_ATOP paints red only where the ring bitmap already has pixels in this layer, so the
		// arc colors the ring rather than the background.
		paintRed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		RectF oval = new RectF();
		oval.left = 0;
		oval.top = 0;
		oval.right = mAvailableWidth;
		oval.bottom = mAvailableHeight * 2;

		// Overrides the bottom set just above, which makes the oval taller than the ring bitmap.
		oval.bottom = bmgrayring.getHeight() * 2 + (bmgrayring.getHeight() / 2);
		float swipeArc = bulbArc;
		// -180 is the 9 o'clock position. The sweep runs clockwise over the top, and with
		// useCenter it is drawn as a wedge, so 90 degrees fills the left quarter.
		canvas.drawArc(oval, -180, swipeArc, true, paintRed);

		drawTextMinMax(canvas);
		canvas.restore();
	}

	private final void drawTextMinMax(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(30);
		p.setColor(Color.WHITE);
		p.setAlpha(180);
		String minText = "Min";
		String maxText = "Max";
		float x1 = (getWidth() - bmgrayring.getWidth()) / 2;
		float y1 = mAvailableHeight;
		// Right-aligns Max to the ring's right edge by subtracting its text width, while Min
		// starts at the left edge.
		float x2 = (getWidth() + bmgrayring.getWidth()) / 2 - p.measureText(maxText);
		float y2 = mAvailableHeight;
		canvas.drawText(minText, x1, y1, p);
		canvas.drawText(maxText, x2, y2, p);
	}

	private void drawTextBulb(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(70);
		p.setColor(Color.WHITE);
		p.setAlpha(180);
		String bulbText = Math.round(bulb) + " %";
		float x1 = (getWidth() / 2) - (p.measureText(bulbText) / 2);
		// The baseline sits 70 px below the ring height, matching the 70 px text size.
		float y1 = bmgrayring.getHeight() + 70;
		canvas.drawText(bulbText, x1, y1, p);
	}

	private void drawLayerRed(Canvas canvas) {
		// Same pattern as the gray layer: a red bitmap centered in the available area with a fixed
		// 11-degree blue wedge clipped to it by SRC_ATOP.
		canvas.saveLayer(0, 0, mAvailableWidth, mAvailableHeight, null, saveFlags);

		int id = R.drawable.icon_bulb_light_red;
		Bitmap bmred = BitmapFactory.decodeResource(getResources(), id);
		Paint p = new Paint();
		canvas.drawBitmap(bmred, (mAvailableWidth - bmred.getWidth()) / 2,
				(mAvailableHeight - bmred.getHeight()) / 2, p);

		Paint paintBlue = new Paint();
		paintBlue.setColor(Color.BLUE);
		paintBlue.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		RectF oval = new RectF();
		oval.left = 0;
		oval.top = 0;
		oval.right = mAvailableWidth;
		oval.bottom = mAvailableHeight * 2;

		canvas.drawArc(oval, -180, 11, true, paintBlue);
		canvas.restore();
	}

	private void drawLayerBulb(Canvas canvas) {
		Bitmap bmbulb = bmwhitebulb;
		Paint p = new Paint();
		canvas.saveLayer(0, 0, getWidth(), getHeight(), null, saveFlags);
		// The alpha is applied only to the bulb bitmap's paint, so the label drawn next with its
		// own paint keeps alpha 180.
		p.setAlpha(getLayerAlpha());
		canvas.drawBitmap(bmbulb, (getWidth() - bmbulb.getWidth()) / 2,
				mBulbMarginTop, p);

		drawTextBulb(canvas);

		canvas.restore();
	}

	/*
	 * Maps the touch y onto the bulb bitmap (clamped to its bounds), updates
	 * the level and passes it to the listener.
	 */
	private void seekBulb(float eventX, float eventY, int eventCode,
			final boolean isUp) {
		float absY;
		// On up or cancel, mLastAbsY keeps its last move value, so the stop event reports the
		// level the finger last set.
		if (!isUp) {
			int halfWidth = getWidth() / 2;
			int boundBtmY = mBulbMarginTop + bmwhitebulb.getHeight();
			// Clamps to the bitmap's vertical bounds. Example: margin 50, height 200, eventY 150
			// gives absY 100, so the proportion is 0.5, the level 50, the arc 90 and the alpha
			// 128.
			if (eventY < mBulbMarginTop) {
				absY = 0;
			} else {
				if (eventY > boundBtmY) {
					absY = bmwhitebulb.getHeight();
				} else {
					absY = eventY - mBulbMarginTop;
				}
			}
			mLastAbsY = Math.abs(absY);

			invalidate();
		} else {
			invalidate();
		}

		bulb = getBulb();
		// Rounds up for listeners, so 49.2 is reported as 50.
		int blubInt = (int) Math.ceil(bulb);
		bulbArc = getBulbArc();
		layerAlpha = getLayerAlpha();

		// ACTION_DOWN maps to start, ACTION_MOVE to changing, and up or cancel to stop.
		if (eventCode == MotionEvent.ACTION_DOWN) {
			dispatchBulbStartChanged(blubInt, this);
		} else if (eventCode == MotionEvent.ACTION_MOVE) {
			dispatchBulbChanging(blubInt, this);
		} else if (eventCode == MotionEvent.ACTION_UP
				|| eventCode == MotionEvent.ACTION_CANCEL) {
			dispatchBulbStopChanged(blubInt, this);
		}
	}

	/**
	 * Inverts getProportion: 75 sets mLastAbsY to 0.25 of the bulb height. No listener is
	 * notified.
	 */
	public void setBulbAt(int bulb) {
		float proportion = bulb * 1.0f / 100;
		float tmpY = (1 - proportion) * bmwhitebulb.getHeight();
		mLastAbsY = tmpY;
		this.bulb = getBulb();
		bulbArc = getBulbArc();
		invalidate();
	}

	/**
	 * Rounds up to the next multiple of three: 7 gives 9 and 9 stays 9. Negative values whose
	 * remainder is not zero loop toward zero.
	 */
	private final int getThreeTimes(int value) {
		int times = value, three = 3;
		while (times % three != 0) {
			times++;
		}
		return times;
	}

	private final float getBulb() {
		return (float) (100 * getProportion());
	}

	private final float getBulbArc() {
		return (float) (180 * getProportion());
	}

	/**
	 * Example: a proportion of 0.05 is raised to 0.12, giving round(30.6) = 31.
	 */
	private final int getLayerAlpha() {
		float alpha = (float) getProportion();
		if (alpha < MIN_LAYER_ALPHA)
			alpha = MIN_LAYER_ALPHA;
		return Math.round(255 * alpha);
	}

	/**
	 * 1 at the bitmap top and 0 at its bottom. mLastAbsY values outside that range give results
	 * outside 0 to 1.
	 */
	private final double getProportion() {
		return 1 - (mLastAbsY * 1.0 / bmwhitebulb.getHeight());
	}

	/*
	 * A touch counts only if x lies within the middle half of the gray ring.
	 */
	private boolean isValidPointX(float eventx, float eventy) {
		// Example: view width 400 and ring width 200 accept x from 150 to 250.
		float boundWidthHalf = getWidth() / 2;
		float boundRemain = bmgrayring.getWidth() / 4;
		float boundLX = boundWidthHalf - boundRemain;
		float boundRX = boundWidthHalf + boundRemain;
		logv(eventx + "," + boundLX + " ," + boundRX);
		return (eventx >= boundLX && eventx <= boundRX);
	}

	private static final void logv(String msg) {
		if (DEBUG)
			Log.v("bulbView", msg);
	}

	OnBulbChangeListener onBulbChangeListener;

	private void dispatchBulbStartChanged(int bulb, BulbLayerView bulbLayerView) {
		logv("start::" + bulb);
		if (onBulbChangeListener != null)
			onBulbChangeListener.onBulbStartChanged(bulb, bulbLayerView);
	}

	private void dispatchBulbChanging(int bulb, BulbLayerView bulbLayerView) {
		if (onBulbChangeListener != null)
			onBulbChangeListener.onBulbChanging(bulb, bulbLayerView);
	}

	private void dispatchBulbStopChanged(int bulb, BulbLayerView bulbLayerView) {
		logv("stop::" + bulb);
		if (onBulbChangeListener != null)
			onBulbChangeListener.onBulbStopChanged(bulb, bulbLayerView);
	}

	/**
	 * Receives the level rounded up from touch handling: start on down, changing on each move, and
	 * stop on up or cancel.
	 */
	public static interface OnBulbChangeListener {
		public void onBulbStartChanged(int bulb, BulbLayerView bulbLayerView);

		public void onBulbStopChanged(int bulb, BulbLayerView bulbLayerView);

		public void onBulbChanging(int bulb, BulbLayerView bulbLayerView);
	}

	public void setOnBulbChangeListener(OnBulbChangeListener onBulbChangeListener) {
		this.onBulbChangeListener = onBulbChangeListener;
	}
}
