/*
 * A time picker made of three WheelView columns (am/pm, hours 1 to 12, minutes 0 to 59) placed
 * side by side and centred inside this RelativeLayout. init builds the views, fills the lists,
 * applies the colors and sets the starting selections. Each wheel's selection is forwarded through
 * a dispatch method to one OnDateWheelViewListener. When the hour wheel reports its selection
 * band, a background drawable either draws two lines there or, once a center background has been
 * set, moves the full-width center TextView over that band.
 */
package com.views.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DateWheelView extends RelativeLayout{
	private enum TimeFlag{
		AFTERNOON,
		MORNING
	}
	
	/**
	 * Null until setOnDateWheelViewListener is called; selections made before then are dropped by
	 * the null checks in the dispatch methods.
	 */
	OnDateWheelViewListener onDateWheelViewListener;
	
	private String mDescTime;
	private String mDescMorning,mDescAfternoon;
	private TimeFlag timeStatus = TimeFlag.AFTERNOON;
	
	
	/**
	 * init fills this with "1" and "2"; setAmpmList replaces its contents.
	 */
	List<String> ampmList = new ArrayList<String>();
	List<String> hoursList = new ArrayList<String>();
	List<String> minutesList = new ArrayList<String>();
	
	WheelView mTimeAMPMView;
	WheelView mTimeHourView;
	WheelView mTimeMinuteView;
	TextView mTimeCenterView;
	LinearLayout mTimebox;
	/**
	 * Defaults passed to the wheels in init; the setters update both the field and the wheels.
	 */
	private int textColor = Color.GRAY;
	private int selectedTextColor = Color.WHITE;
	
	/**
	 * False means the background draws separator lines. The setTimeCenterBackground methods set it
	 * to true, and then the center view is moved instead. Nothing sets it back to false.
	 */
	boolean mHasCenterBg = false;
	
	/**
	 * Indexes are positions in the matching list, so hour index 0 is "1" and minute index n is
	 * minute n.
	 */
	public interface OnDateWheelViewListener{
		void onApmpSelected(int selectedIndex , String item);
		void onHourSelected(int selectedIndex , String item);
		void onMinuteSelected(int selectedIndex , String item);
	}
	
	public DateWheelView(Context context) {
		super(context);
		init(context);
	}
	
	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
	}
	
	/**
	 * Every constructor runs init, which creates the wheels, so after construction these null
	 * checks always pass.
	 */
	public void setTextColor(int textColor){
		this.textColor = textColor;
		if(mTimeAMPMView != null){
			mTimeAMPMView.setTextColor(textColor);
		}
		if(mTimeHourView != null){
			mTimeHourView.setTextColor(textColor);
		}
		if(mTimeMinuteView != null){
			mTimeMinuteView.setTextColor(textColor);
		}
	}
	
	public void setSelectedTextColor(int selectedTextColor){
		this.selectedTextColor = selectedTextColor;
		if(mTimeAMPMView != null){
			mTimeAMPMView.setSelectedTextColor(selectedTextColor);
		}
		if(mTimeHourView != null){
			mTimeHourView.setSelectedTextColor(selectedTextColor);
		}
		if(mTimeMinuteView != null){
			mTimeMinuteView.setSelectedTextColor(selectedTextColor);
		}
	}
	
	public String getDescTime() {
		return mDescTime;
	}
	
	public String getDescAfternoon() {
		return mDescAfternoon;
	}
	public String getDescMorning() {
		return mDescMorning;
	}
	
	/**
	 * 设置上下午列表
	 * @param ampmList 传入的列表  
	 */
	public void setAmpmList(List<String> ampmList){
		// The list is copied into this field, but the wheel is given the caller's list rather than
		// the copy.
		this.ampmList.clear();
		this.ampmList.addAll(ampmList);
		if(mTimeAMPMView != null){
			mTimeAMPMView.setItems(ampmList);
		}
		invalidate();
	}
	
	/**
	 * The order matters: the views exist before dispatchWheelEvents attaches listeners to them,
	 * the lists are filled before setItems, and the selections come last because they index into
	 * those items.
	 */
	private void init(Context context){
		mTimebox = new LinearLayout(context);
		mTimeCenterView = new TextView(context);
		mTimeAMPMView = new WheelView(context);
		mTimeHourView = new WheelView(context);
		mTimeMinuteView = new WheelView(context);
		
		mTimebox.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineParams.gravity = Gravity.CENTER_VERTICAL;
		// Used as both the left and right margin, and shared by the hour and minute columns; the
		// am/pm column has no margin.
		lineParams.rightMargin = WheelView.WheelViewUtils.px2dip(context, 80);
		lineParams.leftMargin = lineParams.rightMargin;
		/// box :居中
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTimebox.setLayoutParams(boxParams);
		// The hour and am/pm wheels are each wrapped in their own LinearLayout, while the minute
		// wheel is added directly.
		LinearLayout vhb = new LinearLayout(context);
		vhb.addView(mTimeHourView);
		LinearLayout vapmp = new LinearLayout(context);
		vapmp.addView(mTimeAMPMView);
		LinearLayout.LayoutParams apmpParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		apmpParams.gravity = Gravity.CENTER_VERTICAL;
		mTimebox.addView(vapmp,apmpParams);
		mTimebox.addView(vhb,lineParams);
		mTimebox.addView(mTimeMinuteView,lineParams);
		
		// Added before the box, so the center view is drawn underneath the wheels.
		this.addView(mTimeCenterView);
		this.addView(mTimebox);
		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTimeCenterView.setLayoutParams(centerParams);
		
		dispatchWheelEvents();
		// Gives "1" to "12", so index i holds hour i + 1.
		for (int i = 1; i <= 12; i++) {
			hoursList.add(String.valueOf(i));
		}
		// 60 entries, "0" to "59", so index n holds minute n.
		for (int i = 0; i < 60; i++) {
			minutesList.add(String.valueOf(i));
		}
		// Placeholder entries "1" and "2", used until setAmpmList supplies real labels.
		for (int i = 1; i <= 2; i++) {
			ampmList.add(String.valueOf(i));
		}
		disableFadingEffects(mTimeAMPMView);
		disableFadingEffects(mTimeHourView);
		disableFadingEffects(mTimeMinuteView);
		
		mTimeAMPMView.setOffset(2);
		mTimeHourView.setOffset(2);
		mTimeMinuteView.setOffset(2);
		
		mTimeHourView.setItems(hoursList);
		mTimeMinuteView.setItems(minutesList);
		mTimeAMPMView.setItems(ampmList);
		setTextColor(textColor);
		setSelectedTextColor(selectedTextColor);
		
		// Read as list indexes, the start values are am/pm "1", hour 8 → "9", and minute 10 →
		// "10".
		mTimeAMPMView.setSeletion(0);
		mTimeHourView.setSeletion(8);
		mTimeMinuteView.setSeletion(10);
	}
	
	private void dispatchWheelEvents(){
		// Only the hour wheel's size change sets the background, so its selection band alone
		// decides where the lines or the center view go.
		mTimeHourView.setOnWheelViewSizeChanged(new WheelView.OnWheelViewSizeChanged() {
			
			@Override
			public void onSizeChanged(final Rect rectTop , final Rect rectBtm) {
				Drawable d = new Drawable() {
					
					@Override
					public void setColorFilter(ColorFilter cf) {
					}
					
					@Override
					public void setAlpha(int alpha) {
					}
					
					@Override
					public int getOpacity() {
						return 0;
					}
					
					@Override
					public void draw(Canvas canvas) {
						// With no center background, draws two lines with a default Paint across
						// the full measured width, one at rectTop and one at rectBtm.
						if(!mHasCenterBg){
							canvas.drawLine(0, rectTop.top, getMeasuredWidth(), rectTop.bottom, new Paint());
							canvas.drawLine(0, rectBtm.top, getMeasuredWidth(), rectBtm.bottom, new Paint());
						}
						if(mHasCenterBg && mTimeCenterView != null){
							// Spans from the top of the upper rect to the bottom of the lower one.
							// It runs inside draw, so the view is placed again on every background
							// draw.
							mTimeCenterView.layout(0, rectTop.top, getMeasuredWidth(), rectBtm.bottom);
						}
					}
				};
				
				// Replaces the background each time the hour wheel's size changes, so the drawable
				// always captures the latest rects.
				setBackgroundDrawable(d);
				
			}
		});
		
		mTimeAMPMView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				dispatchApmpSelected(selectedIndex, item);
			}
		});
		
		mTimeHourView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				dispatchHourSelected(selectedIndex, item);
			}
		});
		
		mTimeMinuteView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				dispatchMinuteSelected(selectedIndex, item);
			}
		});
	}
	
	/**
	 * Besides the fading edge, this also hides the vertical scroll bar, enables smooth scrolling
	 * and turns off overscroll.
	 */
	private void disableFadingEffects(WheelView vw){
		vw.setHorizontalFadingEdgeEnabled(false);
		vw.setVerticalScrollBarEnabled(false);
		vw.setSmoothScrollingEnabled(true);
		vw.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	/**
	 * Setting the flag switches the background drawable from drawing lines to moving this view;
	 * requestLayout asks for a new layout pass afterwards.
	 */
	public void setTimeCenterBackground(int resId){
		if(mTimeCenterView != null){
			mHasCenterBg = true;
			mTimeCenterView.setBackgroundResource(resId);
			requestLayout();
		}
	}
	
	public void setTimeCenterBackground(Drawable drawable){
		if(mTimeCenterView != null){
			mHasCenterBg = true;
			mTimeCenterView.setBackgroundDrawable(drawable);
			requestLayout();
		}
	}
	
	/**
	 * Each dispatch method passes the wheel's index and item on unchanged, or does nothing when no
	 * listener is set.
	 */
	void dispatchApmpSelected(int selectedIndex , String item){
		if(onDateWheelViewListener != null){
			onDateWheelViewListener.onApmpSelected(selectedIndex, item);
		}
	}
	
	void dispatchHourSelected(int selectedIndex , String item){
		if(onDateWheelViewListener != null){
			onDateWheelViewListener.onHourSelected(selectedIndex, item);
		}
	}
	
	void dispatchMinuteSelected(int selectedIndex , String item){
		if(onDateWheelViewListener != null){
			onDateWheelViewListener.onMinuteSelected(selectedIndex, item);
		}
	}
	
	public void setOnDateWheelViewListener(
			OnDateWheelViewListener onDateWheelViewListener) {
		this.onDateWheelViewListener = onDateWheelViewListener;
	}

}
