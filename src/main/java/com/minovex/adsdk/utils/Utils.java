/*
 * Static helpers that delegate equality and MD5 to Objects and AbCenterUtil. Device facts come
 * from WebView, PackageManager, Build and ConnectivityManager, and ids come from AdUuid and the ad
 * SDK's shared preferences. Readers that can throw catch Throwable, so callers get a string
 * instead of an exception. No method keeps state.
 */
package com.minovex.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.SharedProxy;

import java.util.Objects;

/**
 * Small helpers and the device facts that the algorithm server is sent. Values that cannot be
 * read are "".
 */
public class Utils {

    /**
     * Null-safe: two nulls are equal, and null against a value is not.
     */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static String md5(String s) {
        return AbCenterUtil.md5(s);
    }

    /**
     * The context is not used. On a platform without getCurrentWebViewPackage, the
     * NoSuchMethodError is caught as a Throwable and gives "", as does a missing WebView provider.
     */
    public static String getWebViewVersionName(Context context) {
        try {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            return info == null || info.versionName == null ? "" : info.versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getPlayServiceVersionName(Context context) {
        try {
            // Without Play services installed, getPackageInfo throws NameNotFoundException, which
            // gives "".
            String name = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getDeviceBrandName() {
        // isEmpty also covers a null field, so the result is never null.
        return TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND;
    }

    public static String getOsHardwareModel() {
        return TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL;
    }

    public static String getDeviceResolution(Context context) {
        return PackageUtils.getResolutionString(context);
    }

    /**
     * "wifi", "cellular", "other" or "none".
     */
    public static String getNetworkStatus(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, this path ends as "none" when the capabilities are null.
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return "none";
            }
            // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
            // "wifi".
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other";
        } catch (Throwable e) {
            // A failure, such as a SecurityException when the network-state permission is missing,
            // gives "" rather than "none".
            return "";
        }
    }

    /**
     * The install's own id, the one MAX gets as its user identifier.
     */
    public static String getCacheLuid(Context context) {
        return AdUuid.get().getUuid(context);
    }

    /**
     * The game's account id, as the game left it in the ad SDK's preferences; "" when none.
     */
    public static String getLearningsId(Context context) {
        return SharedProxy.getAdSdkSharedProxy(context).getString("learnings_id", "");
    }
}
