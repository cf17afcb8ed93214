package com.views.view;

/**
 * A view that can be turned to a given angle, at once or by an animation.
 */
public interface Rotatable {
	public void setOrientation(int orientation, boolean animation);
}
