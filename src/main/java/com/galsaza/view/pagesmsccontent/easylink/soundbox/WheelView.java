package com.galsaza.view.pagesmsccontent.easylink.soundbox;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: offset blank rows above and below the items, so 2 * offset + 1 rows show and
 * the middle one is the selection. When scrolling stops, the wheel snaps to the nearest item and
 * reports its index in the list given to setItems.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		public void onSelected(int selectedIndex, String item);
	}

	private static final int ITEM_HEIGHT_DP = 40;
	private static final int CHECK_DELAY = 50;

	private LinearLayout vitems;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private int lastScrollY = -1;
	private OnWheelViewListener onWheelViewListener;

	private final Runnable scrollChecker = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			lastScrollY = -1;
			int index = Math.round(y / (float) itemHeight);
			index = Math.max(0, Math.min(index, items.size() - 1));
			if (y != index * itemHeight) {
				smoothScrollTo(0, index * itemHeight);
				postDelayed(this, CHECK_DELAY);
				return;
			}
			select(index);
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				context.getResources().getDisplayMetrics());
		setVerticalScrollBarEnabled(false);
		vitems = new LinearLayout(context);
		vitems.setOrientation(LinearLayout.VERTICAL);
		addView(vitems);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		vitems.removeAllViews();
		for (int i = 0; i < offset; i++)
			vitems.addView(createItemView(""));
		for (String item : items)
			vitems.addView(createItemView(item));
		for (int i = 0; i < offset; i++)
			vitems.addView(createItemView(""));
		scrollTo(0, 0);
		refreshItemColors();
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	private TextView createItemView(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(text);
		return tv;
	}

	private void select(int index) {
		if (index < 0 || index >= items.size())
			return;
		refreshItemColors();
		if (onWheelViewListener != null)
			onWheelViewListener.onSelected(index, items.get(index));
	}

	private void refreshItemColors() {
		int center = Math.round(getScrollY() / (float) itemHeight) + offset;
		for (int i = 0; i < vitems.getChildCount(); i++) {
			((TextView) vitems.getChildAt(i)).setTextColor(i == center ? Color.WHITE : Color.GRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemColors();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(scrollChecker);
			lastScrollY = getScrollY();
			postDelayed(scrollChecker, CHECK_DELAY);
		}
		return ret;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollChecker);
		super.onDetachedFromWindow();
	}
}
