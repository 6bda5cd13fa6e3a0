package com.minovex.adsdk.core.config.remote;

/**
 * Errors of a remote config request that callers tell apart from a failure.
 */
public class RemoteConfigError {

    /**
     * The server has nothing newer than the version asked with (HTTP 304).
     */
    public static class ConfigNotUpdateException extends Exception {
        public ConfigNotUpdateException(String message) {
            super(message);
        }
    }
}
