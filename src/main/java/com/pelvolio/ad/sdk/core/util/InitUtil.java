/*
 * Reads a numeric customer id from a content provider and returns it as the channel string when
 * the raw channel equals FANGYITONG; any other channel is returned unchanged.
 */
package com.pelvolio.ad.sdk.core.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pelvolio.ad.sdk.core.personal.KlAdSdkLoader;

public final class InitUtil {
    public static final String FANGYITONG = "fangyitong";

    private InitUtil() {

    }

    /**
     * get 12 content ,content://com.syu.ms.provider
     *
     * @return default value is 0
     */
    public static int getCustomerId() {
        int customerId = 0;
        ContentResolver resolver = KlAdSdkLoader.getInstance().getContext().getContentResolver();
        Uri uri = Uri.parse("content://com.syu.ms.provider");
        // Queries with the string "12" as the selection and no projection, selection arguments or
        // sort order.
        Cursor cursor = resolver.query(uri, null, Integer.toString(12), null, null);
        try {
            // Only the first column of the first row is read. An empty cursor, or any exception
            // here (a null cursor included), leaves the result at 0.
            if (cursor.moveToFirst()) {
                customerId = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }

        return customerId;
    }

    /**
     * get channel
     *
     * @param channel raw
     * @return channel
     */
    public static String getChannel(String channel) {
        if (FANGYITONG.equals(channel)) {
            int customerId = getCustomerId();
            return String.valueOf(customerId);
        } else {
            return channel;
        }
    }
}
