/*
 * Abstract view of a loaded native ad that the UI works with. Getters expose its text, image URLs,
 * sizes and ready-made views, and setters register the views the ad uses for close, title, main
 * image and click handling. prepare, renderAdContainer, onResume, onPause and destroy drive its
 * lifetime inside a host layout. Subclasses supply every member, so the bean holds no state of its
 * own.
 */
package com.ixdevex.icam.feat.advert;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TGNativeAdBean {

    @NotNull
    public abstract String getNetworkName();

    @NotNull
    public abstract String getTitle();

    @NotNull
    public abstract String getDescriptionText();

    @NotNull
    public abstract String getCallToActionText();

    @Nullable
    public abstract Bitmap getAdLogo();

    @NotNull
    public abstract String getAdFrom();

    @NotNull
    public abstract String getWarning();

    @NotNull
    public abstract String getDomain();

    @NotNull
    public abstract String getAdChoiceIconUrl();

    @NotNull
    public abstract String getDesc();

    @NotNull
    public abstract String getIconUrl();

    @NotNull
    public abstract List<String> getImageUrlList();

    public abstract boolean isNativeExpress();

    @Nullable
    public abstract View getAdLogoView();

    @Nullable
    public abstract View getAdIconView();

    /**
     * Takes the parent the media view will be placed in, and that parent may be null.
     */
    @Nullable
    public abstract View getAdMediaView(@Nullable ViewGroup parent);

    @NotNull
    public abstract String getIconImageUrl();

    public abstract int getMainImageWidth();

    @NotNull
    public abstract String getMainImageUrl();

    public abstract int getMainImageHeight();

    public abstract void setCloseView(@Nullable View logoView);

    public abstract void setAdDislikeListener(@NotNull TGNativeAdDislikeListener listener);

    public abstract void setClickViewList(@Nullable List<? extends View> clickViews);

    public abstract void setTitleView(@Nullable View logoView);

    public abstract void setMainImageView(@Nullable View logoView);

    public abstract int getNativeAdInteractionType();

    public abstract void renderAdContainer(@Nullable ViewGroup parent, @Nullable View adView);

    public abstract void prepare(@Nullable ViewGroup parent);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void destroy();

    public abstract boolean effective();

    public abstract void printNativeAdMaterial();

    /**
     * Redeclaring hashCode as abstract forces each subclass to define its own instead of
     * inheriting Object's identity hash, which matters when beans are kept in hashed collections.
     */
    @Override
    public abstract int hashCode();
}
