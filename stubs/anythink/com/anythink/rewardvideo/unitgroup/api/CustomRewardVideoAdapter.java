package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Base of a custom reward-video adapter.
 */
public abstract class CustomRewardVideoAdapter extends ATBaseAdAdapter {
    protected CustomRewardedVideoEventListener mImpressionListener;

    public abstract void show(Activity activity);

    public String getUserId() {
        return mUserId;
    }

    public String getUserCustomData() {
        return mUserData;
    }

    public void setUserData(String userId, String userData) {
        mUserId = userId == null ? "" : userId;
        mUserData = userData == null ? "" : userData;
    }

    public final void internalShow(Activity activity, CustomRewardedVideoEventListener listener) {
        mImpressionListener = listener;
        show(activity);
    }
}
