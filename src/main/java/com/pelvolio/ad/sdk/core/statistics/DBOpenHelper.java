/*
 * Opens the SDK's statistics database and keeps its schema at VERSION. A fresh install creates the
 * table through DBConstant. An upgrade that passes version 2, or any downgrade, drops the table
 * and recreates it, so rows queued before then are lost. getWritableDatabase is wrapped so that a
 * failure gives null instead of an exception.
 */
package com.pelvolio.ad.sdk.core.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "PelvolioAd.db";

    public static final int DB_VERSION_1 = 1;
    public static final int DB_VERSION_2 = 2;
    public static final int VERSION = DB_VERSION_2;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBConstant.TableCreateFactory.createTable(db, DBConstant.TABLE_STATISTIC_LIST);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();

            boolean needUpdateOk = false;
            // The loop runs from oldVersion up to VERSION inclusive. For example, upgrading from 1
            // to 2 visits i=1, which has no step, and then i=2, which rebuilds the table.
            for (int i = oldVersion; i <= VERSION; i++) {
                switch (i) {
                    case DBOpenHelper.DB_VERSION_2:
                        needUpdateOk = updateToVersion2(db);
                        break;
                    default:
                        break;
                }
            }

            // The version is set and the transaction committed only if a step reported success.
            // Otherwise endTransaction rolls back the drop and create, and an exception thrown by
            // a step is swallowed the same way.
            if (needUpdateOk) {
                db.setVersion(VERSION);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    /**
     * 版本2更新
     *
     * @param db
     */
    private boolean updateToVersion2(SQLiteDatabase db) {
        dropTables(db);
        onCreate(db);

        return true;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Callers receive null when the database cannot be opened and must check for it.
        return null;
    }

    /**
     * 版本迁移删除所有表
     *
     * @param db
     */
    private void dropTables(SQLiteDatabase db) {

        String updateSql = "DROP TABLE IF EXISTS " + DBConstant.TABLE_STATISTIC_LIST;
        db.execSQL(updateSql);
    }
}
