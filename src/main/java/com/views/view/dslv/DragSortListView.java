package com.views.view.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged. A {@link DragSortController} (set as float view manager
 * and as touch listener) decides when a drag starts and makes the float view, a picture of the
 * dragged row that follows the finger up and down over the list. While it moves, the
 * {@link DragListener} hears about each row it comes over, and on release the
 * {@link DropListener} hears where it was let go. Positions are adapter positions, header rows
 * not counted.
 */
public class DragSortListView extends ListView {

	public interface DragListener {
		public void drag(int from, int to);
	}

	public interface DropListener {
		public void drop(int from, int to);
	}

	private DragListener mDragListener;
	private DropListener mDropListener;
	private DragSortController mFloatViewManager;
	private boolean mDragEnabled = true;
	private boolean mSwitchItemNow = true;

	private View mFloatView;
	private final Point mFloatLoc = new Point();
	private final Point mTouchLoc = new Point();
	private int mFloatViewHeight;
	private int mDeltaY;
	private int mSrcPos;
	private int mHoverPos;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each row is held in an item view of the list's own, as the callers expect: a list child's
	 * first child is the adapter's row (FragMenuContentRT reads its tag there).
	 */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout item = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(getContext());
				View old = item.getChildCount() > 0 ? item.getChildAt(0) : null;
				View row = adapter.getView(position, old, item);
				if (row != old) {
					item.removeAllViews();
					item.addView(row);
				}
				return item;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setFloatViewManager(DragSortController manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled)
			cancelDrag();
	}

	boolean isDragEnabled() {
		return mDragEnabled;
	}

	/**
	 * With true (the default) the dragged item counts as moved to each row it comes over, so each
	 * drag call reports the step from the previous row. With false it stays where it started and
	 * each drag call reports the start row and the row under the float view.
	 */
	public void setSwitchItemNow(boolean switchItemNow) {
		mSwitchItemNow = switchItemNow;
	}

	public View getFloatView() {
		return mFloatView;
	}

	/**
	 * Top-left corner of the float view, in this list's coordinates.
	 */
	public Point getFloatLoc() {
		return mFloatLoc;
	}

	public int getFloatViewHeight() {
		return mFloatViewHeight;
	}

	/**
	 * Ends a drag without a drop. Does nothing when no drag is going on.
	 */
	public void cancelDrag() {
		if (mFloatView != null)
			endDrag(false);
	}

	/**
	 * Starts dragging the item at position; deltaX/deltaY is where the finger is inside its row.
	 */
	boolean startDrag(int position, int deltaX, int deltaY) {
		if (!mDragEnabled || mFloatView != null || mFloatViewManager == null)
			return false;
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row == null)
			return false;
		View v = mFloatViewManager.onCreateFloatView(position);
		if (v == null)
			return false;

		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int width = lp != null && lp.width > 0 ? lp.width : getWidth() - getPaddingLeft() - getPaddingRight();
		int hSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		mFloatView = v;
		mFloatViewHeight = v.getMeasuredHeight();
		mFloatLoc.set(row.getLeft(), row.getTop());
		mTouchLoc.set(row.getLeft() + deltaX, row.getTop() + deltaY);
		mDeltaY = deltaY;
		mSrcPos = position;
		mHoverPos = position;

		// The list stops its own handling of this touch (pressed row, scrolling).
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
		return true;
	}

	private void moveFloatView(int x, int y) {
		mTouchLoc.set(x, y);
		int top = y - mDeltaY;
		int minTop = getPaddingTop() - mFloatViewHeight / 2;
		int maxTop = getHeight() - getPaddingBottom() - mFloatViewHeight / 2;
		mFloatLoc.y = Math.max(minTop, Math.min(top, maxTop));
		mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);

		int centerY = mFloatLoc.y + mFloatViewHeight / 2;
		// Near the top or bottom edge the list scrolls so that far rows can be reached.
		int edge = getHeight() / 6;
		int step = Math.max(1, mFloatViewHeight / 8);
		if (centerY < edge)
			scrollListBy(-step);
		else if (centerY > getHeight() - edge)
			scrollListBy(step);

		updateHoverPosition(centerY);
		invalidate();
	}

	private void updateHoverPosition(int y) {
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos == INVALID_POSITION) {
			View first = getChildAt(0);
			pos = first != null && y < first.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		int last = getCount() - getFooterViewsCount() - 1;
		pos = Math.max(getHeaderViewsCount(), Math.min(pos, last)) - getHeaderViewsCount();
		if (pos < 0 || pos == mHoverPos)
			return;
		int from = mSwitchItemNow ? mHoverPos : mSrcPos;
		mHoverPos = pos;
		if (mDragListener != null)
			mDragListener.drag(from, pos);
	}

	private void endDrag(boolean drop) {
		if (drop && mDropListener != null)
			mDropListener.drop(mSrcPos, mHoverPos);
		View floatView = mFloatView;
		mFloatView = null;
		if (mFloatViewManager != null)
			mFloatViewManager.onDestroyFloatView(floatView);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			int save = canvas.save();
			canvas.translate(mFloatLoc.x, mFloatLoc.y);
			mFloatView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mFloatView != null)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFloatView == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveFloatView((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			moveFloatView((int) ev.getX(), (int) ev.getY());
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		}
		return true;
	}
}
