package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PubMatic OpenWrap (not served here): keeps the app info, log level, location
 * choice and the external user ids it is given.
 */
public class OpenWrapSDK {
    private static final List<POBExternalUserId> sExternalUserIds = new ArrayList<>();
    private static POBApplicationInfo sApplicationInfo;
    private static LogLevel sLogLevel = LogLevel.Off;
    private static boolean sAllowLocationAccess;

    public enum LogLevel {
        All, Off
    }

    public static void setApplicationInfo(POBApplicationInfo applicationInfo) {
        sApplicationInfo = applicationInfo;
    }

    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    public static void allowLocationAccess(boolean allow) {
        sAllowLocationAccess = allow;
    }

    public static synchronized void addExternalUserId(POBExternalUserId userId) {
        sExternalUserIds.add(userId);
    }
}
