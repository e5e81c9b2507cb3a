package com.anythink.nativead.unitgroup.api;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Base of the native ads a custom adapter hands back.
 */
public abstract class CustomNativeAd extends BaseAd implements ATNativeMaterial {
    public static final String IS_AUTO_PLAY_KEY = "is_auto_play";

    private String title = "";
    private String descriptionText = "";
    private String iconImageUrl = "";
    private String mainImageUrl = "";
    private int mainImageWidth;
    private int mainImageHeight;
    private List<String> imageUrlList = new ArrayList<>();
    private String callToActionText = "";
    private String adChoiceIconUrl = "";
    private String adFrom = "";
    private int nativeInteractionType;
    private int videoWidth;
    private int videoHeight;
    private ATAdAppInfo adAppInfo;
    private EventListener eventListener;

    public interface EventListener {
        void onAdImpressed();

        void onAdClicked();

        void onAdVideoStart();

        void onAdVideoEnd();

        void onAdVideoPlayFail(String errorCode, String errorMsg);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void prepare(View view, ATNativePrepareInfo prepareInfo) {
    }

    public void clear(View view) {
    }

    public boolean isNativeExpress() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    @Override
    public View getAdMediaView(Object... objects) {
        return null;
    }

    protected void notifyAdImpression() {
        if (eventListener != null) {
            eventListener.onAdImpressed();
        }
    }

    protected void notifyAdClicked() {
        if (eventListener != null) {
            eventListener.onAdClicked();
        }
    }

    protected void notifyAdVideoStart() {
        if (eventListener != null) {
            eventListener.onAdVideoStart();
        }
    }

    protected void notifyAdVideoEnd() {
        if (eventListener != null) {
            eventListener.onAdVideoEnd();
        }
    }

    protected void notifyAdVideoVideoPlayFail(String errorCode, String errorMsg) {
        if (eventListener != null) {
            eventListener.onAdVideoPlayFail(errorCode, errorMsg);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    @Override
    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String value) {
        descriptionText = value;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String value) {
        iconImageUrl = value;
    }

    @Override
    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String value) {
        mainImageUrl = value;
    }

    @Override
    public int getMainImageWidth() {
        return mainImageWidth;
    }

    public void setMainImageWidth(int value) {
        mainImageWidth = value;
    }

    @Override
    public int getMainImageHeight() {
        return mainImageHeight;
    }

    public void setMainImageHeight(int value) {
        mainImageHeight = value;
    }

    @Override
    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> value) {
        imageUrlList = value == null ? new ArrayList<>() : value;
    }

    @Override
    public String getCallToActionText() {
        return callToActionText;
    }

    public void setCallToActionText(String value) {
        callToActionText = value;
    }

    @Override
    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }

    public void setAdChoiceIconUrl(String value) {
        adChoiceIconUrl = value;
    }

    @Override
    public String getAdFrom() {
        return adFrom;
    }

    public void setAdFrom(String value) {
        adFrom = value;
    }

    @Override
    public String getDomain() {
        return "";
    }

    @Override
    public String getWarning() {
        return "";
    }

    @Override
    public int getNativeAdInteractionType() {
        return nativeInteractionType;
    }

    public void setNativeInteractionType(int value) {
        nativeInteractionType = value;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int value) {
        videoWidth = value;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int value) {
        videoHeight = value;
    }

    @Override
    public ATAdAppInfo getAdAppInfo() {
        return adAppInfo;
    }

    public void setAdAppInfo(ATAdAppInfo info) {
        adAppInfo = info;
    }

    @Override
    public View getAdIconView() {
        return null;
    }

    @Override
    public View getAdLogoView() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }
}
