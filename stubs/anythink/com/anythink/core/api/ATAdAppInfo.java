package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. App details of a download ad.
 */
public abstract class ATAdAppInfo {
    public abstract String getPublisher();

    public abstract String getAppVersion();

    public abstract String getAppPrivacyUrl();

    public abstract String getAppPermissonUrl();

    public abstract String getAppName();

    public abstract String getAppPackageName();

    public abstract long getAppSize();

    public abstract String getFunctionUrl();

    public String getDownloadCount() {
        return "";
    }
}
