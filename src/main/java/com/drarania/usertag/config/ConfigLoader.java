/*
 * Fetches the remote tag configuration for a production ID over HTTPS and hands the parsed
 * ConfigData back on the main thread. request queues work on a single background thread. There,
 * getConfigData builds the query from the locally stored country, IDs, install time and
 * attribution data, checks HTTP success and a status code inside the JSON, and then parses the
 * data object. Whatever the outcome, request then sends a server_tags_get event with a result code
 * and the elapsed time. Because the executor has one thread, overlapping requests run one after
 * another in submission order.
 */
package com.drarania.usertag.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.config.https.HttpsFixUtil;
import com.drarania.usertag.processor.inner.AfTagProcessor;
import com.drarania.usertag.processor.inner.DeviceTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;
import com.drarania.usertag.util.EventUtils;
import com.drarania.usertag.util.LogUtils;
import com.drarania.usertag.util.PackageUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class ConfigLoader {

    protected final String TAG = "UserTag_ConfigLoader";

    private final UserTagInitParameter mUserTagInitParameter;
    private final Handler mHandler;
    private final ExecutorService mExecutor;
    private final String mUrl;
    private final OkHttpClient mOkHttpClient;

    public ConfigLoader(final UserTagInitParameter userTagInitParameter) {
        mUserTagInitParameter = userTagInitParameter;
        // A main-looper handler keeps listener callbacks off the network thread.
        mHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newSingleThreadExecutor();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LogUtils.log(TAG, "getRemoteConfig: " + message));
        // BASIC logs only request and response lines, routed through LogUtils with a
        // getRemoteConfig prefix.
        if (userTagInitParameter.isShowLog()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        // retryOnConnectionFailure lets OkHttp retry silently, and connect, read and write may
        // each take up to 30 seconds.
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        String urlHead = "https://api.vendor.example/";
        if (userTagInitParameter.isDebug()) {
            urlHead = "https://api-test.vendor.example/";
        }
        // The URL is the base host, then usertag/v2/production/, then the production ID; debug
        // mode switches only the base host.
        mUrl = urlHead + "usertag/v2/production/" + userTagInitParameter.getProductionId();
    }

    public void request(final ConfigListener listener) {
        // A null listener means nothing is requested and no event is sent.
        if (listener == null) return;
        mExecutor.execute(() -> {
            long startTime = SystemClock.elapsedRealtime();
            int requestResult; // 请求结果 1：网络问题失败；2：其他原因失败；0：成功
            try {
                ConfigData configData = getConfigData();
                requestResult = 0;
                runOnUiThread(() -> listener.onSuccess(configData));
            } catch (Throwable e) {
                runOnUiThread(() -> listener.onFail(e));
                // Only IOException counts as a network failure (1). getConfigData also throws
                // IOException for a non-2xx response, a missing or empty body and a nonzero status
                // code, so those count as 1 too, while JSON errors count as 2.
                if (e instanceof IOException) {
                    requestResult = 1;
                } else {
                    requestResult = 2;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("request_result", requestResult);
            // Milliseconds from the monotonic clock, stored as a double; this covers the round
            // trip and parsing but not the listener, which runs later on the main thread.
            bundle.putDouble("request_cost", SystemClock.elapsedRealtime() - startTime);
            EventUtils.sendEvent("server_tags_get", bundle);
        });
    }

    private ConfigData getConfigData() throws Throwable {
        Context context = mUserTagInitParameter.getContext();
        HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();
        builder.addQueryParameter("country_code", PackageUtils.getCountry(context));
        builder.addQueryParameter("learnings_id", mUserTagInitParameter.getLearningsId());
        builder.addQueryParameter("install_time", String.valueOf(mUserTagInitParameter.getInstallTime()));
        // user_id is added only when a local user ID exists.
        if (!TextUtils.isEmpty(DeviceTagProcessor.getLocalUserId(context))) {
            builder.addQueryParameter("user_id", DeviceTagProcessor.getLocalUserId(context));
        }

        // Each attribution pair becomes its own query parameter; pairs whose key or value
        // DataProcessUtils.isEmpty rejects are skipped.
        Map<String, String> afData = AfTagProcessor.getLocalAfData(context);
        if (afData != null && !afData.isEmpty()) {
            String value;
            for (String key : afData.keySet()) {
                value = afData.get(key);
                if (DataProcessUtils.isEmpty(key) || DataProcessUtils.isEmpty(value)) continue;
                builder.addQueryParameter(key, value);
            }
        }

        String url = builder.build().toString();
        Request request = new Request.Builder().url(url).build();
        // execute blocks the executor thread until a response arrives or a timeout fails the call
        // with an IOException.
        Response response = mOkHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("response not successful");
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response body is null");
        }
        String bodyString = body.string();
        if (TextUtils.isEmpty(bodyString)) {
            throw new IOException("response body to string is null");
        }
        if (LogUtils.isShowLog()) {
            LogUtils.log(TAG, "getRemoteConfig: " + bodyString);
        }

        JSONObject jsonObject = new JSONObject(bodyString);
        // Success requires status.code == 0 in the JSON, so a 2xx response alone is not enough; a
        // missing status or data object throws JSONException, which counts as result 2.
        int code = jsonObject.getJSONObject("status").getInt("code");
        if (code != 0) {
            throw new IOException("status not successful");
        }
        return ConfigData.generate(jsonObject.getJSONObject("data"));
    }

    private void runOnUiThread(Runnable runnable) {
        // post queues the runnable on the main looper and returns without waiting for it to run.
        mHandler.post(runnable);
    }

    public interface ConfigListener {
        void onSuccess(ConfigData configData);

        void onFail(Throwable throwable);
    }
}
