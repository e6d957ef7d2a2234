/*
 * Stores remembered login accounts in one SQLite table with unique usernames, through a helper
 * whose storage location depends on the Android version. insert replaces a whole row and update
 * merges only non-empty fields, both keyed by username; updateMobile and updatePwd match on
 * user_id instead. Reads turn cursor rows into UserInfoDaoEntity objects column by column, and
 * getLastLoginUserInfo takes the first row of getUserInfoList's newest-first order. closeDataBase
 * releases the helper, so it must be the last call.
 */
package com.belnotra.sysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.utils.LogUtils;
import com.belnotra.sysdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户表
 */

public class UserInfoDao {

    /**
     * Set once in the constructor and used by every method; closeDataBase sets it back to null.
     */
    public MwDataBaseHelper mDataBaseHelper = null;

    public UserInfoDao(Context context) {
        //安卓11适配
        LogUtils.i("Build.VERSION.SDK_INT:"+ Build.VERSION.SDK_INT);
        // On API 30 and above the passed context is not used: the helper is built on
        // ContextProvider.context at the default database location. Below that, DatabaseContext
        // may put the file in external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mDataBaseHelper = new MwDataBaseHelper(ContextProvider.context);
        } else {
            DatabaseContext databaseContext = new DatabaseContext(context);
            mDataBaseHelper = new MwDataBaseHelper(databaseContext);
        }

    }

    public final static String TABLE_NAME = "mw_user_info";

    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";
    public final static String NICKNAME = "nickname";
    public final static String USER_ID = "user_id";
    public final static String MOBILE = "mobile";
    public final static String TOKEN = "token";
    /**
     * CREATE_TIME and AVATAR name no column in CREATE_TABLE_SQL; the other constants match the
     * table's columns.
     */
    public final static String CREATE_TIME = "crete_time";
    public final static String LAST_LOGIN_TIME = "last_login_time";
    public final static String AVATAR = "avatar";
    /**
     * The table adds an autoincrement id and unique(username), so each username has at most one
     * row, and insert deletes before inserting.
     */
    public final static String CHANEL_ID = "chanel_id";
    //创建table sql 语句
    public static final String CREATE_TABLE_SQL = "create table if not exists mw_user_info(" +
            "id integer primary key autoincrement," +
            "username text not null," +
            "password text ," +
            "nickname text," +
            "user_id text," +
            "mobile text," +
            "token text," +
            "chanel_id text," +
            "last_login_time text," +
            "unique(username)" +
            ");";

    /**
     * A null entity or empty username does nothing. Otherwise the existing row for that username
     * is deleted and a new one inserted with all eight fields, so null fields become NULL columns
     * and the row gets a fresh id. Example: inserting alice twice leaves one alice row holding the
     * second call's values.
     */
    public void insert(UserInfoDaoEntity entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getUsername())) {
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            db.delete(TABLE_NAME, USERNAME + "=?", new String[]{entity.getUsername()});
            values.put(USERNAME, entity.getUsername());
            values.put(USER_ID, entity.getUserid());
            values.put(NICKNAME, entity.getNickname());
            values.put(MOBILE, entity.getMobile());
            values.put(PASSWORD, entity.getPwd());
            values.put(TOKEN, entity.getToken());
            values.put(LAST_LOGIN_TIME, entity.getLastLoginTime());
            values.put(CHANEL_ID, entity.getChannelId());
            // The returned row id, or -1 on failure, is only logged.
            long pk = db.insert(TABLE_NAME, null, values);
            Logger.i("insert", pk + "");
            values.clear();
        }
    }

    //更新数据库
    public void update(UserInfoDaoEntity entity) {
        // Writes only non-empty fields to the row matched by username, so blank fields keep their
        // stored values. Example: an entity with username a and token t changes only a's token. If
        // no row matches, nothing changes.
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        if (entity != null && !TextUtils.isEmpty(entity.getUsername())) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(entity.getPwd())) {
                values.put(PASSWORD, entity.getPwd());
            }
            if (!TextUtils.isEmpty(entity.getNickname())) {
                values.put(NICKNAME, entity.getNickname());
            }
            if (!TextUtils.isEmpty(entity.getMobile())) {
                values.put(MOBILE, entity.getMobile());
            }
            if (!TextUtils.isEmpty(entity.getUserid())) {
                values.put(USER_ID, entity.getUserid());
            }
            if (!TextUtils.isEmpty(entity.getToken())) {
                values.put(TOKEN, entity.getToken());
            }
            if (!TextUtils.isEmpty(entity.getLastLoginTime())) {
                values.put(LAST_LOGIN_TIME, entity.getLastLoginTime());
            }
            if (!TextUtils.isEmpty(entity.getUsername())) {
                values.put(USERNAME, entity.getUsername());
            }
            if (!TextUtils.isEmpty(entity.getChannelId())) {
                values.put(CHANEL_ID, entity.getChannelId());
            }
            db.update(TABLE_NAME, values, USERNAME + "=?", new String[]{entity.getUsername()});
            values.clear();
        }
    }

    //更新数据库
    public void updateMobile(String userId, String mobile) {
        // Sets mobile on every row whose user_id equals userId. A null mobile or an empty userId
        // skips the update, but an empty-string mobile is stored.
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        if (mobile != null && !TextUtils.isEmpty(userId)) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(userId)) {
                values.put(MOBILE, mobile);
            }
            db.update(TABLE_NAME, values, USER_ID + "=?", new String[]{userId});
            values.clear();
        }
    }

    //更新数据库
    public void updatePwd(String userId, String pwd) {
        // Same pattern for the password: a null pwd or an empty userId skips the update, while an
        // empty string is stored.
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        if (pwd != null && !TextUtils.isEmpty(userId)) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(userId)) {
                values.put(PASSWORD, pwd);
            }
            db.update(TABLE_NAME, values, USER_ID + "=?", new String[]{userId});
            values.clear();
        }
    }

    /**
     * Both getters may return the same object, so isOpen is checked before each close. The field
     * is then nulled, and any later call on this DAO throws NullPointerException.
     */
    public void closeDataBase() {
        SQLiteDatabase readableDatabase = mDataBaseHelper.getReadableDatabase();
        SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
        if (readableDatabase.isOpen()) {
            readableDatabase.close();
        }
        if (writableDatabase.isOpen()) {
            writableDatabase.close();
        }
        mDataBaseHelper.close();
        mDataBaseHelper = null;
    }

    /**
     * Deletes that username's row; if no row matches, nothing is deleted.
     */
    public void deleteByName(String name) {
        mDataBaseHelper.getWritableDatabase().delete(TABLE_NAME, USERNAME + "=?", new String[]{name});
    }

    //保留指定用户，其他用户删除
    public void removeToOnlyOne(String username) {
        // Runs only when the table has at least one row, and then deletes every row whose username
        // differs from the given one. Example: rows a, b and c with username b leave only b; a
        // username not in the table removes all rows.
        SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
        Cursor cursor = writableDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor.moveToLast()) {
            writableDatabase.delete(TABLE_NAME, USERNAME + "!=?", new String[]{username});
        }
        cursor.close();
    }

    /**
     * Usernames are unique, so the list holds at most one entity. The password is not read here,
     * unlike getUserInfoList and queryByUserId. With no match this returns an empty entity rather
     * than null, so callers must check its fields.
     */
    public UserInfoDaoEntity getUserInfoByName(String name) {
        List<UserInfoDaoEntity> entityList = new ArrayList<>();
        SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
        Cursor cursor = writableDatabase.query(TABLE_NAME, null, USERNAME + "=?", new String[]{name}, null, null, null);
        while (cursor.moveToNext()) {
            UserInfoDaoEntity entity = new UserInfoDaoEntity();
            entity.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            entity.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
            entity.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            entity.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
            entity.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
            entity.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            entity.setChannelId(cursor.getString(cursor.getColumnIndex(CHANEL_ID)));
            entityList.add(entity);
        }
        cursor.close();
        if (entityList.size() > 0) {
            return entityList.get(0);
        }
        return new UserInfoDaoEntity();
    }

    //获取所有用户
    public ArrayList<UserInfoDaoEntity> getUserInfoList() {
        // Reads every row with all fields, including the password, largest last_login_time first.
        // The column is text, so the sort compares strings; an empty table gives an empty list.
        SQLiteDatabase readableDatabase = mDataBaseHelper.getReadableDatabase();
        ArrayList<UserInfoDaoEntity> list = new ArrayList<>();
        Cursor cursor = readableDatabase.query(TABLE_NAME, null, null, null, null, null, LAST_LOGIN_TIME + " DESC");
        while (cursor.moveToNext()) {
            UserInfoDaoEntity entity = new UserInfoDaoEntity();
            entity.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            entity.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
            entity.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            entity.setPwd(cursor.getString(cursor.getColumnIndex(PASSWORD)));
            entity.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
            entity.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
            entity.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            entity.setChannelId(cursor.getString(cursor.getColumnIndex(CHANEL_ID)));
            list.add(entity);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the row with the greatest last_login_time string, or null when the table has no
     * rows.
     */
    public UserInfoDaoEntity getLastLoginUserInfo() {
        ArrayList<UserInfoDaoEntity> userInfoList = getUserInfoList();
        if (userInfoList != null && userInfoList.size() > 0) {
            return userInfoList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns null for an empty userId or when no row matches. user_id is not unique in the
     * schema, so with duplicates the result is whichever row the query yields first. The cursor is
     * closed on both paths before returning.
     */
    public UserInfoDaoEntity queryByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();

        Cursor cursor = writableDatabase.query(
                TABLE_NAME,
                null,
                USER_ID + "=?",
                new String[]{userId},
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            UserInfoDaoEntity entity = new UserInfoDaoEntity();
            entity.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            entity.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
            entity.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            entity.setPwd(cursor.getString(cursor.getColumnIndex(PASSWORD)));
            entity.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
            entity.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
            entity.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            entity.setChannelId(cursor.getString(cursor.getColumnIndex(CHANEL_ID)));
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return entity;
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }
    }

}
