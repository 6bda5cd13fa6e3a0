/*
 * Settings handed to each processor's init. Each setter returns the same object so calls can be
 * chained, and fields left unset keep false, null or 0.
 */
package com.drarania.usertag;

import android.content.Context;

/**
 * 初始化参数
 */
public class UserTagInitParameter {
    /**
     * The context is the only value required at construction; every other field is optional.
     */
    private final Context context;
    private boolean showLog;
    private boolean debug;
    /**
     * The production and learnings ids are passed on as given, and stay null when never set.
     */
    private String productionId;
    private String learningsId;
    /**
     * Stays 0 when the caller does not set it.
     */
    private long installTime;

    public UserTagInitParameter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public UserTagInitParameter setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    /**
     * Debug mode asks the vendor's test server.
     */
    public boolean isDebug() {
        return debug;
    }

    public UserTagInitParameter setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getProductionId() {
        return productionId;
    }

    public UserTagInitParameter setProductionId(String productionId) {
        this.productionId = productionId;
        return this;
    }

    public String getLearningsId() {
        return learningsId;
    }

    public UserTagInitParameter setLearningsId(String learningsId) {
        this.learningsId = learningsId;
        return this;
    }

    /**
     * 首次安装时间 (ms)
     */
    public long getInstallTime() {
        return installTime;
    }

    public UserTagInitParameter setInstallTime(long installTime) {
        this.installTime = installTime;
        return this;
    }
}
