/*
 * Tracks open BaseDialog instances in one static list, in the order they were added, so other code
 * can dismiss them by class name or all at once, or fetch the last added.
 */
package com.belnotra.sysdk.manager;

import android.text.TextUtils;

import com.belnotra.sysdk.ui.base.BaseDialog;

import java.util.LinkedList;

/**
 * 所有弹窗管理
 */
public class DialogManager {

  public static LinkedList<BaseDialog> dialogs = new LinkedList<>();

  public static void addBaseDialog(BaseDialog baseDialog){
    dialogs.add(baseDialog);
  }

  public static void removeBaseDialog(BaseDialog baseDialog){
    dialogs.remove(baseDialog);
  }

  public static void finishBaseDialog(String name){
    for (BaseDialog baseDialog : dialogs){
      String clsName = baseDialog.getClass().getName();
      // Compares fully qualified class names, so each dialog of exactly that class is dismissed.
      if (TextUtils.equals(clsName,name)){
        baseDialog.dismissAllowingStateLoss();
      }
    }
  }

  public static BaseDialog currentBaseDialog(){
    // Throws IndexOutOfBoundsException when no dialog is tracked.
    return dialogs.get(dialogs.size() - 1);
  }

  public static void dismissAllDialog(){
    for (BaseDialog dialog : dialogs){
      dialog.dismissAllowingStateLoss();
    }
  }

}
