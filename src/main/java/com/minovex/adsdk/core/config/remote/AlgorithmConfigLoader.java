/*
 * Posts a signed request to an algorithm service for the ad configuration of one ad type and
 * returns the response's "data" object as a string. The JSON body carries the session id, AB user
 * info, a fresh page-view id, the ad type name and recent ad records. Device and app details
 * travel as headers, and a sign and timestamp go in the query string. When the response status
 * code marks the control group, requestConfig records this in static fields. Those fields are
 * shared by every instance and read through the static getters.
 */
package com.minovex.adsdk.core.config.remote;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.algorithm.AdRecordManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.utils.DateUtils;
import com.minovex.adsdk.utils.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class AlgorithmConfigLoader {

    /**
     * Status code the service returns for users in the algorithm control group.
     */
    private static final int ALGORITHM_CONTROL_GROUP_CODE = -1;

    /**
     * Starts at 0 and is only ever set to -1, so once any response marks the control group it
     * stays marked for the life of the process.
     */
    private static int sResponseCode;
    /**
     * Stays null until a control-group response arrives, then holds that response's
     * data.adAbTestTag.
     */
    private static String sAlgorithmControlTag;

    private final String TAG = "ADSDK_AlgorithmConfigLoader";
    private final OkHttpClient mOkHttpClient;
    private final String mUrl;
    private final AdInitParameter mInitParameter;

    public AlgorithmConfigLoader(AdInitParameter initParameter) {
        // Uses the algorithm timeout from the init parameters, in milliseconds.
        this(initParameter, initParameter.getAlgorithmTimeOut());
    }

    public AlgorithmConfigLoader(AdInitParameter initParameter, long requestTimeout) {
        mInitParameter = initParameter;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                message -> LogUtil.i(TAG, "getRemoteConfig: " + message));
        if (initParameter.isShowLog()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        // callTimeout bounds the whole call, including connecting, writing and reading; with 3000
        // the call is abandoned after 3 s with an InterruptedIOException.
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(logging)
                .callTimeout(requestTimeout, TimeUnit.MILLISECONDS)
                .build();
        // Only isDebug picks the host here; dev mode is not consulted.
        String host = initParameter.isDebug() ? "https://ibm-api-dev.algo.example" : "https://ibm-api.algo.example";
        mUrl = host + "/v1/ibm/ads/config/query";
    }

    public String requestConfig(AbUserTagData abUserTagData, AlgorithmConfigType algorithmConfigType) throws Throwable {
        HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();

        Context context = mInitParameter.getContext();
        // The same ts is used in the signature, the ts query parameter and the client_time header,
        // so these three always agree.
        long ts = System.currentTimeMillis();
        // abUserInfo is put as a JSON string value, not as a nested object.
        String abUserInfo = abUserTagData.toJson(context);
        String sid = StatsIdStore.get().getSid();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sid);
        jsonObject.put("abUserInfo", abUserInfo);
        jsonObject.put("pvId", UUID.randomUUID().toString());
        jsonObject.put("needAdType", algorithmConfigType.getName());
        jsonObject.put("filledNotShowAds", AdRecordManager.get().getFilledNotShow(algorithmConfigType));
        jsonObject.put("latestEvents", AdRecordManager.get().getLatestEvents(algorithmConfigType));
        // Serialized once, so the string that is signed is exactly the string sent as the body.
        String body = jsonObject.toString();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The sign is Utils.md5 of body, ts and secret key joined in that order; with ts 123 the
        // input is body + "123" + key.
        builder.addQueryParameter("sign", Utils.md5(body + ts + mInitParameter.getSecretKey()));
        builder.addQueryParameter("ts", String.valueOf(ts));
        RequestBody requestBody = RequestBody.create(body, mediaType);
        Headers.Builder headersBuilder = new Headers.Builder();

        headersBuilder.add("country", AbCenterUtil.getCountry(context).toUpperCase())
                .add("timezone", TimeZone.getDefault().getID())
                .add("client_time", DateUtils.formatDate(ts))
                .add("platform", "android")
                .add("app", context.getPackageName())
                .add("app_version", AbCenterUtil.getVersionName(context))
                .add("device_category", abUserTagData.getDeviceCategory())
                .add("device_brand_name", Utils.getDeviceBrandName())
                .add("device_os_hardware_model", Utils.getOsHardwareModel())
                .add("device_ram", String.valueOf(BigDecimal.valueOf(abUserTagData.getDeviceRam())
                        .setScale(4, RoundingMode.HALF_UP).doubleValue()))
                .add("device_resolution", Utils.getDeviceResolution(context))
                .add("network_status", Utils.getNetworkStatus(context))
                .add("luid", Utils.getCacheLuid(context))
                .add("learnings_id", Utils.getLearningsId(context))
                .add("first_install_time", String.valueOf(abUserTagData.getFirstInstallTime()))
                .add("product_id", mInitParameter.getProductionId());
        // The debug header is added only in algorithm test mode and is otherwise absent.
        if (AdDebugManager.get().isAlgorithmTestMode()) {
            headersBuilder.add("debug", "true");
        }
        Headers headers = headersBuilder.build();
        Request request = new Request.Builder().headers(headers).url(builder.build()).post(requestBody).build();
        Response response = mOkHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String s = responseBody.string();
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonRoot = new JSONObject(s);
                    // "status" is optional, but "data" is required: getJSONObject throws
                    // JSONException if it is missing, even for a control-group status.
                    JSONObject status = jsonRoot.optJSONObject("status");
                    JSONObject data = jsonRoot.getJSONObject("data");
                    if (status != null) {
                        // optInt gives 0 when "code" is absent, which never matches the
                        // control-group code.
                        int code = status.optInt("code");
                        // Only the control-group code touches the static state; other codes leave
                        // earlier values unchanged.
                        if (code == ALGORITHM_CONTROL_GROUP_CODE) {
                            sResponseCode = ALGORITHM_CONTROL_GROUP_CODE;
                            sAlgorithmControlTag = data.optString("adAbTestTag");
                        }
                    }
                    // The data object is returned whatever the status code was.
                    return data.toString();
                } else {
                    throw new IOException("response body to string is null");
                }
            } else {
                throw new IOException("response body is null");
            }
        } else {
            int code = response.code();
            response.close();
            throw new IOException("request fail, http code " + code);
        }
    }

    public static String getControlAlgorithmTag() {
        return sAlgorithmControlTag;
    }

    /**
     * optString gives "" when adAbTestTag is absent, so a control-group response without a tag
     * leaves this false while isNoAlgorithmConfig becomes true.
     */
    public static boolean isControlAlgorithmTag() {
        return !TextUtils.isEmpty(sAlgorithmControlTag);
    }

    public static boolean isNoAlgorithmConfig() {
        return sResponseCode == ALGORITHM_CONTROL_GROUP_CODE;
    }

    /**
     * Each constant carries the needAdType value sent in the request body.
     */
    public enum AlgorithmConfigType {
        CONFIG_TYPE_BANNER("banner"),
        CONFIG_TYPE_INTERSTITIAL("interstitial"),
        CONFIG_TYPE_REWARDED("reward"),
        CONFIG_TYPE_ALL("all");

        private String name;

        public String getName() {
            return name;
        }

        AlgorithmConfigType(String name) {
            this.name = name;
        }

        /**
         * BANNER, INTERSTITIAL and REWARDED map to their own types, and any other AdType maps to
         * CONFIG_TYPE_ALL; a null adType throws NullPointerException at the switch.
         */
        public static AlgorithmConfigType getRequestAdType(AdType adType) {
            switch (adType) {
                case BANNER:
                    return CONFIG_TYPE_BANNER;
                case INTERSTITIAL:
                    return CONFIG_TYPE_INTERSTITIAL;
                case REWARDED:
                    return CONFIG_TYPE_REWARDED;
                default:
                    return CONFIG_TYPE_ALL;
            }
        }
    }

}
