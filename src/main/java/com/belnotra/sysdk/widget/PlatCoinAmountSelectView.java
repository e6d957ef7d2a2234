/*
 * A selectable tile that shows a coin amount and an optional discount label. Each of the three
 * constructors inflates the same layout and looks up both text views through initView, so the
 * fields are filled before any setter can run. Callers set the text with setAmount and
 * setDiscount, and switch between the highlighted and normal look with setSelect.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnotra.sysdk.utils.ResourceUtils;

public class PlatCoinAmountSelectView extends FrameLayout {

    public TextView mTvAmount;
    public TextView mTvDiscount;

    public PlatCoinAmountSelectView(Context context) {
        super(context);
        initView(context);
    }

    public PlatCoinAmountSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlatCoinAmountSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this frame and returns
        // this frame, so the lookups below search the inflated children. Resources are found by
        // name through ResourceUtils, not through R constants.
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "mw_plat_coin_amount_select_view"), this);
        mTvAmount = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mw_tv_amount"));
        mTvDiscount = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mw_tv_discount"));
    }

    public void setAmount(String amount) {
        mTvAmount.setText(amount);
    }

    public void setDiscount(float discount) {
        // INVISIBLE rather than GONE keeps the label's space, so tiles with and without a discount
        // line up. The text is set either way: 8.5f shows "8.5折", while 0f is hidden but still
        // holds "0.0折".
        mTvDiscount.setVisibility(discount > 0 ? VISIBLE : INVISIBLE);
        mTvDiscount.setText(discount + "折");
    }

    public void setSelect(boolean selected) {
        // The background and the text colour are switched together, and both are looked up by name
        // on every call.
        mTvAmount.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), selected ? "mw_bg_plat_coin_amount_select" : "mw_bg_plat_coin_amount_nor"));
        mTvAmount.setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), selected ? "mw_white" : "mw_blue")));
    }
}
