/*
 * Turns a view about the vertical axis through a pivot, while moving it along the camera's Z axis.
 * The pivot is given as fractions of the view's size. Each frame builds a matrix from a Camera,
 * then shifts that matrix so the turn happens around the pivot.
 */
package com.garbeno.yzfgwoa.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的三维翻转动画。centerX、centerY 是旋转中心相对于视图宽、高的比例（0.5 为中心），
 * depthZ 是 Z 轴上的平移距离：reverse 为 false 时从 depthZ 移回原处，为 true 时从原处移到 depthZ。
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;
    private float mPivotX;
    private float mPivotY;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
        // The pivot in pixels can only be worked out once the size is known. For example, centerX
        // 0.5 on a 200 px wide view gives mPivotX 100.
        mPivotX = mCenterX * width;
        mPivotY = mCenterY * height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Moves linearly between the two angles: going from 0 to 90 at interpolatedTime 0.25 gives
        // 22.5 degrees.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep this frame's translation and rotation off the camera, so the next
        // frame starts from none.
        mCamera.save();
        if (mReverse) {
            mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the pivot to the origin before the camera transform and back after it makes the
        // view turn about the pivot rather than its top-left corner.
        matrix.preTranslate(-mPivotX, -mPivotY);
        matrix.postTranslate(mPivotX, mPivotY);
    }
}
