package com.drarania.usertag.config.https;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public class HttpsFixUtil {

    /**
     * A client builder that also takes servers offering only the older TLS cipher suites.
     */
    public static OkHttpClient.Builder getFixHttpsBuilder() {
        return new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS));
    }
}
