/*
 * Adds two switches to a pullable list view that can veto pulling. Each direction is allowed only
 * when its flag is set and the parent's own check also agrees. Both flags start true, so without
 * setter calls it behaves like the parent.
 */
package com.solnezo.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

public class PullableListViewWithControl extends PullableListView implements Pullable {
    public PullableListViewWithControl(Context context) {
        super(context);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return canPullDown ? super.canPullDown() : false;
    }

    @Override
    public boolean canPullUp() {
        return canPullUp ? super.canPullUp() : false;
    }

    @Override
    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    @Override
    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /**
     * Read by canPullDown and canPullUp on every check, so a setter call takes effect at the next
     * pull test.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;
}
