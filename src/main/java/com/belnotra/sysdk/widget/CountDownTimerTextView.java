/*
 * Turns a TextView into a send-code button with a 60-second resend countdown. init builds a
 * background that depends on the enabled state, sets the idle label and colour, and creates one
 * CountDownTimer. Each tick disables the view and rewrites its label, and onFinish restores the
 * idle look. startCountDown begins the countdown and release cancels it.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belnotra.sysdk.utils.ResourceUtils;

public class CountDownTimerTextView extends TextView {

    public CountDownTimer mCountDownTimer;
    public boolean isOnTick = false;

    public CountDownTimerTextView(Context context) {
        super(context);
        init();
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        StateListDrawable drawable = new StateListDrawable();
        // The background follows the enabled state, so the setEnabled calls in the timer also swap
        // the blue and gray outlines.
        drawable.addState(new int[] { android.R.attr.state_enabled }, ContextCompat.getDrawable(getContext(), ResourceUtils.getDrawableId(getContext(), "mw_shape_stroke_blue_6")));
        drawable.addState(new int[] { -android.R.attr.state_enabled }, ContextCompat.getDrawable(getContext(), ResourceUtils.getDrawableId(getContext(), "mw_shape_stroke_gray_6")));
        setBackground(drawable);
        setText("获取验证码");
        setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_blue")));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The extra 500 ms means the first tick, fired right after start, shows 60s (60500 / 1000
        // = 60) before counting down one second per tick.
        mCountDownTimer = new CountDownTimer(60500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setEnabled(false);
                setText("重新发送(" + (millisUntilFinished / 1000) + "s)");
                // isOnTick makes the disabled text colour apply once per countdown rather than on
                // every tick; onFinish clears it so the next run sets it again.
                if (!isOnTick) {
                    setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_tv_unenable")));
                }
                isOnTick = true;
            }

            @Override
            public void onFinish() {
                isOnTick = false;
                setText("获取验证码");
                setEnabled(true);
                setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_blue")));
            }
        };
    }

    public void startCountDown() {
        mCountDownTimer.start();
    }

    public void release() {
        mCountDownTimer.cancel();
    }
}
