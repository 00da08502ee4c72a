/*
 * Static helpers that read device and environment details: the DNS property, app version, a hashed
 * device identifier, IMSI and carrier code, a local IPv4 address and the screen size. The app
 * version, identifier and screen size are kept in static fields after they are computed. The
 * identifier comes from telephony values and ANDROID_ID when the device id can be read; otherwise
 * it is built by hashing lengths of Build fields and the serial, and each variant is passed
 * through AdRequestUtil.hashKeyForDisk.
 */
package com.pelvolio.ad.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备信息相关的工具类
 *
 */
public final class DeviceUtil {

    private static final int PRIVIDER_UNKNOWN = 0;
    private static final int PRIVIDER_CHINA_MOBILE = 1;
    private static final int PRIVIDER_CHINA_UNICOM = 2;
    private static final int PRIVIDER_CHINA_TELE = 3;

    private DeviceUtil() {

    }

    /**
     * Runs "getprop net.dns1" and returns the first output line, or null if the command cannot
     * start or prints nothing. The reader is closed and the process destroyed in every case.
     */
    public static String getDeviceDns() {
        String dns1 = null;
        Process p = null;
        BufferedReader pin = null;
        String dns1_prop = "net.dns1";
        try {
            p = Runtime.getRuntime().exec("getprop " + dns1_prop);
            pin = new BufferedReader(new InputStreamReader(p.getInputStream()));
            dns1 = pin.readLine();
        } catch (java.io.IOException e) {
            return null;
        } finally {
            if(pin != null) {
                try {
                    pin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return dns1;
    }

    private static String mVersion;

    /**
     * A failed lookup leaves mVersion null, so the next call tries again instead of returning a
     * cached value.
     */
    public static String getVersionName(Context pContext) {
        if (!TextUtils.isEmpty(mVersion)) {
            return mVersion;
        }
        try {
            mVersion = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName;

        } catch (Throwable pE) {
            pE.printStackTrace();
        }
        return mVersion;
    }

    private static String mUdid = "123";

    /**
     * 获取唯一标识码
     *
     * @return
     */
    public static String getUdid(Context pContext) {
        // The cached id is returned only when the context is null and the cached value passes
        // isIdValid; any non-null context recomputes and overwrites it.
        if (isIdValid(mUdid) && pContext == null)
            return mUdid;

        String result = getMyUUID(pContext);
        mUdid = result;
        return mUdid;
    }

    /**
     * Empty, "0" and "null" in any letter case count as invalid.
     */
    private static boolean isIdValid(String pId) {
        if (TextUtils.isEmpty(pId) || "0".equals(pId) || "null".equalsIgnoreCase(pId))
            return false;

        return true;
    }


    /**
     * 得到全局唯一UUID
     */
    private static final String SERIAL = "serial";

    private static String getMyUUID() {
        int abiLength = 0;
        // On SDK levels above 20, the lengths of all supported ABI names are added up; older
        // levels use the length of CPU_ABI.
        if (Build.VERSION.SDK_INT > 20) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (abi != null)
                    abiLength += abi.length();
            }
        } else {
            abiLength = Build.CPU_ABI.length();
        }

        // Each Build field contributes one digit, its length mod 10; for example, a 12-character
        // BOARD adds "2". This gives a 9-character string after the fixed prefix.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +

                abiLength % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        String serial = null;
        try {
            // The serial is read through reflection, and this branch returns right away. If
            // reading fails, the literal "serial" is hashed in its place by the final return.
            serial = Build.class.getField("SERIAL").get(null).toString();

            //使用serial号
            return AdRequestUtil.hashKeyForDisk(new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString());
        } catch (Exception exception) {
            serial = SERIAL; // 随便一个初始化
    }
    //使用硬件信息拼凑出来的号码
    return AdRequestUtil.hashKeyForDisk(new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString());
}

    /**
     * 得到全局唯一UUID
     */
    private static String getMyUUID(Context pContext) {
        // Falls back to the Build-based id when there is no telephony service, the device id
        // throws SecurityException, or the id is null.
        final TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return getMyUUID();
        }
        final String tmDevice;
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
            // Without the phone permission, or on Android 10 and later, the id is not given.
            return getMyUUID();
        }
        if (tmDevice == null) {
            return getMyUUID();
        }
        Pattern p = Pattern.compile("0");
        Matcher m = p.matcher(tmDevice);
        int tmDeviceZeroCount = 0;
        // After reset, find() walks non-overlapping matches from the start, so the loop counts
        // every "0" in the id.
        m.find();
        m.reset();
        while (m.find()) {//不相交
            tmDeviceZeroCount++;
        }
        String tmDevice2;
        // An id made only of zeros, or an empty one where both counts are 0, is replaced with the
        // current time in milliseconds, so such devices get a new value on each computation.
        if (tmDeviceZeroCount == tmDevice.length()) {
            tmDevice2 = String.valueOf(System.currentTimeMillis());
        } else {
            tmDevice2 = String.valueOf(tmDevice);
        }
        final String tmSerial;
        // A null SIM serial becomes the string "null" through String.valueOf.
        tmSerial = String.valueOf(tm.getSimSerialNumber());
        final String androidId;
        androidId = Settings.Secure.getString(pContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID deviceUuid;
        // The most significant half is the ANDROID_ID hash. The least significant half puts the
        // device id hash in the upper 32 bits and ORs in the SIM serial hash, which is
        // sign-extended, so a negative serial hash sets all upper 32 bits.
        deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice2.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        String id = AdRequestUtil.hashKeyForDisk(uniqueId);
        return id;
    }

