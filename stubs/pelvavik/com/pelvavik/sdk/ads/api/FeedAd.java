package com.pelvavik.sdk.ads.api;

import android.view.View;

import java.util.List;

/*
 * Stand-in for the pelvavik fusion ad SDK, which no registry serves. Ad objects as the SDK hands them out; the stand-in never creates one.
 */
public interface FeedAd {
    String getTitle();

    String getDescription();

    String getIconUrl();

    List<String> getImageUrls();

    String getButtonText();

    double getEcpm();

    View getVideoView();

    void registerViewForInteraction(View container, List<View> clickViews);

    void destroy();
}
