package com.minovex.abtest.util;

/**
 * Debug switches. Force local: results from the bundled config alone, no remote config fetched.
 */
public class AbDebugUtil {
    private static volatile boolean sForceLocal;

    public static boolean isIsForceLocal() {
        return sForceLocal;
    }

    public static void setForceLocal(boolean forceLocal) {
        sForceLocal = forceLocal;
    }
}
