/*
 * Draws a horizontal bar with evenly spaced tick dots and optional text labels above them, and
 * maps a thumb's x position to the nearest tick. The constructor fixes the bar's ends and vertical
 * centre, derives the tick spacing from the tick count, and prepares one shared Paint for the
 * line, the dots and the labels. setTickCount can later change the spacing while the ends stay
 * put. setBarTexts chooses which ticks get labels, and setSelectedindex chooses which label is
 * raised.
 */
package com.views.view.seekbar.rbalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the RangeBar in view.
 */
class Bar {

    private float mY;
    private final float mLeftX;
    private final float mRightX;
    /**
     * Gap in pixels between neighbouring ticks, always derived from the fixed ends, so the last
     * tick falls on mRightX.
     */
    private float mTickDistance;
    private int mNumSegments;
    private final float mTickHeight;
    private final float mTickStartY;
    private final float mTickEndY;
    private final Paint mPaint;
    /**
     * Labels keyed by tick index, from 0 at mLeftX to mNumSegments at mRightX; keys outside that
     * range are never drawn.
     */
    private final Map<Integer, String> mBarTexts = new HashMap<>();
    /**
     * Tick whose label is drawn 15 px higher; the default -1 matches no tick.
     */
    private int mSelectedindex = -1;

    public void setSelectedindex(int mSelectedindex) {
        this.mSelectedindex = mSelectedindex;
    }

    //文字大小SP
    private final float TEXT_SIZE = 13.5f;

    private float mTextSizePx = 0;

    public void setBarTexts(Map<Integer,String> contents)
    {
        // A null map is ignored; entries are merged into the existing labels, and a repeated key
        // replaces the old text.
        if(contents!=null)
        mBarTexts.putAll(contents);
    }

    /**
     * Constructor for the <code>Bar</code>.
     */
    Bar(Context ctx, float x, float y, float length, int tickCount,float tickSizeDP, float Barweight, int Barcolor) {
        this.mLeftX = x;
        this.mRightX = x + length;
        this.mY = y;
        // N ticks make N-1 gaps; for x=10, length=300 and tickCount=4 the gap is 100, and ticks
        // sit at 10, 110, 210 and 310.
        this.mNumSegments = tickCount - 1;
        this.mTickDistance = length / this.mNumSegments;

        this.mTickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tickSizeDP, ctx.getResources()
                .getDisplayMetrics());
        // The tick extent is centred on the bar line, and labels use mTickStartY as their
        // baseline.
        this.mTickStartY = this.mY - mTickHeight / 2;
        this.mTickEndY = this.mY + mTickHeight / 2;

        //设置文字大小
        this.mTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE, ctx.getResources()
                                                                                                 .getDisplayMetrics());

        this.mPaint = new Paint();
        this.mPaint.setColor(Barcolor);
        this.mPaint.setStrokeWidth(Barweight);
        this.mPaint.setAntiAlias(true);
        //Paint 的字体大小
        this.mPaint.setTextSize(this.mTextSizePx);
        this.mPaint.setFakeBoldText(true);

    }

    /* Draws the bar line and then the tick dots.
     *
     * @param canvas Canvas to draw the bar on.
     */
    void draw(Canvas canvas) {
        canvas.drawLine(mLeftX, mY, mRightX, mY, mPaint);
        drawTickDots(canvas);
    }

    float getLeftX() {
        return this.mLeftX;
    }

    float getRightX() {
        return this.mRightX;
    }

    /**
     * Gets the nearest tick coordinate to the x-position give the thumb.
     *
     * @param thumb The thumb to find the nearest tick to.
     * @return X-coordinate of the nearest tick mark.
     */
    float getNearestTickCoordinate(Thumb thumb) {
        int nearestTickIndex = getNearestTickIndex(thumb);
        return this.mLeftX + (nearestTickIndex * this.mTickDistance);
    }

    /**
     * Gets the nearest tick index.
     *
     * @param thumb The thumb to find the nearest tick index to.
     * @return Index of the nearest tick mark.
     */
    int getNearestTickIndex(Thumb thumb) {
        // Adding half a gap before truncating rounds to the nearest tick: with left 10 and gap
        // 100, a thumb at 170 gives (170-10+50)/100 = 2.1, so index 2 and coordinate 210.
        int nearestTickIndex = (int) ((thumb.getX() - this.mLeftX + (this.mTickDistance / 2f)) /
                this.mTickDistance);
        return nearestTickIndex;
    }

    void setTickCount(int tickCount) {
        float length = mRightX - mLeftX;
        this.mNumSegments = tickCount - 1;
        // Only the spacing changes; the ends and the tick height stay as built.
        this.mTickDistance = length / mNumSegments;
    }

    private void drawTicks(Canvas canvas) {
        float x;
        for (int i = 0; i < mNumSegments; i++) {
            x = i * this.mTickDistance + this.mLeftX;
            canvas.drawLine(x, this.mTickStartY, x, this.mTickEndY, this.mPaint);
        }
        canvas.drawLine(mRightX, mTickStartY, mRightX, mTickEndY, this.mPaint);
    }

    private void drawTickDots(Canvas canvas) {
        float x;
        String text;


        // Covers every tick but the last, which is drawn separately at mRightX so it lands exactly
        // on the bar end.
        for (int i = 0; i < this.mNumSegments; i++) {
            x = this.mLeftX + (i * this.mTickDistance);

            canvas.drawCircle(x, this.mY, 10f, this.mPaint);

            text = mBarTexts.get(i);
            if (text != null) {
                canvas.drawText("", x - getTextWidth("") / 2, this.mTickStartY, this.mPaint);

                if (i == mSelectedindex) {
                    // A label is centred on its tick by shifting it left by half its measured
                    // width.
                    canvas.drawText(text, x - getTextWidth(text) / 2, this.mTickStartY - 15, this.mPaint);
                } else {
                    canvas.drawText(text, x - getTextWidth(text) / 2, this.mTickStartY, this.mPaint);
                }
            }


        }
        //右边最后一项
        canvas.drawCircle(this.mRightX, this.mY, 10f, this.mPaint);
        text = mBarTexts.get(mNumSegments);
        if (text != null) {

            // The end label shifts left by three quarters of its width instead of half, which
            // keeps more of it inside the bar's right end.
            float tx = mRightX - getTextWidth(text) * 3f / 4;

            canvas.drawText("", tx, this.mTickStartY, this.mPaint);
            if (mSelectedindex == mNumSegments) {
                canvas.drawText(text, tx, this.mTickStartY - 15, this.mPaint);
            } else {
                canvas.drawText(text, tx, this.mTickStartY, this.mPaint);
            }
        }
    }

    //普通计算方式
    float getTextWidth(String text) {
        final float textWidth;

        // A separate Paint with the same text size and fake bold gives widths that match the
        // labels drawn with mPaint.
        Paint tpaint = new Paint();
        tpaint.setTextSize(mTextSizePx);
        tpaint.setFakeBoldText(true);
        textWidth = tpaint.measureText(text);

        return textWidth;
    }

}
