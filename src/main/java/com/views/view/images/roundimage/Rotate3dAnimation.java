package com.views.view.images.roundimage;

/**
 * The same in-plane turn as {@link com.views.view.images.Rotate3dAnimation}, for the round image
 * views of this package.
 */
public class Rotate3dAnimation extends com.views.view.images.Rotate3dAnimation {

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse) {
        super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
    }
}
