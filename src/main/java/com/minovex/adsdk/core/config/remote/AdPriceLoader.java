/*
 * Fetches ad-unit prices for one production id from the same remote config service. The
 * constructor sets up an OkHttp client with the same logging, retry and timeout settings, and
 * picks the host from the debug flag, with dev mode taking priority. requestConfig sends the
 * country and the caller's ad-unit id JSON as query parameters, runs the call synchronously, and
 * turns the response's "data" array into a map through AdPrice.getFromJson. Every failure is
 * thrown: IOException for any non-2xx status or an empty body, JSONException for malformed JSON.
 */
package com.minovex.adsdk.core.config.remote;

import android.app.Application;
import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.model.AdPrice;
import com.minovex.adsdk.debug.AdDebugManager;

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

public class AdPriceLoader {


    private final OkHttpClient mOkHttpClient;
    /**
     * Ends at the production id with no trailing segment; only the country and adUnitIds query
     * parameters are added per call.
     */
    private final String mUrl;
    private final String TAG = "ADSDK_AdPriceLoader";

    public AdPriceLoader(AdInitParameter initParameter) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                message -> LogUtil.i(TAG, "getRemoteConfig: " + message));
        if (initParameter.isShowLog()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Dev mode wins over isDebug, so the stage host is used whenever dev mode is on.
        String HOST = initParameter.isDebug() ? "https://api-test.adconfig.example" : "https://api.adconfig.example";
        if (AdDebugManager.get().isDevMode()) {
            HOST = "https://api-stage.adconfig.example";
        }
        mUrl = HOST
                + "/adconfig/v6.2/adprice/production/"
                + initParameter.getProductionId();
    }

    public Map<String, AdPrice> requestConfig(String adUnitIdsJson) throws Throwable {
        HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();

        Application application = AdLifecycleManager.get().getApplication();
        builder.addQueryParameter("country", AbCenterUtil.getCountry(application).toUpperCase());
        // The JSON string is sent as given; the builder percent-encodes it, and its content is not
        // checked here.
        builder.addQueryParameter("adUnitIds", adUnitIdsJson);
        String url = builder.build().toString();

        Request request = new Request.Builder().url(url).build();
        Response response = mOkHttpClient.newCall(request).execute();
        // Read up front so the status code is still available after the response is closed on the
        // failure branch.
        int code = response.code();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                String s = body.string();
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    // getJSONArray throws JSONException if "data" is missing or is not an array;
                    // unlike the strategy request, a 304 gets no separate exception here.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    return AdPrice.getFromJson(jsonArray);
                } else {
                    throw new IOException("response body to string is null");
                }
            } else {
                throw new IOException("response body is null");
            }
        } else {
            // Closed before throwing so the connection is released.
            response.close();
            throw new IOException("request fail, http code " + code);
        }
    }
}
