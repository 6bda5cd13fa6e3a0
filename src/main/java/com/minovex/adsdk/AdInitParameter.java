package com.minovex.adsdk;

import android.content.Context;

/**
 * 初始化参数
 */
public class AdInitParameter {
    private final Context context;
    private boolean showLog;
    private boolean testMode;
    private boolean debug;
    private String productionId;
    private String defaultConfigFileName = "minovex_ad_config.json";
    private String secretKey;
    private boolean switchConfig;
    private long algorithmTimeOut = 5000L;

    public AdInitParameter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public AdInitParameter setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    /**
     * Test mode asks the networks for test ads.
     */
    public boolean isTestMode() {
        return testMode;
    }

    public AdInitParameter setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    /**
     * Debug mode asks the vendor's test servers.
     */
    public boolean isDebug() {
        return debug;
    }

    public AdInitParameter setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getProductionId() {
        return productionId;
    }

    public AdInitParameter setProductionId(String productionId) {
        this.productionId = productionId;
        return this;
    }

    /**
     * The bundled config in the app's assets.
     */
    public String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }

    public AdInitParameter setDefaultConfigFileName(String defaultConfigFileName) {
        this.defaultConfigFileName = defaultConfigFileName;
        return this;
    }

    /**
     * The key that signs algorithm config requests; without it the algorithm config is not asked.
     */
    public String getSecretKey() {
        return secretKey;
    }

    public AdInitParameter setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    /**
     * Whether a config downloaded in the app's first session is switched to at once.
     */
    public boolean isSwitchConfig() {
        return switchConfig;
    }

    public AdInitParameter setSwitchConfig(boolean switchConfig) {
        this.switchConfig = switchConfig;
        return this;
    }

    /**
     * How long init waits for the algorithm config, in ms.
     */
    public long getAlgorithmTimeOut() {
        return algorithmTimeOut;
    }

    public AdInitParameter setAlgorithmTimeOut(long algorithmTimeOut) {
        this.algorithmTimeOut = algorithmTimeOut;
        return this;
    }
}