    /**
     * 获取IMSI
     *
     * @param pContext
     * @return
     */
    public static String getIMSI(Context pContext) {
        // Returns "" when the subscriber id is null or when any exception is thrown, including a
        // missing service or permission.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
            String result = telephonyManager.getSubscriberId();
            if (result == null) {
                result = "";
            }
            return result;

        } catch (Exception pE) {
            return "";
        }
    }

    /**
     * Maps IMSI prefixes to the codes in the PRIVIDER constants: 46000, 46002 or 46007 give 1,
     * 46001 gives 2, 46003 gives 3, and anything else, including "", gives 0.
     */
    public static int getProvidersName(Context pContext) {
        int PProvidersName = PRIVIDER_UNKNOWN;
        String imsi = getIMSI(pContext);
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                PProvidersName = PRIVIDER_CHINA_MOBILE;
            } else if (imsi.startsWith("46001")) {
                PProvidersName = PRIVIDER_CHINA_UNICOM;
            } else if (imsi.startsWith("46003")) {
                PProvidersName = PRIVIDER_CHINA_TELE;
            }
        }
        return PProvidersName;
    }

    /**
     * 获取版本号
     *
     * @param pContext
     * @return
     */
    public static String getVersion(Context pContext) {
        // Unlike getVersionName, nothing is cached here, and a failed lookup returns "".
        String result = "";
        try {
            PackageManager pm = pContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pContext.getPackageName(), 0);
            result = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getHostIP() {
        String result = null;
        Enumeration<NetworkInterface> networkInterfaceEnumeration;
        InetAddress in;
        try {
            for (networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces(), in = null; networkInterfaceEnumeration.hasMoreElements(); ) {
                NetworkInterface ni = networkInterfaceEnumeration.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    if ((!(mInetAddress instanceof Inet6Address)) && (!"127.0.0.1".equals(mInetAddress.getHostAddress()))) {
                        result = mInetAddress.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private static String mScreenResolution;

    /**
     * @param pContext
     * @return
     */
    public static String getScreenResolution(Context pContext) {
        // Formatted as width*height in pixels, for example "1080*1920". If reading the metrics
        // throws, "" is returned and the cache stays empty, so the next call tries again.
        String result = "";
        if (!TextUtils.isEmpty(mScreenResolution)) {
            return mScreenResolution;
        }
        try {
            DisplayMetrics dm = pContext.getResources().getDisplayMetrics();
            mScreenResolution = dm.widthPixels + "*" + dm.heightPixels;
            result = mScreenResolution;
        } catch (Exception e) {
        }
        return result;
    }
}
