package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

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
}
