package com.minovex.adsdk.core.config.remote;

/**
 * The ad config loaders' HTTPS client builder: the user tags' one, which also takes servers with
 * older cipher suites.
 */
public class HttpsFixUtil extends com.drarania.usertag.config.https.HttpsFixUtil {
}
