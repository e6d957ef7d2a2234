/*
 * Stores SDK settings, login data and per-day notice state in one private SharedPreferences file
 * named belnotra_game, through static getters and setters over the shared field sp. init must run
 * before any other method, because every method reads or writes sp. Notice state is kept as a
 * year-month-day date string plus lists of shown notice ids. The keys for notices 1, 2 and 3 end
 * in the current user's uid from UserHelper, so each user has separate state, and with no user the
 * uid is empty. The isShowNotice checks compare the stored date with today and, on a new day,
 * clear that notice's id list once.
 */
package com.belnotra.sysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.entity.UserInfo;

import java.util.Arrays;

public class PreferencesHelper {

    /**
     * Null until init runs; every accessor dereferences it, so calling one earlier throws
     * NullPointerException.
     */
    public static SharedPreferences sp;

    public static void init(Activity activity) {
        // MODE_PRIVATE keeps the file readable only by this app; calling init again replaces sp.
        sp = activity.getApplication().getSharedPreferences("belnotra_game", Context.MODE_PRIVATE);
    }

    public static void setAccount(String account) {
        // All writes use apply, which updates the in-memory values at once and saves to disk in
        // the background, so a following get already sees the new value.
        sp.edit().putString("account", account).apply();
    }

    public static String getAccount() {
        // Getters return an empty string or false when the key is absent, so an unset value cannot
        // be told apart from one set to empty or false.
        return sp.getString("account", "");
    }

    public static void setPassword(String password) {
        sp.edit().putString("password", password).apply();
    }

    public static String getPassword() {
        return sp.getString("password", "");
    }

    public static void setMobile(String mobile) {
        sp.edit().putString("mobile", mobile).apply();
    }

    public static String getMobile() {
        return sp.getString("mobile", "");
    }

    public static void setImei(String imei) {
        sp.edit().putString("imei", imei).apply();
    }

    public static String getImei() {
        return sp.getString("imei", "");
    }

    public static void setAuthLoginToken(String token) {
        sp.edit().putString("auth_login_token", token).apply();
    }

    public static void clearAuthLoginToken() {
        // After removal getAuthLoginToken returns an empty string again.
        sp.edit().remove("auth_login_token").apply();
    }

    public static String getAuthLoginToken() {
        return sp.getString("auth_login_token", "");
    }

    public static void setAuthLoginUserId(String userId) {
        sp.edit().putString("auth_login_user_id", userId).apply();
    }

    public static void clearAuthLoginUserId() {
        sp.edit().remove("auth_login_user_id").apply();
    }

    public static String getAuthLoginUserId() {
        return sp.getString("auth_login_user_id", "");
    }

    public static void setAgreePrivate(boolean b) {
        sp.edit().putBoolean("is_agree_private", b).apply();
    }

    public static boolean isAgreePrivate() {
        return sp.getBoolean("is_agree_private", false);
    }

    public static void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static void setFirstBoot(boolean isFirstBoot) {
        sp.edit().putBoolean("is_first_boot", isFirstBoot).apply();
    }

    public static boolean isFirstBoot() {
        // Returns false when the key has never been written.
        return sp.getBoolean("is_first_boot", false);
    }

    public static boolean isShowNotice1() {
        // Reads a global key with default true, so this returns true until setShowNotice1(false)
        // is called; it does not read the dated per-user key written by the no-argument
        // setShowNotice1.
        return sp.getBoolean("is_show_fanli", true);
    }

    public static void setShowNotice1(boolean b) {
        setBoolean("is_show_fanli", b);
    }

    /**
     * Records today as year-month-day under a key ending in the current user's uid; the month
     * comes from Calendar.MONTH and is zero-based, so January 5 of year Y is stored as Y-0-5.
     */
    public static void setShowNotice1() {
        UserInfo userInfo = UserHelper.getUserInfo();
        // With no logged-in user the uid stays empty and the key becomes the bare prefix, which
        // all logged-out calls share.
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String year = TimeUtils.getCurrentYear() + "";
        String month = TimeUtils.getCurrentMonth() + "";
        int day = TimeUtils.getCurrentDay();
        String data = year + "-" + month + "-" + day;
        setString("isShowNotice1_" + uid, data);
    }

