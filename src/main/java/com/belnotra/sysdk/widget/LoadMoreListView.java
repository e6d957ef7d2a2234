/*
 * Extends ListView with automatic paging. The list listens to its own scrolling, and when the last
 * row sits flush with the bottom edge it calls the registered OnLoadMoreListener and attaches a
 * footer that shows loading, empty or error. The caller reports each result through
 * setLoadCompleted, loadMoreEnd, loadMoreError or hideLoadMoreAllView. Only the loading state with
 * no request in flight allows the next automatic load. Tapping the error text retries by hand.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.utils.LogUtils;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.ResourceUtils;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    public static final String KEY = "LoadMoreListView";

    public OnLoadMoreListener mLoadMoreListener;
    public View mFootView;
    public LinearLayout mLlLoading;
    public TextView mTvEmpty;
    public TextView mTvError;
    public boolean mIsBottomLoading = false;
    /**
     * These states are instance fields; mCurrentState starts at STATE_LOADING so the first scroll
     * to the bottom can trigger a load.
     */
    public int STATE_ERROR = 0;
    public int STATE_LOADING = 1;
    public int STATE_EMPTY = 2;
    public int mCurrentState = STATE_LOADING;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mFootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "mw_load_more_view"), null);
        mLlLoading = (LinearLayout) mFootView.findViewById(ResourceUtils.getViewId(context, "mw_ll_loading"));
        mTvEmpty = (TextView) mFootView.findViewById(ResourceUtils.getViewId(context, "mw_tv_empty"));
        mTvError = (TextView) mFootView.findViewById(ResourceUtils.getViewId(context, "mw_tv_error"));

        // The list is its own scroll listener, so a later setOnScrollListener call would replace
        // it and stop auto-loading.
        setOnScrollListener(this);
        mTvError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to loading before the callback marks a request as in flight, so the
                // scroll check will not start a second one meanwhile.
                showLoading();
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滑到底部后自动加载，判断最后视图可见并且标识当前没有正在被加载
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            View lastChildView = getChildAt(getChildCount() - 1);
            LogUtils.i("onScrollStateChanged:" + !mIsBottomLoading + ";" + mCurrentState);
            if (!mIsBottomLoading
                    && mCurrentState == STATE_LOADING
                    && lastChildView != null
                    && lastChildView.getBottom() == getHeight()) {
                //现在滚动到底部了
                if (mLoadMoreListener != null) {
                    // The flag is set before onLoadMore, so a repeated onScroll cannot re-enter
                    // this branch while the request runs.
                    mIsBottomLoading = true;
                    mCurrentState = STATE_LOADING;
                    mLoadMoreListener.onLoadMore();
                    // The footer is added on the first load when none is present; later states
                    // change which of its children is visible.
                    if (getFooterViewsCount() <= 0) {
                        addFooterView(mFootView);
                    }
                }
            }
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;
        // Skips a click on the footer: with no header, 10 rows and one footer the wrapped count is
        // 11, so position 10 gives 11 == 10 + 1 and returns false.
        if (getAdapter().getCount() == position + getFooterViewsCount()) {
            return false;
        }

        if (getOnItemClickListener() != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            getOnItemClickListener().onItemClick(this, view, position, id);
            handled = true;
        }

        if (view != null) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
        return handled;
    }

    private void showEmpty() {
        mLlLoading.setVisibility(GONE);
        mTvError.setVisibility(GONE);
        mTvEmpty.setVisibility(VISIBLE);
        mCurrentState = STATE_EMPTY;
        mIsBottomLoading = false;
    }

    private void showError() {
        mLlLoading.setVisibility(GONE);
        mTvError.setVisibility(VISIBLE);
        mTvEmpty.setVisibility(GONE);
        mCurrentState = STATE_ERROR;
        mIsBottomLoading = false;
    }

    private void showLoading() {
        mLlLoading.setVisibility(VISIBLE);
        mTvError.setVisibility(GONE);
        mTvEmpty.setVisibility(GONE);
        mCurrentState = STATE_LOADING;
        mIsBottomLoading = true;
    }

    public void hideLoadMoreAllView() {
        mLlLoading.setVisibility(GONE);
        mTvError.setVisibility(GONE);
        mTvEmpty.setVisibility(GONE);
        // Back to STATE_LOADING with nothing in flight, which re-arms auto-loading after an end or
        // error state.
        mCurrentState = STATE_LOADING;
        mIsBottomLoading = false;
    }

    public void loadMoreEnd() {
        Logger.i(KEY, "loadMoreEnd");
        showEmpty();
    }

    public void loadMoreError() {
        Logger.i(KEY, "loadMoreError");
        showError();
    }

    /**
     * Call after a successful page so the next scroll to the bottom can request another; the state
     * is left as it was.
     */
    public void setLoadCompleted() {
        mIsBottomLoading = false;
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }
}
