/*
 * Closes itself as soon as it is created, without setting any content view.
 */
package com.belnotra.sysdk.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 不做处理，直接关闭此界面。
 */
public class MWBackGameEntryActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }

}
