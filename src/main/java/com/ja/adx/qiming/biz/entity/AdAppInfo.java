/*
 * Holds the descriptive fields of an advertised app (names, version, icon and privacy links, a
 * download type and a compliance flag), filled through the nested Builder and read through
 * getters. Builder setters turn null or empty strings into "", except the update time, and
 * isInfoEmpty reports whether the displayable text fields are all blank.
 */
package com.ja.adx.qiming.biz.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class AdAppInfo {
    private String advertiserName;
    private String appBundle; //应用包名
    private String appIconUrl;
    private String appName; //应用名称
    private String appUpdateTime;
    private String appVersion; //应用版本
    /**
     * Left at 0 unless setDownloadType is called.
     */
    private int downloadType;
    /**
     * Not set by the Builder; it changes only through setComplianceEnter and defaults to false.
     */
    private boolean isComplianceEnter;
    private String privacyAuthUrl; //隐私授权页url
    private String privacyPolicyInfo;
    private String privacyPolicyUrl; //隐私政策url

    public static class Builder {
        /**
         * The builder wraps a single instance, and build returns that same object, so setter calls
         * made after build still change the AdAppInfo already returned.
         */
        public AdAppInfo adInfo = new AdAppInfo();

        public Builder setAdvertiserName(String advertiserName) {
            // Null or "" is stored as "", so the getter returns "" rather than null once this
            // setter has run; fields whose setter is never called stay null.
            if (TextUtils.isEmpty(advertiserName)) {
                this.adInfo.advertiserName = "";
            } else {
                this.adInfo.advertiserName = advertiserName;
            }
            return this;
        }

        public Builder setAppBundle(String appBundle) {
            if (TextUtils.isEmpty(appBundle)) {
                this.adInfo.appBundle = "";
            } else {
                this.adInfo.appBundle = appBundle;
            }
            return this;
        }

        public Builder setAppIconUrl(String appIconUrl) {
            if (TextUtils.isEmpty(appIconUrl)) {
                this.adInfo.appIconUrl = "";
            } else {
                this.adInfo.appIconUrl = appIconUrl;
            }
            return this;
        }

        public Builder setAppName(String appName) {
            if (TextUtils.isEmpty(appName)) {
                this.adInfo.appName = "";
            } else {
                this.adInfo.appName = appName;
            }
            return this;
        }

        public Builder setAppUpdateTime(String appUpdateTime) {
            // Unlike the other string setters, there is no normalisation here, so null is stored
            // and returned as null.
            this.adInfo.appUpdateTime = appUpdateTime;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            if (TextUtils.isEmpty(appVersion)) {
                this.adInfo.appVersion = "";
            } else {
                this.adInfo.appVersion = appVersion;
            }
            return this;
        }

        public Builder setPrivacyAuthUrl(String privacyAuthUrl) {
            if (TextUtils.isEmpty(privacyAuthUrl)) {
                this.adInfo.privacyAuthUrl = "";
            } else {
                this.adInfo.privacyAuthUrl = privacyAuthUrl;
            }
            return this;
        }

        public Builder setPrivacyPolicyInfo(String privacyPolicyInfo) {
            if (TextUtils.isEmpty(privacyPolicyInfo)) {
                this.adInfo.privacyPolicyInfo = "";
            } else {
                this.adInfo.privacyPolicyInfo = privacyPolicyInfo;
            }
            return this;
        }

        public Builder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            if (TextUtils.isEmpty(privacyPolicyUrl)) {
                this.adInfo.privacyPolicyUrl = "";
            } else {
                this.adInfo.privacyPolicyUrl = privacyPolicyUrl;
            }
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.adInfo.downloadType = downloadType;
            return this;
        }

        public AdAppInfo build() {
            return this.adInfo;
        }
    }

    public String getAdvertiserName() {
        return this.advertiserName;
    }

    public String getAppBundle() {
        return this.appBundle;
    }

    public String getAppIconUrl() {
        return this.appIconUrl;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppUpdateTime() {
        return this.appUpdateTime;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public int getDownloadType() {
        return this.downloadType;
    }

    public String getPrivacyAuthUrl() {
        return this.privacyAuthUrl;
    }

    public String getPrivacyPolicyInfo() {
        return this.privacyPolicyInfo;
    }

    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    public boolean isComplianceEnter() {
        return this.isComplianceEnter;
    }

    /**
     * True only when all six checked fields are null or empty; the bundle, icon URL, update time
     * and download type are not considered, so an object with only appBundle set still counts as
     * empty.
     */
    public boolean isInfoEmpty() {
        return TextUtils.isEmpty(getAppName()) && TextUtils.isEmpty(getAppVersion()) && TextUtils.isEmpty(getAdvertiserName()) && TextUtils.isEmpty(getPrivacyAuthUrl()) && TextUtils.isEmpty(getPrivacyPolicyInfo()) && TextUtils.isEmpty(getPrivacyPolicyUrl());
    }

    public void setComplianceEnter(boolean isComplianceEnter) {
        this.isComplianceEnter = isComplianceEnter;
    }
}
