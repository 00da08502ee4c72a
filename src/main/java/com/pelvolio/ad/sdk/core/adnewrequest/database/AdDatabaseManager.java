/*
 * Runs every ad database operation as an AsyncTask and returns read and delete results through the
 * callback held in the parameters bean. Each public method wraps its bean in a DatabaseWorkerTask
 * tagged with an operation code, adds it to taskCollection and starts it. onPostExecute removes
 * the task from the set. The one SQLiteDatabase is opened lazily by whichever task first needs it,
 * so calling initDatabase first is optional. A write replaces any row with the same id, and a
 * delete reads the row first so its contents reach the callback.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseParametersBean;
import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;
import com.pelvolio.ad.sdk.core.util.IoUtil;
import com.pelvolio.ad.sdk.core.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

public class AdDatabaseManager {

    private static final String TAG = "AdDatabaseManager";
    /**
     * Operation codes that doInBackground and onPostExecute both switch on. Any other value does
     * nothing in either step.
     */
    private static final int DATABASE_INIT = 1;
    private static final int DATABASE_READ = 2;
    private static final int DATABASE_WRITE = 3;
    private static final int DATABASE_DELETE = 4;

    /**
     * Shared by all tasks and never closed here. It stays null if opening fails, so each later
     * task tries to open it again.
     */
    private SQLiteDatabase db;
    /**
     * Holds each started task until its onPostExecute removes it. Nothing else here reads the set.
     */
    private Set<DatabaseWorkerTask> taskCollection = new HashSet<>();

    private AdDatabaseManager() {
        //注意此处是私有构造函数
    }

    /**
     * Holder class: DATA_MANAGER_AD is created when getInstance first touches this class, and JVM
     * class initialization guarantees there is one instance without explicit locking.
     */
    static class AD_DATABASE_CLASS_INSTANCE {
        private static final AdDatabaseManager DATA_MANAGER_AD = new AdDatabaseManager();

        private AD_DATABASE_CLASS_INSTANCE() {
        }
    }

    public static AdDatabaseManager getInstance() {
        return AD_DATABASE_CLASS_INSTANCE.DATA_MANAGER_AD;
    }


    /**
     * Opens the database early. Read, write and delete tasks also open it on demand.
     */
    public void initDatabase() {
        AdDatabaseParametersBean adDatabaseParametersBean = new AdDatabaseParametersBean();
        DatabaseWorkerTask databaseWorkerTask = new DatabaseWorkerTask(DATABASE_INIT, adDatabaseParametersBean);
        taskCollection.add(databaseWorkerTask);
        databaseWorkerTask.execute();
    }

    /**
     * Requires getAdDatabaseBean() to be set, because its id becomes the row key. No callback
     * fires on completion.
     */
    public void insertData(AdDatabaseParametersBean adParametersBean) {
        DatabaseWorkerTask databaseWorkerTask = new DatabaseWorkerTask(DATABASE_WRITE, adParametersBean);
        taskCollection.add(databaseWorkerTask);
        databaseWorkerTask.execute();
    }

    /**
     * Deletes by getAdId(). The callback receives the row as it was before deletion, or null if
     * there was none or the read failed.
     */
    public void deleteData(AdDatabaseParametersBean adParametersBean) {
        DatabaseWorkerTask databaseWorkerTask = new DatabaseWorkerTask(DATABASE_DELETE, adParametersBean);
        taskCollection.add(databaseWorkerTask);
        databaseWorkerTask.execute();
    }

    /**
     * The result arrives through disposeGetResult. It is null when no row matches, the database
     * could not be opened, or the query failed.
     */
    public void getData(AdDatabaseParametersBean adParametersBean) {
        DatabaseWorkerTask databaseWorkerTask = new DatabaseWorkerTask(DATABASE_READ, adParametersBean);
        taskCollection.add(databaseWorkerTask);
        databaseWorkerTask.execute();
    }


    /**
     * Any exception while opening is logged and swallowed, which leaves db null. Callers check db
     * afterwards instead of catching.
     */
    private void initDatabaseWorker() {
        try {
            if (db == null) {
                db = new AdDatabaseHelper(KlAdSdkLoader.getInstance().getContext(), AdDatabaseHelper.DATA_BASE_NAME, null, AdDatabaseHelper.VERSION).getWritableDatabase();
            }
        } catch (Exception e) {
            Log.i(TAG, "initDatabaseWorker is error !");
        }
    }

    /**
     * Deleting first makes this a replace on the primary key. Without the delete,
     * SQLiteDatabase.insert would fail on a duplicate id and keep the old row.
     */
    private void insertDataWorker(AdDatabaseBean adDatabaseBean) {
        deleteDataWorker(adDatabaseBean.getId());
        insert(adDatabaseBean);
    }

    /**
     * The report object is turned into bytes by IoUtil. A failure is only logged, and because
     * insertDataWorker has already deleted the old row, no row for that id remains.
     */
    private void insert(AdDatabaseBean adDatabaseBean) {
        try {
            ContentValues values = new ContentValues();
            values.put(AdDatabaseHelper.KEY_ID, adDatabaseBean.getId());
            values.put(AdDatabaseHelper.KEY_FILENAME, adDatabaseBean.getFileName());
            values.put(AdDatabaseHelper.KEY_REPORT, IoUtil.adRequestToByteArray(adDatabaseBean.getAdReportBean()));
            db.insert(AdDatabaseHelper.DATA_BASE_NAME, null, values);

        }catch (Exception e){
            Log.i(TAG, "insert Database is error !");
        }
    }


    private void deleteDataWorker(long id) {

        try {
            String where = AdDatabaseHelper.KEY_ID + "=?";
            String[] whereValue = {String.valueOf(id)};
            db.delete(AdDatabaseHelper.DATA_BASE_NAME, where, whereValue);

        } catch (Exception e) {
            Log.i(TAG, "deleteDataWorker is error !");
        }
    }

    /**
     * Reads columns by position, 0 for id, 1 for filename and 2 for report, which matches the
     * column order in AdDatabaseHelper.onCreate. Because id is the primary key, at most one row
     * matches. Returns null when there is no match or on any error, and the finally block always
     * closes the cursor.
     */
    private AdDatabaseBean getDataWorker(long id) {
        AdDatabaseBean beanInstance = null;
        Cursor cursor = null;
        try {
            //查询的SQL语句
            String sql = StringUtil.join("SELECT * FROM ", AdDatabaseHelper.DATA_BASE_NAME, " WHERE ", AdDatabaseHelper.KEY_ID, "=", id);
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    beanInstance = new AdDatabaseBean();
                    beanInstance.setId(cursor.getLong(0));
                    beanInstance.setFileName(cursor.getString(1));
                    beanInstance.setAdReportBean(IoUtil.byteArrayToAdRequest(cursor.getBlob(2)));
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getDataWorker is error !");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beanInstance;
    }

    /**
     * One queued operation. Its type picks the branch in both the background step and the
     * main-thread completion step.
     */
    class DatabaseWorkerTask extends AsyncTask<Void, Void, Object> {
        int type;
        AdDatabaseParametersBean bean;

        DatabaseWorkerTask(int type, AdDatabaseParametersBean bean) {
            this.bean = bean;
            this.type = type;
        }

        /**
         * Runs on a background thread. Each branch other than init opens the database if needed
         * and skips the work while db is still null, which leaves object null.
         */
        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            switch (type) {
                case DATABASE_INIT:
                    initDatabaseWorker();
                    break;
                case DATABASE_READ:
                    if (db == null) {
                        initDatabaseWorker();
                    }
                    if (db != null) {
                        object = getDataWorker(bean.getAdId());
                    }
                    break;
                case DATABASE_WRITE:
                    if (db == null) {
                        initDatabaseWorker();
                    }
                    if (db != null) {
                        insertDataWorker(bean.getAdDatabaseBean());
                    }
                    break;
                case DATABASE_DELETE:
                    if (db == null) {
                        initDatabaseWorker();
                    }
                    if (db != null) {
                        // Reads before deleting so the delete callback still sees the removed
                        // row's contents.
                        object = getDataWorker(bean.getAdId());
                        deleteDataWorker(bean.getAdId());
                    }
                    break;
                default:
                    break;
            }
            return object;
        }

        /**
         * Runs on the main thread. The task is dropped from taskCollection before any callback
         * runs, and the init and write branches report nothing.
         */
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            taskCollection.remove(this);
            switch (type) {
                case DATABASE_INIT:
                    break;
                case DATABASE_READ:
                    if (bean.getDisposeDatabaseCallback() != null) {
                        bean.getDisposeDatabaseCallback().disposeGetResult(bean.getAdRequestBean(), object);
                    }
                    break;
                case DATABASE_WRITE:
                    break;
                case DATABASE_DELETE:
                    if (bean.getDisposeDatabaseCallback() != null) {
                        // adType and the request come from the parameters bean, not from the
                        // deleted row.
                        bean.getDisposeDatabaseCallback().disposeDeleteResult(bean.getAdId(), bean.getAdType(), object, bean.getAdRequestBean());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
