/*
 * Wraps a Context so that databases opened through it live under a fixed folder in external
 * storage when FileUtils reports an SD card, and otherwise at the wrapped context's usual database
 * path. getDatabasePath picks the location and creates the folder and an empty file there. Both
 * openOrCreateDatabase overrides open whatever file getDatabasePath returns.
 */
package com.belnotra.sysdk.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belnotra.sysdk.utils.FileUtils;
import com.belnotra.sysdk.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 将数据库存放到外部存储目录的Context
 */

public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    /**
     * Returns the external file only once it exists. If createNewFile reports false the result is
     * null; an IOException instead falls back to the wrapped context's path.
     */
    @Override
    public File getDatabasePath(String name) {
        if (FileUtils.hasSDCard()) {
            String dbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mwzs" + File.separator + "database";
            String dbPath = dbDir + File.separator + name;
            File dirFile = new File(dbDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File dbFile = new File(dbPath);
            boolean isFileCreateSuccess = false;
            if (!dbFile.exists()) {
                try {
                    isFileCreateSuccess = dbFile.createNewFile();
                } catch (IOException e) {
                    Logger.i("DatabaseContext", e.getMessage());
                    return super.getDatabasePath(name);
                }
            } else {
                isFileCreateSuccess = true;
            }

            return isFileCreateSuccess ? dbFile : null;
        }
        return super.getDatabasePath(name);
    }

    /**
     * The mode and factory arguments are ignored; the database is opened with no cursor factory at
     * the path getDatabasePath chose.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    /**
     * Behaves like the three-argument form, so the error handler is not passed on either.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
