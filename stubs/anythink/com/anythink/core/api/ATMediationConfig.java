package com.anythink.core.api;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. The mediation config
 * that the real SDK takes from its dashboard for the app's placements: for each ad format, the
 * custom-network ad sources in waterfall order, each an adapter class name and the server extras
 * (the network's app and slot ids) it is handed.
 */
final class ATMediationConfig {
    private static final String EVVITRA = "cn.evvitra.ad.topon.adapter.EvvitraTopOn";
    private static final String YF = "com.pribefen.android.taku.adapter.YF";
    private static final String BEIZI = "com.ixdevex.icam.feat.advert_topon.custom.adapter.BeiZiAT";
    private static final String LY = "com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion.LyCustom";

    /** Adapter base class, adapter class name, then the server extras as key/value pairs. */
    private static final Object[][] SOURCES = {
            {CustomSplashAdapter.class, "com.octopus.ad.topon.OctopusATSplashAdapter"},
            {CustomSplashAdapter.class, EVVITRA + "SplashAdapter", "app_id", "evvitra-app", "app_key", "evvitra-key", "slot_id", "evvitra-splash"},
            {CustomSplashAdapter.class, YF + "SplashAdapter", "appid", "yf-app", "unitid", "yf-splash"},
            {CustomSplashAdapter.class, LY + "SplashAdapter", "app_id", "ly-app", "slot_id", "ly-splash"},
            {CustomInterstitialAdapter.class, EVVITRA + "InterstitialAdapter", "app_id", "evvitra-app", "app_key", "evvitra-key", "slot_id", "evvitra-interstitial"},
            {CustomInterstitialAdapter.class, BEIZI + "InterstitialAdapter", "appid", "beizi-app", "unitid", "beizi-interstitial"},
            {CustomRewardVideoAdapter.class, EVVITRA + "RewardVideoAdapter", "app_id", "evvitra-app", "app_key", "evvitra-key", "slot_id", "evvitra-reward"},
            {CustomRewardVideoAdapter.class, YF + "RewardVideoAdapter", "appid", "yf-app", "unitid", "yf-reward"},
            {CustomRewardVideoAdapter.class, BEIZI + "RewardVideoAdapter", "appid", "beizi-app", "unitid", "beizi-reward"},
            {CustomRewardVideoAdapter.class, LY + "RewardVideoAdapter", "app_id", "ly-app", "slot_id", "ly-reward"},
            {CustomNativeAdapter.class, EVVITRA + "NativeAdapter", "app_id", "evvitra-app", "app_key", "evvitra-key", "slot_id", "evvitra-native"},
            {CustomNativeAdapter.class, LY + "NativeAdapter", "app_id", "ly-app", "slot_id", "ly-native"},
            {CustomBannerAdapter.class, EVVITRA + "BannerAdapter", "app_id", "evvitra-app", "app_key", "evvitra-key", "slot_id", "evvitra-banner"},
    };

    /** One ad source of a waterfall. */
    static final class Source {
        final String adapter;
        final Map<String, Object> serverExtra = new HashMap<>();

        Source(Object[] row) {
            adapter = (String) row[1];
            for (int i = 2; i + 1 < row.length; i += 2) {
                serverExtra.put((String) row[i], row[i + 1]);
            }
        }
    }

    private ATMediationConfig() {
    }

    /** The ad sources of a format (its adapter base class), in waterfall order. */
    static List<Source> sources(Class<?> format) {
        List<Source> list = new ArrayList<>();
        for (Object[] row : SOURCES) {
            if (row[0] == format) {
                list.add(new Source(row));
            }
        }
        return list;
    }
}
