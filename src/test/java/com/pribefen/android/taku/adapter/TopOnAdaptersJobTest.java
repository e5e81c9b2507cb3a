package com.pribefen.android.taku.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.AdError;
import com.anythink.core.api.BaseAd;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The YF splash adapter as TopOn loads it by class name: ids come from the server extras, a bid or a
 * load failure goes back to TopOn, and a show without a container fails and dismisses.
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
}
