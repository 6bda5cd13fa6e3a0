/*
 * Holds one ad fill or impression as built by BridgeManager. Setters store raw values, and the
 * string getters replace null or empty values with "void", so readers never receive null.
 * isValidInterEcpm relies on that replacement to lowercase the format without a null check.
 */
package com.drarania.usertag.bridge;

import android.text.TextUtils;

import java.util.Locale;

public class UserTagAdData {
    private double ecpm;
    private String currency;
    private String adPlatform;
    private String adSource;
    private String adFormat;
    private String adUnitName;

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public String getCurrency() {
        return getNotNullString(currency);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAdPlatform() {
        return getNotNullString(adPlatform);
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public String getAdSource() {
        return getNotNullString(adSource);
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdFormat() {
        return getNotNullString(adFormat);
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getAdUnitName() {
        return getNotNullString(adUnitName);
    }

    public void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    String getNotNullString(String s) {
        // TextUtils.isEmpty treats null and "" alike, e.g. an unset adSource reads back as "void".
        return TextUtils.isEmpty(s) ? "void" : s;
    }

    public boolean isValidInterEcpm() {
        // True only for an interstitial format, compared case-insensitively (e.g. "Interstitial"
        // matches), together with a strictly positive ecpm; the default ecpm of 0 fails.
        return TextUtils.equals(getAdFormat().toLowerCase(Locale.US), "interstitial") && getEcpm() > 0;
    }
}
