package com.views.view.images;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in its own plane around (centerX, centerY) from fromDegrees to toDegrees, seen
 * through a camera that moves from depthZ to 0 (or from 0 to depthZ when reverse is true).
 * While rotation is disabled the view keeps its angle, and it goes on from there when enabled
 * again.
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mDepthZ;
	private final boolean mReverse;
	private float mCenterX;
	private float mCenterY;
	private Camera mCamera;

	private boolean mEnableRotate = true;
	// Fraction of the turn shown so far, and the last interpolated time seen.
	private float mProgress = 0;
	private float mLastTime = 0;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	public void setEnableRotate(boolean enableRotate) {
		mEnableRotate = enableRotate;
	}

	public boolean isEnableRotate() {
		return mEnableRotate;
	}

	/**
	 * Moves the pivot, e.g. once the view has its real size.
	 */
	public void adjustCenterXY(int centerX, int centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float delta = interpolatedTime - mLastTime;
		// A smaller time than the last one means the animation has repeated.
		if (delta < 0)
			delta += 1f;
		mLastTime = interpolatedTime;
		if (mEnableRotate) {
			mProgress += delta;
			if (mProgress > 1f)
				mProgress -= 1f;
		}
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * mProgress;

		final Matrix matrix = t.getMatrix();
		mCamera.save();
		if (mReverse) {
			mCamera.translate(0.0f, 0.0f, mDepthZ * mProgress);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - mProgress));
		}
		mCamera.rotateZ(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
