/*
 * A fixed-size battery-style bar fills in proportion to an integer percentage, with a rounded cap
 * on its right and the value written as text. The setters store the value or text color and
 * invalidate. onDraw rebuilds all paints and shapes from those fields inside one offscreen layer.
 * init measures the widest label once, and both onMeasure and the layer bounds use that width.
 */
package com.views.view.bulbview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ElectricityBarView extends View {

	private final static int elecWidth = 52;
	private final static int elecHeight = 26;
	private final static float elecTextSize = 35f;
	private final static int arcRadius = 12;
	/**
	 * Bar colors chosen by thresholds in drawLayerElectricity.
	 */
	private final static int orangeColor = Color.parseColor("#ffa200");
	private final static int redColor = Color.parseColor("#ff0000");
	private final static int greenColor = Color.parseColor("#46f222");
	// electricity text height
	private double electTextHeight = 0.0;
	/**
	 * Width of "100%" at the drawing text size, used to reserve room for the label.
	 */
	private int maxTextWidth = 0;
	private int electricity = 0;
	private int electTextColor = Color.GRAY;

	private int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	public void setElectTextColor(int electTextColor) {
		this.electTextColor = electTextColor;
		this.invalidate();
	}

	public int getElectTextColor() {
		return this.electTextColor;
	}

	/**
	 * The value is not clamped; the fill width and the color thresholds read it directly.
	 */
	public void setElectricity(int electricity) {
		this.electricity = electricity;
		this.invalidate();
	}

	public int getElectricity() {
		return this.electricity;
	}

	/**
	 * Measures the label using the same text settings as drawLayerElectricity, so the reserved
	 * width matches the drawn text.
	 */
	private void init(Context context) {
		Paint numPaint = new Paint();
		numPaint.setAntiAlias(true);
		numPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		numPaint.setTextSize(elecTextSize);
		numPaint.setColor(getElectTextColor());
		Paint.FontMetrics fm = numPaint.getFontMetrics();
		electTextHeight = Math.ceil(fm.descent - fm.top) + 2;

		maxTextWidth = (int) numPaint.measureText("100%");
	}

	public ElectricityBarView(Context context) {
		super(context);
		init(context);
	}

	public ElectricityBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ElectricityBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and always reports the same fixed size.
		setMeasuredDimension(elecWidth + arcRadius + (maxTextWidth * 3 / 2),
				elecHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLayerElectricity(canvas);
	}

	private void drawLayerElectricity(Canvas canvas) {
		canvas.saveLayer(0, 0, elecWidth + arcRadius + (maxTextWidth * 3 / 2),
				elecHeight, null, saveFlags);

		Paint elecPaint = new Paint();
		elecPaint.setAntiAlias(true);
		elecPaint.setStyle(Paint.Style.STROKE);
		elecPaint.setStrokeCap(Paint.Cap.ROUND);
		elecPaint.setStrokeJoin(Paint.Join.ROUND);// default: Join.MITER;
		elecPaint.setStrokeWidth(3f);
		int pcolor;
		// Below 20 is red, 20 through 40 is orange, and above 40 is green.
		if (electricity < 20) {
			pcolor = redColor;
		} else if (electricity <= 40) {
			pcolor = orangeColor;
		}
		else
			pcolor = greenColor;
		elecPaint.setColor(pcolor);

		RectF electRect = new RectF();
		electRect.left = 0;
		electRect.top = 0;
		electRect.right = elecWidth;
		electRect.bottom = elecHeight;
		canvas.drawRect(electRect, elecPaint);

		// draw an arc
		RectF oval = new RectF();
		// A 12 px circle centered on the outline's right edge: left 46, top 7, right 58, bottom
		// 19.
		oval.left = elecWidth - (arcRadius / 2);
		oval.top = elecHeight / 2.0f - (arcRadius / 2);
		oval.right = oval.left + arcRadius;
		oval.bottom = elecHeight / 2.0f + (arcRadius / 2);

		elecPaint.setStyle(Paint.Style.FILL);
		// The 180-degree sweep from -90 fills the right half of the circle, forming the terminal
		// cap.
		canvas.drawArc(oval, -90, 180, true, elecPaint);

		// draw mid rect
		RectF midRect = new RectF();
		midRect.left = electRect.left + 2;
		midRect.top = electRect.top + 2;
		// The inset right edge is scaled by the value: 50 gives 25 px.
		midRect.right = (electRect.right - 2) * ((electricity * 1.0f) / 100);
		midRect.bottom = electRect.bottom - 2;
		canvas.drawRect(midRect, elecPaint);

		Paint numPaint = new Paint();
		numPaint.setAntiAlias(true);
		numPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		numPaint.setTextSize(elecTextSize);
		numPaint.setColor(getElectTextColor());
		String text = electricity + "%";
		// The text starts 10 px past the cap (x = 68), with its baseline at the bottom of the
		// view.
		float textX = oval.right + 10;
		float textY = elecHeight;
		canvas.drawText(text, textX, textY, numPaint);

		canvas.restore();
	}
}
