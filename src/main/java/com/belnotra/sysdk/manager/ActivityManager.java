/*
 * Keeps one shared static list of activities that callers add and remove themselves, and finishes
 * every tracked activity whose class name matches.
 */
package com.belnotra.sysdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import java.util.LinkedList;

/**
 * SDK 内 Activity 管理
 */
public class ActivityManager {

  public static LinkedList<Activity> activities = new LinkedList<>();

  public static void addActivity(Activity activity){
    activities.add(activity);
  }

  public static void removeActivity(Activity activity){
    activities.remove(activity);
  }

  /**
   * name must match getName, the fully qualified class name.
   */
  public static void finishActivity(String name){
    for (Activity activity : activities){
      String clsName = activity.getClass().getName();
      if (TextUtils.equals(clsName,name)){
        activity.finish();
      }
    }
  }

}
