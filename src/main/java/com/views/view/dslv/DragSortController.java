package com.views.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Touch handling and float views for a {@link DragSortListView}; set it as both the list's float
 * view manager and its touch listener. A drag starts on a row's drag handle (the view with the
 * drag handle id; the whole row when no id is set): on touch down, on the first move or on a
 * long press, as the drag init mode says. A single tap on a row and an upward fling on a drag or
 * fling handle are passed to the {@link OnMenuSlideListener}.
 */
public class DragSortController implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private static final int ON_DOWN = 0;
	private static final int ON_DRAG = 1;
	private static final int ON_LONG_PRESS = 2;

	public interface OnMenuSlideListener {
		public void onSingleTapUp(int pos);

		public void onFlingUp(int pos);
	}

	private final DragSortListView mDslv;
	private final GestureDetector mDetector;
	private OnMenuSlideListener mOnMenuSlideListener;

	private int mDragInitMode = ON_DOWN;
	private boolean mSortEnabled = true;
	private int mDragHandleId = 0;
	private int mFlingHandleId = 0;
	// The list has no remove listener, so these are kept but no row is ever removed.
	private boolean mRemoveEnabled = false;
	private int mRemoveMode = 0;
	private int mClickRemoveId = 0;

	private int mFloatBGColor = Color.BLACK;
	private Bitmap mFloatBitmap;

	private int mHitPos = AdapterView.INVALID_POSITION;
	private int mFlingHitPos = AdapterView.INVALID_POSITION;
	private int mDownX;
	private int mDownY;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		mDetector = new GestureDetector(dslv.getContext(), this);
		mDetector.setIsLongpressEnabled(true);
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setFlingHandleId(int id) {
		mFlingHandleId = id;
	}

	public void setClickRemoveId(int id) {
		mClickRemoveId = id;
	}

	public void setOnMenuSlideListener(OnMenuSlideListener l) {
		mOnMenuSlideListener = l;
	}

	/**
	 * Background of the default float view.
	 */
	public void setBackgroundColor(int color) {
		mFloatBGColor = color;
	}

	/**
	 * Makes the view that follows the finger: by default a picture of the row at position.
	 */
	public View onCreateFloatView(int position) {
		View v = mDslv.getChildAt(position + mDslv.getHeaderViewsCount() - mDslv.getFirstVisiblePosition());
		if (v == null || v.getWidth() == 0 || v.getHeight() == 0)
			return null;
		v.setPressed(false);
		mFloatBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(mFloatBitmap));
		ImageView iv = new ImageView(mDslv.getContext());
		iv.setBackgroundColor(mFloatBGColor);
		iv.setPadding(0, 0, 0, 0);
		iv.setImageBitmap(mFloatBitmap);
		iv.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
		return iv;
	}

	/**
	 * Called as the float view moves: location is its top-left corner, touch the finger.
	 */
	public void onDragFloatView(View floatView, Point location, Point touch) {
	}

	public void onDestroyFloatView(View floatView) {
		if (floatView instanceof ImageView)
			((ImageView) floatView).setImageDrawable(null);
		if (mFloatBitmap != null) {
			mFloatBitmap.recycle();
			mFloatBitmap = null;
		}
	}

	/**
	 * Starts dragging the item at position (header rows not counted); deltaX/deltaY is where the
	 * finger is inside its row. Returns whether a drag started.
	 */
	public boolean startDrag(int position, int deltaX, int deltaY) {
		return mDslv.startDrag(position, deltaX, deltaY);
	}

	private void startDragAtHit() {
		if (!mSortEnabled || mHitPos == AdapterView.INVALID_POSITION)
			return;
		View row = mDslv.getChildAt(mHitPos - mDslv.getFirstVisiblePosition());
		int pos = mHitPos;
		mHitPos = AdapterView.INVALID_POSITION;
		if (row == null)
			return;
		mDslv.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		startDrag(pos - mDslv.getHeaderViewsCount(), mDownX - row.getLeft(), mDownY - row.getTop());
	}

	/**
	 * List position of the row under the touch if the touch is on the view with that id in it
	 * (the row itself for id 0), else INVALID_POSITION. Header and footer rows never match.
	 */
	private int viewIdHitPosition(MotionEvent ev, int id) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int touchPos = mDslv.pointToPosition(x, y);
		if (touchPos == AdapterView.INVALID_POSITION || touchPos < mDslv.getHeaderViewsCount()
				|| touchPos >= mDslv.getCount() - mDslv.getFooterViewsCount())
			return AdapterView.INVALID_POSITION;
		View row = mDslv.getChildAt(touchPos - mDslv.getFirstVisiblePosition());
		if (row == null)
			return AdapterView.INVALID_POSITION;
		View box = id == 0 ? row : row.findViewById(id);
		if (box == null || box.getVisibility() != View.VISIBLE)
			return AdapterView.INVALID_POSITION;
		Rect r = new Rect(0, 0, box.getWidth(), box.getHeight());
		mDslv.offsetDescendantRectToMyCoords(box, r);
		return r.contains(x, y) ? touchPos : AdapterView.INVALID_POSITION;
	}

	private boolean isDragging() {
		return mDslv.getFloatView() != null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!mDslv.isDragEnabled())
			return false;
		mDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHitPos = AdapterView.INVALID_POSITION;
			mFlingHitPos = AdapterView.INVALID_POSITION;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		mDownX = (int) ev.getX();
		mDownY = (int) ev.getY();
		mHitPos = viewIdHitPosition(ev, mDragHandleId);
		mFlingHitPos = mHitPos;
		if (mFlingHitPos == AdapterView.INVALID_POSITION && mFlingHandleId != 0)
			mFlingHitPos = viewIdHitPosition(ev, mFlingHandleId);
		if (mDragInitMode == ON_DOWN)
			startDragAtHit();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mDragInitMode == ON_DRAG && !isDragging())
			startDragAtHit();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (mDragInitMode == ON_LONG_PRESS && !isDragging())
			startDragAtHit();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isDragging() || mOnMenuSlideListener == null)
			return false;
		int pos = mDslv.pointToPosition((int) e.getX(), (int) e.getY());
		if (pos != AdapterView.INVALID_POSITION)
			mOnMenuSlideListener.onSingleTapUp(pos);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (isDragging() || mOnMenuSlideListener == null || mFlingHitPos == AdapterView.INVALID_POSITION)
			return false;
		if (velocityY < 0 && Math.abs(velocityY) > Math.abs(velocityX))
			mOnMenuSlideListener.onFlingUp(mFlingHitPos);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
}
