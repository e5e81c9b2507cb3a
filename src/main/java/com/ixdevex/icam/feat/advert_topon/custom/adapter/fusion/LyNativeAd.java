package com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.pelvavik.sdk.ads.api.FeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * A self-rendered Ly feed ad as a TopOn native ad: its texts and images are copied into the
 * material, and its video view is the media view.
 */
public class LyNativeAd extends CustomNativeAd {
    public final FeedAd mUnifiedAdData;
    private final int videoDuration;

    public LyNativeAd(Context context, FeedAd feedAd, int videoMuted, int videoAutoPlay, int videoDuration) {
        this.mUnifiedAdData = feedAd;
        this.videoDuration = videoDuration;
        setTitle(feedAd.getTitle());
        setDescriptionText(feedAd.getDescription());
        setIconImageUrl(feedAd.getIconUrl());
        List<String> images = feedAd.getImageUrls();
        setImageUrlList(images == null ? new ArrayList<>() : images);
        if (images != null && !images.isEmpty()) {
            setMainImageUrl(images.get(0));
        }
        setCallToActionText(feedAd.getButtonText());
    }

    /** The click views of the prepare info, or the whole ad view when it names none. */
    @Override
    public void prepare(View view, ATNativePrepareInfo prepareInfo) {
        List<View> clickViews = prepareInfo == null ? null : prepareInfo.getClickViewList();
        if (clickViews == null || clickViews.isEmpty()) {
            clickViews = new ArrayList<>();
            clickViews.add(view);
        }
        mUnifiedAdData.registerViewForInteraction(view, clickViews);
    }

    @Override
    public View getAdMediaView(Object... objects) {
        return mUnifiedAdData.getVideoView();
    }

    /** The duration the server extras configured for the video, in seconds (-1 when unset). */
    @Override
    public double getVideoDuration() {
        return videoDuration;
    }

    @Override
    public void destroy() {
        mUnifiedAdData.destroy();
    }
}
