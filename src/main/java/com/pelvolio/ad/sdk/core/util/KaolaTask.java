package com.pelvolio.ad.sdk.core.util;

import android.os.AsyncTask;

/**
 * 后台任务: doInBackground runs off the main thread and onPostExecute runs on it with its result.
 * Started by execute().
 */
public abstract class KaolaTask extends AsyncTask<Object, Void, Object> {
}
