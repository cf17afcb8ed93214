/*
 * A vertical picker built on a ScrollView whose only child is a column of fixed-height TextViews,
 * with blank padding rows at both ends. Because of the padding rows, item i sits in the middle
 * slot exactly when scrollY equals i * itemHeight, so the scroll position in whole rows is the
 * selection. When a touch ends, scrollChecker polls scrollY every 50 ms until it stops changing,
 * snaps to the nearest row, waits for that scroll too, then records, recolours and reports the
 * item. setSeletion sets selectionPending so that colouring and onLayout follow selectedIndex
 * until a layout or touch clears it.
 */
package com.views.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.graphics.Rect;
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
 * the middle one is the selection. When a fling or drag stops, the wheel snaps to the nearest
 * item and reports it.
 */
public class WheelView extends ScrollView {

	/**
	 * Called only from scrollChecker, after the wheel has stopped exactly on a row; selectedIndex
	 * counts items from the list given to setItems, without the blank rows.
	 */
	public interface OnWheelViewListener {
		public void onSelected(int selectedIndex, String item);
	}

	/**
	 * Gets the two lines that frame the middle row, in this view's coordinates.
	 */
	public interface OnWheelViewSizeChanged {
		public void onSizeChanged(Rect rectTop, Rect rectBtm);
	}

	public static class WheelViewUtils {
		public static int px2dip(Context context, int pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to the nearest dip: 75 px at density 2.0 gives
			// 37.5 + 0.5 = 38.
			return (int) (pxValue / scale + 0.5f);
		}
	}

	/**
	 * Row height in dp; init turns it into pixels once, and every row, scroll target and the
	 * measured height are built from that pixel value.
	 */
	private static final int ITEM_HEIGHT_DP = 40;
	/**
	 * Milliseconds between scrollChecker runs.
	 */
	private static final int CHECK_DELAY = 50;

	private LinearLayout vitems;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex = 0;
	/**
	 * Set by setSeletion and cleared by the next onLayout or touch-down.
	 */
	private boolean selectionPending = false;
	/**
	 * -1 means no sample has been taken yet, so the next run cannot count as at rest.
	 */
	private int lastScrollY = -1;
	private int textColor = Color.GRAY;
	private int selectedTextColor = Color.BLACK;
	private OnWheelViewListener onWheelViewListener;
	private OnWheelViewSizeChanged onWheelViewSizeChanged;

	private final Runnable scrollChecker = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// The position moved since the last sample, so the wheel is still flinging or being
			// scrolled; sample again later.
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			lastScrollY = -1;
			// indexAt rounds to the nearest row: with itemHeight 120 px, a resting scrollY of 190
			// gives 1.58, so row 2 at 240.
			int index = indexAt(y);
			if (y != index * itemHeight) {
				smoothScrollTo(0, index * itemHeight);
				// The reset makes the next run only take a sample, so alignment is tested again
				// only after the smooth scroll has come to rest.
				lastScrollY = -1;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			selectedIndex = index;
			refreshItemColors();
			// With no items, indexAt returns 0 and this guard keeps the listener from being
			// called.
			if (onWheelViewListener != null && index < items.size())
				onWheelViewListener.onSelected(index, items.get(index));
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
		vitems = new LinearLayout(context);
		vitems.setOrientation(LinearLayout.VERTICAL);
		addView(vitems);
	}

	public void setOffset(int offset) {
		this.offset = offset;
		requestLayout();
	}

	public void setItems(List<String> list) {
		// The list is copied, so later changes to the caller's list do not reach the wheel.
		items = new ArrayList<String>(list);
		vitems.removeAllViews();
		// The blank rows come from the offset at this moment; setOffset alone does not rebuild
		// them.
		for (int i = 0; i < offset; i++)
			vitems.addView(createItemView(""));
		for (String item : items)
			vitems.addView(createItemView(item));
		for (int i = 0; i < offset; i++)
			vitems.addView(createItemView(""));
		// A previous selection is kept when it is still in range, otherwise the wheel starts at
		// the first item.
		if (selectedIndex >= items.size())
			selectedIndex = 0;
		setSeletion(selectedIndex);
		requestLayout();
	}

	/**
	 * Moves the wheel to the item; the listener is told only about selections made by hand.
	 */
	public void setSeletion(int position) {
		// Out-of-range positions are ignored, so on an empty list every call does nothing.
		if (position < 0 || position >= items.size())
			return;
		selectedIndex = position;
		selectionPending = true;
		scrollTo(0, position * itemHeight);
		refreshItemColors();
		requestLayout();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		refreshItemColors();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		refreshItemColors();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	public void setOnWheelViewSizeChanged(OnWheelViewSizeChanged listener) {
		this.onWheelViewSizeChanged = listener;
	}

	private int indexAt(int scrollY) {
		// Clamped to the item range, so overscroll past either end still maps to the first or last
		// item; an empty list yields 0.
		int index = Math.round(scrollY / (float) itemHeight);
		return Math.max(0, Math.min(index, items.size() - 1));
	}

	private TextView createItemView(String text) {
		TextView tv = new TextView(getContext());
		// Every row has the same pixel height, which is what lets scroll positions and child
		// indexes be converted by multiplying by itemHeight.
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setText(text);
		return tv;
	}

	private void refreshItemColors() {
		// The blank rows shift child indexes by offset: with offset 1, item 2 is child 3 of
		// vitems.
		int center = (selectionPending ? selectedIndex : indexAt(getScrollY())) + offset;
		for (int i = 0; i < vitems.getChildCount(); i++) {
			((TextView) vitems.getChildAt(i)).setTextColor(i == center ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced regardless of the parent's spec: offset 1 and 40 dp rows give 3
		// rows, 120 dp tall.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A selection made before the items had a size could not scroll yet.
		if (selectionPending) {
			selectionPending = false;
			scrollTo(0, selectedIndex * itemHeight);
			refreshItemColors();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onWheelViewSizeChanged != null) {
			// Both rects have zero height and mark the top and bottom edges of the middle row;
			// with offset 1 they lie at one and two row heights.
			int top = itemHeight * offset;
			int bottom = itemHeight * (offset + 1);
			onWheelViewSizeChanged.onSizeChanged(new Rect(0, top, w, top), new Rect(0, bottom, w, bottom));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// While a selection is pending, the scroll position may not reflect it yet, so colouring
		// it here would highlight the wrong row.
		if (!selectionPending)
			refreshItemColors();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The ScrollView handles dragging and flinging first; this method only watches for the
		// start and end of a touch.
		boolean ret = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// A touch-down drops any pending selection, so colours follow the finger from now on.
			selectionPending = false;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Any earlier checker is removed so that only one polling loop runs at a time.
			removeCallbacks(scrollChecker);
			// Seeding with the current position lets the first run count the wheel as at rest when
			// no fling follows the release.
			lastScrollY = getScrollY();
			postDelayed(scrollChecker, CHECK_DELAY);
		}
		return ret;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the polling loop, which would otherwise repost itself while the wheel still moves.
		removeCallbacks(scrollChecker);
		super.onDetachedFromWindow();
	}
}
