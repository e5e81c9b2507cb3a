package com.pribefen.android.taku.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.AdError;
import com.anythink.core.api.BaseAd;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

import cn.evvitra.ad.inland.core.reward.EvvitraRewardVideoListener;
import cn.evvitra.ad.inland.core.reward.EvvitraRewardedVideoAd;
import cn.evvitra.ad.topon.adapter.EvvitraTopOnRewardVideoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The YF splash adapter as TopOn loads it by class name: ids come from the server extras, a bid or a
 * load failure goes back to TopOn, and a show without a container fails and dismisses. The Evvitra
 * reward video adapter is ready once its ad has rendered, also when the SDK renders a cached ad
 * before its load returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopOnAdaptersJobTest {
    private final List<String> events = new ArrayList<>();

    private final ATCustomLoadListener load = new ATCustomLoadListener() {
        @Override public void onAdDataLoaded() { events.add("data"); }
        @Override public void onAdCacheLoaded(BaseAd... ads) { events.add("cache"); }
        @Override public void onAdLoadError(String code, String msg) { events.add("error " + code + " " + msg); }
    };

    @Test
    public void splashAdapterLoadsWithItsIdsAndReportsFailures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YFSplashAdapter adapter = (YFSplashAdapter) Class.forName("com.pribefen.android.taku.adapter.YFSplashAdapter")
                .getDeclaredConstructor().newInstance();
        Map<String, Object> server = new HashMap<>();
        server.put("appid", "yf-app");
        adapter.internalLoad(activity, server, new HashMap<>(), load);
        assertEquals(List.of("error  appid or unitid is empty!"), events);

        server.put("unitid", "yf-unit");
        List<ATBiddingResult> bids = new ArrayList<>();
        adapter.startBiddingRequest(activity, server, new HashMap<>(), (result, ad) -> bids.add(result));
        ShadowLooper.idleMainLooper();
        assertEquals("yf-unit", adapter.getNetworkPlacementId());
        assertEquals("yf-app", YFInitManager.getInstance().getAppId());
        assertEquals(1, bids.size());
        assertFalse(bids.get(0).isSuccess);
        assertEquals(1, events.size());

        adapter.internalShow(activity, null, new CustomSplashEventListener() {
            @Override public void onSplashAdShow() { events.add("show"); }
            @Override public void onSplashAdClicked() { events.add("click"); }
            @Override public void onSplashAdDismiss() { events.add("dismiss"); }
            @Override public void onSplashAdShowFail(AdError error) { events.add("show fail " + error.getCode()); }
        });
        assertEquals(List.of("show fail 4006", "dismiss"), events.subList(1, events.size()));
    }

    /** An Evvitra SDK that holds a cached ad: loadAd loads and renders it before it returns. */
    @Implements(EvvitraRewardedVideoAd.class)
    public static class ShadowCachedRewardedVideoAd {
        @RealObject
        private EvvitraRewardedVideoAd realAd;

        @Implementation
        protected void loadAd() {
            EvvitraRewardVideoListener listener = ReflectionHelpers.getField(realAd, "listener");
            listener.onAdLoadSuccess(1250);
            listener.onAdRenderSuccess();
        }
    }

    @Test
    @Config(shadows = ShadowCachedRewardedVideoAd.class, instrumentedPackages = "cn.evvitra.ad.inland.core.reward")
    public void rewardVideoAdapterRenderedInsideItsLoadIsReady() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EvvitraTopOnRewardVideoAdapter adapter = (EvvitraTopOnRewardVideoAdapter)
                Class.forName("cn.evvitra.ad.topon.adapter.EvvitraTopOnRewardVideoAdapter").getDeclaredConstructor().newInstance();
        Map<String, Object> server = new HashMap<>();
        server.put("slot_id", "evvitra-reward");
        adapter.internalLoad(activity, server, new HashMap<>(), load);
        assertEquals(List.of("data", "cache"), events);
        assertTrue(adapter.isAdReady());
    }
}
