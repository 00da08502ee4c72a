/*
 * Provides stream helpers used around ad data: Java serialization of AdReportBean to and from byte
 * arrays, an HTTP download into a caller's stream under one time budget, bitmap decoding from a
 * file stream, and choosing a cache directory. Helpers that open streams close them through
 * closeStream. The serialization, download and decode helpers catch failures and report them as
 * null or false instead of throwing.
 */
package com.pelvolio.ad.sdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdReportBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IoUtil {

    private static final String TAG = "IoUtil";
    // 流的缓存最大空间
    public final static int STREAM_MAX_SIZE = 8 * 1024; // 8Kb

    /**
     * A null argument is ignored, and any exception from close is printed, not rethrown.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static AdReportBean byteArrayToAdRequest(final byte[] bytes) {
        AdReportBean adReportBean = null;

        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            // The result is null when bytes is null, is not a serialized stream, or holds
            // something other than an AdReportBean, since each of these throws into the catch
            // below.
            adReportBean = (AdReportBean) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(ois);
            closeStream(bais);
        }

        return adReportBean;
    }

    public static byte[] adRequestToByteArray(final AdReportBean adReportBean) {
        byte[] dataArray = null;

        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(adReportBean);
            // The flush pushes the object stream's buffered block data into baos; without it
            // toByteArray could return a truncated stream. Any serialization error leaves the
            // result null.
            oos.flush();
            dataArray = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(oos);
            closeStream(baos);
        }

        return dataArray;
    }

    /**
     * 将url非成流的内容写入outputStream，(使用缓存流)
     *
     * @param urlString  url
     * @param outStream  outputstream
     * @param timeOut    连接、读取及下载总时长的超时时间
     * @param bufferSize 缓存流大小
     * @return 是否成功，如果下载出现异常或timerout：false
     */
    public static boolean downloadUrlToStream(String urlString,
                                              OutputStream outStream, int timeOut, int bufferSize) {
        // The start time feeds the elapsed-time check in the copy loop, so the same timeOut in
        // milliseconds bounds the connect, each read and the whole transfer.
        long startTime = SystemClock.elapsedRealtime();
        boolean isTimerOut = false;
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        boolean isSuccess = true;

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(timeOut);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setReadTimeout(timeOut);
            LogUtil.i(TAG, "begin http connection");
            int responseCode = urlConnection.getResponseCode();
            LogUtil.i(TAG, "getResponseCode = " + responseCode);
            // Any status other than 200 returns false at once; the finally block still disconnects
            // and closes whatever was opened.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }

            in = new BufferedInputStream(urlConnection.getInputStream(),
                    bufferSize);
            out = new BufferedOutputStream(outStream, bufferSize);

            int oneByte;
            // Copies one byte at a time through the buffers. Elapsed time is checked after each
            // read and that byte is still written, so with timeOut 5000 a byte read at 5001 ms is
            // kept and the loop then stops.
            while (!isTimerOut && (oneByte = in.read()) != -1) {
                isTimerOut = timeOut < (SystemClock.elapsedRealtime() - startTime);
                out.write(oneByte);
            }

            if (isTimerOut) {// timer out
                LogUtil.i(TAG, "下载 timer out");
                isSuccess = false;
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "http connect Exception = " + e.getMessage());
            isSuccess = false;
            e.printStackTrace();
        } finally {
            LogUtil.i(TAG, "http finally");
            if (null != urlConnection) {
                urlConnection.disconnect();
            }

            // Closing the buffered wrapper flushes it into outStream and also closes outStream, so
            // the caller's stream is closed when this returns.
            closeStream(out);
            closeStream(in);
        }

        return isSuccess;
    }

    /**
     * 将流内容转换成图片
     *
     * @param fileInput
     * @return Bitmap
     */
    public static Bitmap stream2Bitmap(FileInputStream fileInput) {
        Bitmap bitmap = null;

        try {
            // The stream is always closed in finally, so the caller cannot reuse it; a decode
            // failure gives a null bitmap.
            FileDescriptor fd = fileInput.getFD();
            if (fd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fd);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(fileInput);
        }

        return bitmap;
    }

    /**
     * 通过传入的参数获取缓存目录
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File file = new File(getDiskCacheDirPath(context, uniqueName));

        return file;
    }

    public static String getDiskCacheDirPath(Context context, String uniqueName) {
        String path = "";
        // The internal cache is chosen only when external storage is both not mounted and
        // removable; otherwise the external cache is used. For uniqueName "img" the result is the
        // chosen cache path, a separator, then "img".
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.isExternalStorageRemovable()) {
            path = context.getCacheDir().getPath() + File.separator + uniqueName;
        } else {
            path = context.getExternalCacheDir().getPath() + File.separator + uniqueName;
        }
        return path;
    }
}
