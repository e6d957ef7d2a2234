/*
 * Opens the SDK's user database file at version 1 and creates the user table from UserInfoDao's
 * SQL when the file is first created.
 */
package com.belnotra.sysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建与更新数据库
 */

public class MwDataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "BELNOTRA_SDK.db";
    public static final int VERSION = 1;
    public MwDataBaseHelper(Context ctx) {
        super(ctx ,DATABASE_NAME,null,VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserInfoDao.CREATE_TABLE_SQL);
    }

    /**
     * Empty, so raising VERSION leaves an existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
