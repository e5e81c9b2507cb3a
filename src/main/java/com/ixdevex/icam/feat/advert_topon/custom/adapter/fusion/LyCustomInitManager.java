package com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion;

import android.content.Context;

import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.pelvavik.sdk.ads.AdSdk;

import java.util.Map;

/**
 * Initializes the Ly (pelvavik fusion) SDK once with the "app_id" of the server extras, for the Ly
 * custom adapters.
 */
public class LyCustomInitManager extends ATInitMediation {
    private static final LyCustomInitManager INSTANCE = new LyCustomInitManager();

    private LyCustomInitManager() {
    }

    public static LyCustomInitManager getInstance() {
        return INSTANCE;
    }

    /** A missing app id fails the init; an SDK already initialized succeeds at once. */
    @Override
    public void initSDK(Context context, Map<String, Object> serverExtras, MediationInitCallback callback) {
        if (!AdSdk.isInited()) {
            String appId = getStringFromMap(serverExtras, "app_id");
            if (appId == null || appId.isEmpty()) {
                if (callback != null) {
                    callback.onFail("Ly: app_id is empty");
                }
                return;
            }
            AdSdk.init(context, appId);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getNetworkName() {
        return "Ly";
    }

    @Override
    public String getNetworkVersion() {
        return AdSdk.getSdkVersion();
    }
}
