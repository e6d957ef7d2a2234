/*
 * A WebView whose measured height is clamped to mMaxHeight after normal measuring; the default of
 * -1 leaves the height unclamped.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MaxHeightWebView extends WebView {

    public int mMaxHeight = -1;

    public MaxHeightWebView(Context context) {
        super(context);
    }

    public MaxHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxHeightWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Any value above -1 caps the height, e.g. content measuring 900px with a 600px cap is
        // reported as 600px while the width keeps its measured value; setMaxHeight only stores the
        // value, which applies at the next measure pass.
        if (mMaxHeight > -1 && getMeasuredHeight() > mMaxHeight) {
            setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
        }
    }

    public void setMaxHeight(int maxHeight){
        this.mMaxHeight = maxHeight;
    }
}
