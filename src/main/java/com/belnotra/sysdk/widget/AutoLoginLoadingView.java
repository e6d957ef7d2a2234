/*
 * Spins a fixed loading drawable in place while the view is attached to a window. A self-reposting
 * runnable adds 30 degrees per frame and invalidates, and onDraw turns the canvas by that angle
 * around the view centre before the image is drawn. Attaching starts the loop, detaching stops it,
 * and setAnimationSpeed changes the delay between frames.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnotra.sysdk.utils.ResourceUtils;

public class AutoLoginLoadingView extends ImageView implements PictureIndeterminate {

    /**
     * Current angle, kept in the range 0 (inclusive) to 360 (exclusive) by the runnable.
     */
    public float mRotateDegrees;
    public int mFrameTime;
    public boolean mNeedToUpdateView;
    public Runnable mUpdateViewRunnable;

    public AutoLoginLoadingView(Context context) {
        super(context);
        init();
    }

    public AutoLoginLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_ic_auto_login_loading"));
        mFrameTime = 100;

        // Rotate by 30 degrees every frame while attached
        mUpdateViewRunnable = new Runnable() {
            @Override
            public void run() {
                mRotateDegrees += 30;
                // Wraps the angle back into 0..359, e.g. 330 + 30 = 360 becomes 0.
                mRotateDegrees = mRotateDegrees < 360 ? mRotateDegrees : mRotateDegrees - 360;
                invalidate();

                if (mNeedToUpdateView) {
                    // Reposts itself only while attached, so clearing the flag ends the loop after
                    // at most one more frame.
                    postDelayed(this, mFrameTime);
                }
            }
        };
    }

    /**
     * Show the indeterminate progress
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mNeedToUpdateView = true;
        post(mUpdateViewRunnable);
    }

    /**
     * Hide the indeterminate progress
     */
    @Override
    public void onDetachedFromWindow() {
        mNeedToUpdateView = false;
        // Drops any frame already queued so no redraw runs after the view leaves the window.
        removeCallbacks(mUpdateViewRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Rotate the canvas around the view center before drawing
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.rotate(mRotateDegrees, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    /**
     * Set the animation speed
     */
    @Override
    public void setAnimationSpeed(float times) {
        // Frame delay in milliseconds from a speed factor, truncated to int: times 1 gives 83 ms,
        // times 2 gives 41 ms.
        mFrameTime = (int)(83 / times);
    }
}
