package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import com.anythink.core.api.ATAdAppInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. What a native ad shows.
 */
public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    String getIconImageUrl();

    String getMainImageUrl();

    int getMainImageWidth();

    int getMainImageHeight();

    List<String> getImageUrlList();

    String getCallToActionText();

    String getAdChoiceIconUrl();

    String getAdFrom();

    String getDomain();

    String getWarning();

    int getNativeAdInteractionType();

    View getAdIconView();

    View getAdLogoView();

    Bitmap getAdLogo();

    View getAdMediaView(Object... objects);

    default View getAdMediaView() {
        return getAdMediaView(new Object[0]);
    }

    /** "1" for a video ad, "2" for an image ad. */
    default String getAdType() {
        return "2";
    }

    /** 1 for a feed ad, 2 for a patch ad. */
    default int getNativeType() {
        return 1;
    }

    default int getVideoWidth() {
        return 0;
    }

    default int getVideoHeight() {
        return 0;
    }

    default double getVideoDuration() {
        return 0;
    }

    default String getVideoUrl() {
        return "";
    }

    default Double getAppPrice() {
        return 0d;
    }

    default int getAppCommentNum() {
        return 0;
    }

    default Double getStarRating() {
        return 0d;
    }

    default Map<String, Object> getNetworkInfoMap() {
        return Collections.emptyMap();
    }

    default ATAdAppInfo getAdAppInfo() {
        return null;
    }

    default String getAdvertiserName() {
        return "";
    }

    default Object getNativeCustomVideo() {
        return null;
    }

    default int getNativeExpressWidth() {
        return 0;
    }

    default int getNativeExpressHeight() {
        return 0;
    }
}
