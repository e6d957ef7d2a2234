/*
 * Shows a draggable floating logo as a sub-window of the host Activity, added directly through
 * WindowManager rather than as a child of this FrameLayout. Dragging moves the window, and
 * releasing it animates the window to the left or right screen edge and restarts a 3-second
 * countdown. When the countdown ends, the logo switches to an edge-specific image and may show a
 * "new" badge. show() adds the window and requests red-point info, which fills mRedPointEntity and
 * updates the badge. hide() and release() remove the window, and release() also cancels the
 * countdown. The context must be an Activity, because it is cast for the window token and for the
 * click dialog.
 */
package com.belnotra.sysdk.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotra.sysdk.entity.RedPointNewEntity;
import com.belnotra.sysdk.ext.ViewClickExtKt;
import com.belnotra.sysdk.http.FloatRedPointManager;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FloatView extends FrameLayout {

    public LinearLayout mFloatLayout;
    public WindowManager windowmanager;
    public ImageView mFloatView;
    public TextView mTvNewLeft;
    public TextView mTvNewRight;
    public WindowManager.LayoutParams layoutParams;
    public int screenWidth;
    /**
     * True when the logo was last snapped to the left edge; chooses the idle image and which badge
     * side is shown.
     */
    public boolean mIsLeft = true;
    /**
     * Set by a click; while it is true, the countdown no longer re-shows the badge.
     */
    public boolean mClickFloatView = false;
    public MyCountDownTimer myCountDownTimer;
    public RedPointNewEntity mRedPointEntity;

    public FloatView(Context context) {
        super(context);
        init();
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 3000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        myCountDownTimer = new MyCountDownTimer(3000, 1000);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Inflated with attachToRoot false; the layout is later handed to WindowManager on its
        // own, so this FrameLayout itself is never displayed.
        mFloatLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "mw_float_view"), this, false);
        mFloatView = (ImageView) mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "iv_logo"));
        mTvNewLeft = (TextView) mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "mw_tv_new_left"));
        mTvNewRight = (TextView) mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "mw_tv_new_right"));
        ViewClickExtKt.clickListener(mFloatLayout, 400L, new Function1<LinearLayout, Unit>() {
            @Override
            public Unit invoke(LinearLayout linearLayout) {
                mClickFloatView = true;
                DialogUtils.showFloatHomeDialog((Activity) getContext());
                return null;
            }
        });

        windowmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity; not touch-modal, so touches outside
        // the logo reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.x = 0; // x坐标
        layoutParams.y = ScreenUtils.dp2px(getContext(),60); // y坐标

        // An attached-dialog sub-window needs its parent's token, which is read once here from the
        // activity's decor view.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.token = ((Activity) getContext()).getWindow().getDecorView().getWindowToken();

        mFloatLayout.setOnTouchListener(new OnTouchListener() {
            private float startX;
            private float startY;
            private float tempX;
            private float tempY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mFloatLayout", "" + event.getAction());
                switch (event.getAction()) {
                    // Stops the idle timer and restores the full logo so it is not in its edge
                    // state while being touched; tempX and tempY keep the press point for the drag
                    // test on release.
                    case MotionEvent.ACTION_DOWN:
                        myCountDownTimer.cancel();
                        mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo"));
                        startX = event.getRawX();
                        startY = event.getRawY();
                        tempX = event.getRawX();
                        tempY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Delta since the previous event, not since the press; for example, going
                        // from 100 to 110 adds 10 to x.
                        int dx = (int) (event.getRawX() - startX);
                        int dy = (int) (event.getRawY() - startY);

                        layoutParams.x += dx;
                        layoutParams.y += dy;

                        // 更新悬浮球控件位置
                        windowmanager.updateViewLayout(mFloatLayout, layoutParams);

                        // Moves the reference point so the next MOVE adds only its own increment.
                        startX = event.getRawX();
                        startY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        myCountDownTimer.start();
                        int rawX = (int) event.getRawX();
                        float rawY = event.getRawY();

                        int moveWidth = 0;
                        // Picks the nearer half: with screenWidth 1080, rawX 500 snaps to x 0,
                        // while rawX 800 with a 120 px layout snaps to 1080 - 60 = 1020.
                        if (rawX < screenWidth / 2) {
                            mIsLeft = true;
                            moveWidth = 0;
                            layoutParams.windowAnimations = android.R.anim.fade_in;
                        } else {
                            mIsLeft = false;
                            moveWidth = screenWidth - mFloatLayout.getMeasuredWidth() / 2;
                            layoutParams.windowAnimations = android.R.anim.fade_out;
                        }
                        ValueAnimator anim = ValueAnimator.ofInt(layoutParams.x, moveWidth);
                        // Duration in ms equals the pixel distance, so moving from x 600 to 0
                        // takes 600 ms.
                        anim.setDuration(Math.abs(layoutParams.x - moveWidth));
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                layoutParams.x = (Integer) animation.getAnimatedValue();
                                windowmanager.updateViewLayout(mFloatLayout, layoutParams);
                            }
                        });
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.start();

                        // a real drag consumes the event so no click follows
                        if (Math.abs(rawX - tempX) > 6 || Math.abs(rawY - tempY) > 6) {
                            return true;
                        }

                        break;
                }

                // Returning false for a short tap lets the click listener on the layout still open
                // the home dialog.
                return false;
            }
        });

    }

    /**
     * 检查新消息
     */
    private void checkNewInfo() {
        // The callback stores the entity before updating the UI, because handleNewInfoUI reads
        // mRedPointEntity directly.
        FloatRedPointManager.getNewInfo(new FloatRedPointManager.NewInfoCallback() {
            @Override
            public void getNewInfo(RedPointNewEntity entity) {
                mRedPointEntity = entity;
                handleNewInfoUI();
            }
        });
    }

    public void hide() {
        try {
            // Removes only when attached, so calling it twice or before show() does nothing.
            if (mFloatLayout.isAttachedToWindow()) {
                windowmanager.removeViewImmediate(mFloatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void show() {
        try {
            // Each show restarts the countdown so the logo turns edge-shaped 3 s later.
            myCountDownTimer.start();
            mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo"));
            Log.i("BelnoTraSDK", "FloatView:show");
            // The remote info fetch runs only after addView succeeds, since an exception skips it.
            windowmanager.addView(mFloatLayout, layoutParams);
            checkNewInfo();
        } catch (Exception e) {
            Logger.i("myCountDownTimer", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void release(Context context) {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        try {
            if (mFloatLayout.isAttachedToWindow()) {
                windowmanager.removeViewImmediate(mFloatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRedPointVisible(boolean visible) {
    }

    public class MyCountDownTimer extends CountDownTimer {
        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Badge placement repeats handleNewInfoUI: a left-docked logo shows the right-side
            // label and a right-docked one shows the left-side label, so the badge faces the
            // screen centre.
            if (mIsLeft) {
                mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo_left"));
                if (mRedPointEntity != null && (mRedPointEntity.hasNewActivity() || mRedPointEntity.hasNewGift() || mRedPointEntity.hasNewVoucher())) {
                    if (!mClickFloatView) {
                        mTvNewLeft.setVisibility(GONE);
                        mTvNewRight.setVisibility(VISIBLE);
                    }
                }
            } else {
                mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo_right"));
                if (mRedPointEntity != null && (mRedPointEntity.hasNewActivity() || mRedPointEntity.hasNewGift() || mRedPointEntity.hasNewVoucher())) {
                    if (!mClickFloatView) {
                        mTvNewLeft.setVisibility(VISIBLE);
                        mTvNewRight.setVisibility(GONE);
                    }
                }
            }

        }
    }

    /**
     * Requires mRedPointEntity to be set. It toggles the badge side from mIsLeft, then sets a
     * single label by priority gift, voucher, activity. When nothing is new, both badges are
     * hidden and the text is left unchanged.
     */
    public void handleNewInfoUI() {
        if (mRedPointEntity.hasNewActivity() || mRedPointEntity.hasNewGift() || mRedPointEntity.hasNewVoucher()) {
            mTvNewLeft.setVisibility(mIsLeft ? GONE : VISIBLE);
            mTvNewRight.setVisibility(mIsLeft ? VISIBLE : GONE);
        } else {
            mTvNewLeft.setVisibility(GONE);
            mTvNewRight.setVisibility(GONE);
        }

        String text = "";
        if (mRedPointEntity.hasNewGift()) {
            text = "新礼包";
        } else if (mRedPointEntity.hasNewVoucher()) {
            text = "新代金券";
        } else if (mRedPointEntity.hasNewActivity()) {
            text = "新活动";
        } else {
            return;
        }
        mTvNewLeft.setText(text);
        mTvNewRight.setText(text);
    }

    public RedPointNewEntity getRedPointEntity() {
        return mRedPointEntity;
    }
}
