/*
 * Static helpers that read device, locale and package facts. Every method that takes a Context
 * catches any Throwable and returns a fixed fallback (null, empty string, -1, false, true or the
 * locale country) instead of propagating it.
 */
package com.drarania.usertag.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

public class PackageUtils {



    /**
     * Prefers the SIM's ISO country code; with no telephony service, an empty code or a thrown
     * error, it uses the default locale's country.
     */
    public static String getCountry(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String country = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(country)) {
                    return country;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Release means the debuggable flag is not set; if reading the flags fails, the result is
     * false.
     */
    public static boolean isApkInRelease(Context context) {
        try {
            boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            return !isDebug;
        } catch (Throwable ignored) {

        }
        return false;
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionName;
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    public static double getDeviceRAM(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, so two divisions by 1024 give megabytes: 4294967296 bytes
            // becomes 4096.0.
            return memoryInfo.totalMem / 1024.0 / 1024.0;
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    public static int getResolution(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            // The shorter side of the real display size is returned, so a 1080x2400 screen gives
            // 1080 in either orientation.
            return Math.min(metrics.widthPixels, metrics.heightPixels);
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    public static String getResolutionString(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            // The smaller dimension always comes first, so a landscape 2400x1080 screen reads
            // "1080*2400".
            if (metrics.widthPixels > metrics.heightPixels) {
                return metrics.heightPixels + "*" + metrics.widthPixels;
            } else {
                return metrics.widthPixels + "*" + metrics.heightPixels;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    public static boolean isTabletDevice(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            // Pixels divided by dpi give each side in inches, and the diagonal follows from
            // Pythagoras: sides of 6 and 8 inches give 10 inches, which counts as a tablet.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            //屏幕尺寸
            double screenInches = Math.sqrt(x + y);
            return screenInches >= 7.0;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public static boolean isNewUser(Context context) {
        try {
            // A user counts as new while this cache file is absent from the app's files directory;
            // if the check throws, the user is also treated as new.
            File file = new File(context.getFilesDir(), "abtestV4DiskCache");
            return !file.exists();
        } catch (Throwable t) {
            t.printStackTrace();
            return true;
        }
    }


    public static String getLocalLanguage() {
        // language-country, both lower case
        return Locale.getDefault().getLanguage().toLowerCase() + "-" + Locale.getDefault().getCountry().toLowerCase();
    }

    public static String getMetaValue(Context context, String key) {
        String metaValue = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives null, and a missing meta-data bundle throws inside the try,
            // which also ends in null.
            metaValue = appInfo.metaData.getString(key);
        } catch (Throwable ignored) {

        }
        return metaValue;
    }
}
