/*
 * Holds one FloatView behind a lazily created singleton; the view is built from
 * ContextProvider.context on first show and reused until onDestroy releases it and clears the
 * field, so the next show builds a new one.
 */
package com.belnotra.sysdk.manager;

import android.content.Context;

import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.utils.LogUtils;
import com.belnotra.sysdk.widget.FloatView;

public class FloatViewManager {

  public static FloatViewManager mInstance;

  public static FloatViewManager getInstance() {
    if (mInstance == null) {
      mInstance = new FloatViewManager();
    }
    return mInstance;
  }

  public FloatView mFloatView;

  public void showFloatView() {
    if (mFloatView == null) {
      mFloatView = new FloatView(ContextProvider.context);
    }
    mFloatView.show();
    LogUtils.i("showFloatView");
  }

  public void hideFloatView() {
    // Does nothing before the first show or after onDestroy.
    if (mFloatView != null) {
      mFloatView.hide();
    }
  }

  public FloatView getFloatView() {
    return mFloatView;
  }

  public void onDestroy(Context context) {
    if (mFloatView != null) {
      mFloatView.release(context);
      mFloatView = null;
    }
  }

}
