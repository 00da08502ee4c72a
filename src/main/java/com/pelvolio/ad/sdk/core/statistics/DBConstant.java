/*
 * Holds the name and columns of the single SQLite table that queues statistic events, plus a
 * factory that creates it. DBOpenHelper calls the factory when the database is created or rebuilt,
 * and StatisticsDbManager reads columns by position in the order declared here: _id, type, value,
 * active.
 */
package com.pelvolio.ad.sdk.core.statistics;

import android.database.sqlite.SQLiteDatabase;

public class DBConstant {

    /**
     * statistic_list表
     */
    public static final String TABLE_STATISTIC_LIST = "statistic_list";
    public static final String FIELD_STATISTIC_ID = "_id";
    public static final String FIELD_STATISTIC_TYPE = "type";
    public static final String FIELD_STATISTIC_VALUE = "value";
    public static final String FIELD_STATISTIC_ACTIVE = "active";

    /**
     * DB table create
     */
    public static class TableCreateFactory {

        public static void createTable(SQLiteDatabase db, String tableName) {
            // Any other table name is ignored silently, so a new table needs its own branch here.
            if (TABLE_STATISTIC_LIST.equals(tableName)) {
                createTableStatisticList(db);
            }
        }

        private static void createTableStatisticList(SQLiteDatabase db) {
            StringBuffer buffer = new StringBuffer();

            // IF NOT EXISTS lets this run again on an existing database without raising an error.
            buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_STATISTIC_LIST)
                    .append("(")
                    .append(FIELD_STATISTIC_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_STATISTIC_TYPE).append(" INTEGER,")
                    .append(FIELD_STATISTIC_VALUE).append(" TEXT,")
                    .append(FIELD_STATISTIC_ACTIVE).append(" TEXT)");

            db.execSQL(buffer.toString());
        }
    }
}