    public static void clearShowNotice1() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("isShowNotice1_" + uid).apply();
    }

    public static void clearShowNotice2() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("isShowNotice2_" + uid).apply();
    }

    public static void setShowNotice2() {
        String year = TimeUtils.getCurrentYear() + "";
        String month = TimeUtils.getCurrentMonth() + "";
        int day = TimeUtils.getCurrentDay();
        String data = year + "-" + month + "-" + day;
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        setString("isShowNotice2_" + uid, data);
    }

    /**
     * Returns true when nothing usable is stored for this user, or when the stored date differs
     * from today by a larger year, month or day.
     */
    public static boolean isShowNotice2() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String data = getString("isShowNotice2_" + uid);
        boolean isShowNotice2 = true;
        if (!TextUtils.isEmpty(data)) {
            // A stored value with fewer than three parts counts as show; a part that is not a
            // number makes parseInt throw NumberFormatException.
            String[] dataSpp = data.split("-");
            if (dataSpp.length >= 3) {
                isShowNotice2 = false;
                int oldYear = Integer.parseInt(dataSpp[0]);
                int oldMonth = Integer.parseInt(dataSpp[1]);
                int oldDay = Integer.parseInt(dataSpp[2]);
                int year = TimeUtils.getCurrentYear();
                int month = TimeUtils.getCurrentMonth();
                int day = TimeUtils.getCurrentDay();
                // For example, stored Y-0-31 and today Y-1-1 gives month 1 > 0, so the notice
                // shows again; if the stored date equals today the result stays false.
                if (year > oldYear || month > oldMonth || day > oldDay) {
                    isShowNotice2 = true;
                }
                if (isShowNotice2) {
                    // The stored date changes only when setShowNotice2 runs, so later calls on the
                    // same day still see a new day; this per-day flag, whose key joins year, month
                    // and day without separators, makes them skip the clearing.
                    boolean isClear = getBoolean("is_second_day_clear_notice2" + year + month + day);
                    Log.i("notice2Ids", "isClear:" + isClear);
                    if (!isClear) {
                        clearNotice2Ids();
                        Log.i("notice2Ids", getNotice2Ids());
                        // Removes the flag keyed by the stored date, then marks today, so the id
                        // list is cleared at most once per day.
                        sp.edit().remove("is_second_day_clear_notice2" + oldYear + oldMonth + oldDay).apply();
                        setBoolean("is_second_day_clear_notice2" + year + month + day, true);
                    }
                }
            }
        }
        return isShowNotice2;
    }

    public static void clearShowNotice3() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("isShowNotice3_" + uid).apply();
    }


    /**
     * Same date rules and once-per-day clearing as isShowNotice2, applied to notice 3 without
     * logging.
     */
    public static boolean isShowNotice3() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String data = getString("isShowNotice3_" + uid);
        boolean isShowNotice3 = true;
        if (!TextUtils.isEmpty(data)) {
            String[] dataSpp = data.split("-");
            if (dataSpp.length >= 3) {
                isShowNotice3 = false;
                int oldYear = Integer.parseInt(dataSpp[0]);
                int oldMonth = Integer.parseInt(dataSpp[1]);
                int oldDay = Integer.parseInt(dataSpp[2]);
                int year = TimeUtils.getCurrentYear();
                int month = TimeUtils.getCurrentMonth();
                int day = TimeUtils.getCurrentDay();
                if (year > oldYear || month > oldMonth || day > oldDay) {
                    isShowNotice3 = true;
                }
                if (isShowNotice3) {
                    boolean isClear = getBoolean("is_second_day_clear_notice3" + year + month + day);
                    if (!isClear) {
                        clearNotice3Ids();
                        sp.edit().remove("is_second_day_clear_notice3" + oldYear + oldMonth + oldDay).apply();
                        setBoolean("is_second_day_clear_notice3" + year + month + day, true);
                    }
                }
            }
        }
        return isShowNotice3;
    }

    /**
     * 是否今天显示初始化公告
     */
    public static boolean isTodayShowInitNotice() {
        // Unlike the notice 2 and 3 checks, this key is global rather than per user, and a new day
        // clears nothing.
        String data = getString("isShowInitNotice");
        boolean isShowInitNotice = true;
        if (!TextUtils.isEmpty(data)) {
            String[] dataSpp = data.split("-");
            if (dataSpp.length >= 3) {
                isShowInitNotice = false;
                int oldYear = Integer.parseInt(dataSpp[0]);
                int oldMonth = Integer.parseInt(dataSpp[1]);
                int oldDay = Integer.parseInt(dataSpp[2]);
                int year = TimeUtils.getCurrentYear();
                int month = TimeUtils.getCurrentMonth();
                int day = TimeUtils.getCurrentDay();
                if (year > oldYear || month > oldMonth || day > oldDay) {
                    isShowInitNotice = true;
                }
            }
        }
        return isShowInitNotice;
    }

    /**
     * 设置今天已经显示所有初始化公告
     * 暂时，存到sp里面
     */
    public static void setTodayShowAllInitNoticeTemp() {
        String year = TimeUtils.getCurrentYear() + "";
        String month = TimeUtils.getCurrentMonth() + "";
        int day = TimeUtils.getCurrentDay();
        String data = year + "-" + month + "-" + day;
        // Uses the same zero-based month format that isTodayShowInitNotice parses.
        setString("isShowInitNotice", data);
    }

    /**
     * 清空今天已经显示所有初始化公告
     * 暂时，存到sp里面
     */
    public static void cleaTodayShowInitNotice() {
        // After removal isTodayShowInitNotice returns true until the date is written again.
        sp.edit().remove("isShowInitNotice").apply();
    }

    public static void setShowNotice3() {
        String year = TimeUtils.getCurrentYear() + "";
        String month = TimeUtils.getCurrentMonth() + "";
        int day = TimeUtils.getCurrentDay();
        String data = year + "-" + month + "-" + day;
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        setString("isShowNotice3_" + uid, data);
    }

    /**
     * Appends id to an underscore-joined list unless already present; the empty starting value
     * splits to one empty entry, so a first id 5 gives "_5", a later 7 gives "_5_7", and adding 5
     * again leaves it unchanged.
     */
    public static void setNotice2Ids(String id) {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String data = getString("notice2_ids" + uid);
        // Matching is on whole entries, so id 5 is not found inside an entry 15.
        if (!Arrays.asList(data.split("_")).contains(id)) {
            data = data + "_" + id;
        }
        setString("notice2_ids" + uid, data);
    }

    public static String getNotice2Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        return getString("notice2_ids" + uid);
    }

    /**
     * Called by isShowNotice2 on a new day, which resets the list daily.
     */
    public static void clearNotice2Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("notice2_ids" + uid).apply();
    }

    /**
     * Same leading-underscore list format as setNotice2Ids, under a notice 3 key.
     */
    public static void setNotice3Ids(String id) {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String data = getString("notice3_ids" + uid);
        if (!Arrays.asList(data.split("_")).contains(id)) {
            data = data + "_" + id;
        }
        setString("notice3_ids" + uid, data);
    }

    public static String getNotice3Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        return getString("notice3_ids" + uid);
    }

    /**
     * Called by isShowNotice3 on a new day.
     */
    public static void clearNotice3Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("notice3_ids" + uid).apply();

    }



    /**
     * 显示了某个初始化公告的id
     */
    public static void setShowInitNoticeIds(String id) {
        // A global list, not keyed by uid, in the same format as the notice id lists.
        String data = getString("init_notice_ids");
        if (!Arrays.asList(data.split("_")).contains(id)) {
            data = data + "_" + id;
        }
        setString("init_notice_ids", data);

    }

    public static String getShowInitNoticeIds() {
        return getString("init_notice_ids");
    }

    public static void clearShowInitNoticeIds() {
        sp.edit().remove("init_notice_ids").apply();
    }

}
