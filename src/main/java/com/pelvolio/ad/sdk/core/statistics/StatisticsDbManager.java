/*
 * Stores statistic events in the statistic_list table and reads, marks and deletes them through
 * one process-wide instance whose public methods are synchronized on it. addEvent writes one row
 * per event. getEvents returns the type-0 rows for the upload service. getActiveEvent and
 * updateActive work on the rows of a given type, and deleteEvents removes a row by id once it has
 * been uploaded. Failures are printed and swallowed, so callers see null, nothing, or an unchanged
 * table.
 */
package com.pelvolio.ad.sdk.core.statistics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StatisticsDbManager {

    private static StatisticsDbManager sStatisticsDbManager;
    private SQLiteDatabase mDatabase;
    private Context mContext;

    public static StatisticsDbManager getInstance(Context context) {
        if (sStatisticsDbManager == null) {
            synchronized (StatisticsDbManager.class) {
                if (sStatisticsDbManager == null) {
                    // An Activity context is swapped for its application context so the cached
                    // singleton does not hold the Activity. Other contexts are kept as given.
                    if (context instanceof Activity) {
                        context = context.getApplicationContext();
                    }
                    sStatisticsDbManager = new StatisticsDbManager(context);
                }
            }
        }

        return sStatisticsDbManager;
    }

    private StatisticsDbManager(Context context) {
        // With a null context mDatabase stays null, and because the instance is cached this lasts
        // for the whole process. Every later call then throws inside its try block and is caught
        // there.
        if (context == null) {
            return;
        }
        mContext = context;
        DBOpenHelper helper = new DBOpenHelper(context);
        // This can be null, because DBOpenHelper.getWritableDatabase returns null when opening
        // fails.
        mDatabase = helper.getWritableDatabase();
    }

    public synchronized void addEvent(Event event) {
        if (event == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(DBConstant.FIELD_STATISTIC_TYPE, event.getType());
        String url = "";
        try {
            url = event.getUrl();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An event whose URL is empty, or whose URL getter throws, is not stored, because the URL
        // is what the row later uploads.
        if (TextUtils.isEmpty(url)) {
            // 无内容的上报，丢弃
            return;
        } else {
            cv.put(DBConstant.FIELD_STATISTIC_VALUE, url);
        }
        cv.put(DBConstant.FIELD_STATISTIC_ACTIVE, event.getActive());
        try {
            mDatabase.insert(DBConstant.TABLE_STATISTIC_LIST, null, cv);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * events itself must be non-null, while null entries are skipped by addEvent. The whole batch
     * holds the lock, but each row is inserted separately, so a failed insert does not undo the
     * others.
     */
    public synchronized void addEvents(List<Event> events) {
        for (Event event : events) {
            addEvent(event);
        }
    }

    public synchronized ArrayList<Event> getEvents() {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The query matches type 0 only, so rows of other types, such as the type-1 activation
            // row, are never returned for upload.
            sb.append(StringUtil.join("SELECT * FROM ", DBConstant.TABLE_STATISTIC_LIST,
                    " WHERE ",
                    DBConstant.FIELD_STATISTIC_TYPE, "=", 0));

            cursor = mDatabase.rawQuery(sb.toString(), null);
            if (cursor == null) {
                return null;
            }
            ArrayList<Event> result = new ArrayList<>();

            Event event;
            while (cursor.moveToNext()) {
                event = new Event();
                // Columns are read by position, in the order DBConstant creates them. The active
                // column is not read here.
                event.setId(cursor.getLong(0));
                event.setType(cursor.getInt(1));
                event.setUrl(cursor.getString(2));
                if (event != null) {
                    result.add(event);
                }
            }

            return result;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // Returns null on any failure, which differs from the empty list returned when no rows
        // match.
        return null;
    }

    public synchronized Event getActiveEvent(int type) {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtil.join("SELECT * FROM ", DBConstant.TABLE_STATISTIC_LIST,
                    " WHERE ",
                    DBConstant.FIELD_STATISTIC_TYPE, "=", type));

            cursor = mDatabase.rawQuery(sb.toString(), null);
            if (cursor == null) {
                return null;
            }

            Event event = null;
            // When several rows match, each iteration replaces event, so the last row the cursor
            // returns wins. The result is null if no row matches.
            while (cursor.moveToNext()) {
                event = new Event();
                event.setId(cursor.getLong(0));
                event.setType(cursor.getInt(1));
                event.setUrl(cursor.getString(2));
                event.setActive(cursor.getString(3));
            }

            return event;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Deletes by primary key, so an id with no row removes nothing.
     */
    public synchronized void deleteEvents(long id) {
        String sql = StringUtil.join("DELETE FROM ", DBConstant.TABLE_STATISTIC_LIST,
                " WHERE ",
                DBConstant.FIELD_STATISTIC_ID, "=", id);
        try {
            mDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row of the type is set to active 1. Because the column has TEXT affinity, SQLite
     * stores this as the text '1', which makes StatisticsManager.isActive true afterwards.
     */
    public synchronized void updateActive(int type) {
        String sql = StringUtil.join("UPDATE ", DBConstant.TABLE_STATISTIC_LIST,
                " SET ",
                DBConstant.FIELD_STATISTIC_ACTIVE, "=", "1 WHERE type=" + type);
        try {
            mDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors while closing are printed and ignored so they do not replace the method's own result.
     */
    private void closeCursor(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
