/*
 * Fetches the ad strategy configuration for one production id from a remote config service. The
 * constructor builds one OkHttp client and a fixed endpoint URL. requestConfig then adds per-call
 * query parameters: version code, country, first app version, group id, and a JSON array of
 * flow-domain tags built by getFlowDomainsJson. It runs the call synchronously and hands back only
 * the response's "data" object as a string. Each failure is reported as a thrown exception rather
 * than a return value, with 304 kept separate from other HTTP errors.
 */
package com.minovex.adsdk.core.config.remote;

import android.app.Application;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigLoader {

    /**
     * Fixed at construction, with the production id already in the path, so one loader always
     * targets one product; only query parameters vary per request.
     */
    private final String mUrl;
    private final OkHttpClient mOkHttpClient;
    private final String TAG = "ADSDK_AdConfigLoader";


    public AdConfigLoader(AdInitParameter initParameter) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                message -> LogUtil.i(TAG, "getRemoteConfig: " + message));
        // BODY logs request and response headers and bodies through LogUtil; NONE leaves the
        // interceptor in place but silent.
        if (initParameter.isShowLog()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        // Starts from the builder HttpsFixUtil supplies, then adds logging, retries on connection
        // failure, and 30-second connect, read and write timeouts.
        mOkHttpClient = com.minovex.adsdk.core.config.remote.HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Dev mode overrides the debug flag: with isDebug false and dev mode on, the stage host is
        // used.
        String host = initParameter.isDebug() ? "https://api-test.adconfig.example" : "https://api.adconfig.example";
        if (AdDebugManager.get().isDevMode()) {
            host = "https://api-stage.adconfig.example";
        }
        // For production id "p1" the path ends in "/adconfig/v5.4/production/p1/strategies".
        mUrl = host
                + "/adconfig/v5.4/production/"
                + initParameter.getProductionId()
                + "/" + "strategies";
    }

    /**
     * Returns only the "data" object of the response, re-serialized. A 304 means the server has
     * nothing newer than versionCode and is thrown as ConfigNotUpdateException, so callers can tell
     * "unchanged" apart from the IOException thrown for any other non-2xx status. A null or empty
     * body also throws IOException. A missing "data" key throws JSONException.
     */
    public String requestConfig(long versionCode, AbUserTagData abUserTagData) throws Throwable {
        // addQueryParameter percent-encodes each value, so the flowDomains JSON and any spaces in
        // other values travel safely in the query string.
        HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();
        Application application = AdLifecycleManager.get().getApplication();
        builder.addQueryParameter("versionCode", String.valueOf(versionCode));
        // Country is upper-cased before sending, so "us" is sent as "US".
        builder.addQueryParameter("country", AbCenterUtil.getCountry(application).toUpperCase());
        builder.addQueryParameter("firstAppVersion",
                abUserTagData.getFirstAppVersion());
        builder.addQueryParameter("groupId", AbCenterUtil.getGroupId(application));
        builder.addQueryParameter("flowDomains", getFlowDomainsJson(abUserTagData));
        String url = builder.build().toString();
        Request request = new Request.Builder().url(url).build();
        // execute() blocks the calling thread until a response arrives or a timeout or network
        // error is thrown as an IOException.
        Response response = mOkHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                String s = body.string();
                if (!TextUtils.isEmpty(s)) {
                    return new JSONObject(s).getJSONObject("data")
                            .toString();
                } else {
                    throw new IOException("response body to string is null");
                }
            } else {
                throw new IOException("response body is null");
            }
        } else {
            int code = response.code();
            // The response is closed before any exception is thrown on this branch, releasing its
            // connection.
            response.close();
            // 如果配置没有更新, 就会返回 304
            if (code == 304) {
                throw new RemoteConfigError.ConfigNotUpdateException("config not update");
            }
            throw new IOException("request fail, http code " + code);
        }
    }

    /**
     * Builds one {"domain_tag", "domain_tag_value"} object per map entry, in the map's key
     * iteration order; for {"mo_flow_domain": "algorithm"} it returns
     * [{"domain_tag":"mo_flow_domain","domain_tag_value":"normal"}]. Any exception, including a
     * null map, ends the loop and returns the entries added so far, so a null map yields "[]".
     */
    private String getFlowDomainsJson(AbUserTagData abUserTagData) {
        JSONArray jsonArray = new JSONArray();
        Map<String, String> originMoFlowDomainData = abUserTagData.getOriginMoFlowDomainData();
        try {
            for (String domainTag : originMoFlowDomainData.keySet()) {
                String domainTagValue = originMoFlowDomainData.get(domainTag);
                // 把 mo_flow_domain 的 algorithm 映射为 normal
                if (Utils.equals(domainTag, "mo_flow_domain")
                        && Utils.equals(domainTagValue, "algorithm")) {
                    domainTagValue = "normal";
                }
                JSONObject itemJson = new JSONObject();
                itemJson.put("domain_tag", domainTag);
                itemJson.put("domain_tag_value", domainTagValue);
                jsonArray.put(itemJson);
            }
        } catch (Throwable ignored) {

        }
        return jsonArray.toString();
    }
}
