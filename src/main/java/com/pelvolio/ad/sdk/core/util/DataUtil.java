/*
 * Formats a millisecond count as a minutes:seconds string.
 */
package com.pelvolio.ad.sdk.core.util;

public class DataUtil {

    /**
     * Minutes are not capped at 60 and no hour part is produced; for example, 3725000 ms gives
     * 3725 s, so 62 minutes and 5 seconds, shown as "62:05", and 59999 ms gives "00:59".
     */
    public static String getStrTime(int timeMillis) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        String strtime = "";
        second = timeMillis / 1000;
        if (second < 60) {
            minute = 0;
        } else {
            minute = second / 60;
            second = second % 60;
        }

        if (minute < 10) {
            strtime += "0" + minute + ":";
        } else {
            strtime += minute + ":";
        }
        if (second < 10) {
            strtime += "0" + second;
        } else {
            strtime += second;
        }

        return strtime;
    }
}
