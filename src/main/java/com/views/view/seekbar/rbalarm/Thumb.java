package com.views.view.seekbar.rbalarm;

/**
 * A thumb of the RangeBar; the bar snaps it to the nearest tick by its x position.
 */
class Thumb {

    private float mX;

    float getX() {
        return mX;
    }
}
