package com.ja.adx.qiming.internal;

/**
 * An ad that offers an app to download.
 */
public interface AdModel {
    String getDownloadUrl();

    String getPackageName();
}
