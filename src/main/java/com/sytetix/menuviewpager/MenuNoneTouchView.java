/*
 * A view that consumes every touch event and, when a gesture ends by lift or cancel, reports
 * itself to an optional listener. Because onTouchEvent always returns true, touches stop at this
 * view and never reach views beneath it.
 */
package com.sytetix.menuviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MenuNoneTouchView extends View {

    public MenuNoneTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MenuNoneTouchView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (onNoneTouchListener != null) {
                    onNoneTouchListener.onTouch(this);
                }
                break;
        }
        // Returning true for the down event as well keeps the later up or cancel events of that
        // gesture coming to this view.
        return true;
    }

    public void setOnNoneTouchListener(OnNoneTouchListener onNoneTouchListener) {
        this.onNoneTouchListener = onNoneTouchListener;
    }

    OnNoneTouchListener onNoneTouchListener;

    public interface OnNoneTouchListener {
        public void onTouch(View v);
    }
}
