/*
 * Defines the single SQLite table used by AdDatabaseManager, which has the same name as the
 * database file. Its columns are an int id primary key, a filename and a report. SQLiteOpenHelper
 * runs onCreate only when the database file is first created, which happens on the first
 * getWritableDatabase call. onUpgrade is empty, so raising VERSION leaves the existing table
 * unchanged.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATA_BASE_NAME = "kao_la_data";
    public static final int VERSION = 1;
    public static final String KEY_ID = "id";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_REPORT = "report";

    /**
     * Package-private, so only classes in this package, such as AdDatabaseManager, can build it.
     */
    AdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // 数据库实际上是没有被创建或者打开的,直到getWriteableDatabase() 或者getReadableDatabase()方法第一次被调用时才会进行创建或者打开
        // 创建表kao_la_data,字段有:id,filename,report
        db.execSQL("create table " + DATA_BASE_NAME + "(" +
                KEY_ID + " int " + "primary key not null, " +
                KEY_FILENAME + " TEXT, " +
                KEY_REPORT + " TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
