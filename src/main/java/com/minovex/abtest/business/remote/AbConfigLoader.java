/*
 * Fetches one production's remote A/B config over HTTP and turns it into an AbTotalConfig. The
 * constructor fixes the endpoint once, with debug choosing the test host. Each request then adds
 * the user's group id, country, app version and first app version as query parameters and runs
 * synchronously on the shared OkHttp client. The reply is logged, its status code checked, and
 * only its data object is parsed. Every failure reaches the caller as an exception, and a loader
 * holds no per-request state, so it can be reused.
 */
package com.minovex.abtest.business.remote;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The production's full A/B config (v5 and v6) from the vendor's server, for the user's group,
 * country and app versions; answered as {"status":{"code":0},"data":{"v5":{...},"v6":{...}}}.
 */
public class AbConfigLoader {
    /**
     * One static client serves every loader, so connections are pooled. Connecting and each read
     * may take 15 s, so a request can block for a while and must run off the main thread, where
     * Android forbids network calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private final AbInitParams mInitParams;
    private final String mUrl;

    public AbConfigLoader(AbInitParams initParams) {
        mInitParams = initParams;
        String host = initParams.isDebug() ? "https://api-test.abtest.example" : "https://api.abtest.example";
        mUrl = host + "/abtest/v6/production/" + initParams.getProductionId() + "/config";
    }

    /**
     * Blocking. Throws on a failed request, a status code other than 0 or a config that does not
     * parse.
     */
    public AbTotalConfig requestAbFullConfig(AbUserTagData userTag) throws Exception {
        Context context = mInitParams.getContext();
        // HttpUrl encodes each query value. The first app version comes from the given tags, so
        // userTag must not be null.
        HttpUrl url = HttpUrl.parse(mUrl).newBuilder()
                .addQueryParameter("groupId", AbCenterUtil.getGroupId(context))
                .addQueryParameter("country", AbCenterUtil.getCountry(context))
                .addQueryParameter("appVersion", AbCenterUtil.getVersionName(context))
                .addQueryParameter("firstAppVersion", userTag.getFirstAppVersion())
                .build();
        // try-with-resources closes the response and its body on every path, the throws below
        // included.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx code and a missing body both fail, and the HTTP code goes into the
            // message.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("request fail, http code " + response.code());
            }
            // string() consumes the body, so the text is kept here for the log and the parse.
            String text = body.string();
            AbTestLog.log("remote config: " + text);
            JSONObject json = new JSONObject(text);
            // A missing "status" object or "code" makes getJSONObject or getInt throw
            // JSONException, so a malformed envelope fails too.
            if (json.getJSONObject("status").getInt("code") != 0) {
                throw new IOException("status not successful");
            }
            // The data object is parsed alone, after being turned back into text.
            AbTotalConfig config = AbTotalConfig.getFromJson(json.getJSONObject("data").toString());
            if (config == null) {
                throw new IOException("config not parsed");
            }
            return config;
        }
    }
}
