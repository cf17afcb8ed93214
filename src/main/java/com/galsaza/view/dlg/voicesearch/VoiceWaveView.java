/*
 * Custom view that sizes itself to a bitmap and, on each draw, reveals only the bottom part of
 * that bitmap, in proportion to the latest voice strength. setVoiceStrength stores the level and
 * its scale and invalidates the view; draw then builds the mask in an offscreen layer. Before the
 * first update the strength is 0, so nothing of the bitmap shows.
 */
package com.galsaza.view.dlg.voicesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dosstingba.R;

public class VoiceWaveView extends View {

	Bitmap mWaveBitmap = null;
	int mWaveWidth = 30;
	int mWaveHeight = 30;

	int mVoiceStrength = 0;
	int mMaxVoiceStrength = 1;
	Paint mWavePainter = null;
	RectF mWaveRect = new RectF();

	public VoiceWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VoiceWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceWaveView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		// The bitmap's size becomes the view's fixed size and the height of a full-strength level.
		mWaveBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.global_audiosearch_003)).getBitmap();
		mWaveWidth = mWaveBitmap.getWidth();
		mWaveHeight = mWaveBitmap.getHeight();
		this.mWavePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWavePainter.setColor(Color.RED);
		mWavePainter.setStrokeJoin(Join.ROUND);
		mWavePainter.setStrokeCap(Cap.ROUND);
		mWavePainter.setStyle(Style.FILL_AND_STROKE);

		mWavePainter.setStrokeWidth(5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the bitmap's pixel size.
		setMeasuredDimension(mWaveWidth, mWaveHeight);
	}

	public void setVoiceStrength(int voiceStrength, int maxVoiceStrenth) {
		this.mVoiceStrength = voiceStrength;
		if (this.mMaxVoiceStrength != maxVoiceStrenth) {
			this.mMaxVoiceStrength = maxVoiceStrenth;
		}
		invalidate();
	}

	private int getPercentHeight(int voiceStrength) {
		// Integer math: with a height of 30, a strength of 15 and a maximum of 30, the result is
		// 30*15/30 = 15 pixels; the maximum must be nonzero.
		return this.mWaveHeight * voiceStrength / this.mMaxVoiceStrength;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawWave(canvas);
	}

	final int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	private void drawWave(Canvas canvas) {
		// A separate layer keeps the SRC_OUT mask from clearing pixels already drawn on the view's
		// canvas; restore() composites the result back.
		canvas.saveLayer(0, 0, mWaveWidth, mWaveHeight, null, saveFlags);
		Paint layerPaint = new Paint();
		int ph = getPercentHeight(mVoiceStrength);
		// The rectangle covers the rows the level does not reach: with a height of 30 and ph of
		// 12, rows 0 to 18 are masked.
		mWaveRect.set(0, 0, mWaveWidth, mWaveHeight - ph);
		layerPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
		canvas.drawRect(mWaveRect, layerPaint);
		// Under SRC_OUT the bitmap appears only where the layer is still empty, and the rectangle
		// area becomes transparent, so only the bottom ph rows of the bitmap remain.
		canvas.drawBitmap(mWaveBitmap, new Matrix(), layerPaint);
		layerPaint.setXfermode(null);

		canvas.restore();
	}

}
