package com.nordatra.ad.qiming.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.ja.adx.qiming.internal.CacheManager;
import com.norrator.icam365.LoopbackBackend;

import java.util.ArrayList;
import java.util.List;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The QiMing network adapter as the Evvitra mediation loads it by class name: a splash slot bids with the
 * material's price, winning renders it, an empty slot fails, and a show without a container fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QiMingAdapterJobTest {
    private final List<String> events = new ArrayList<>();

    private final EvvitraBiddingLoadListener load = new EvvitraBiddingLoadListener() {
        @Override public void onAdLoadSuccess(int price) { events.add("bid " + price); }
        @Override public void onAdLoadSuccess(EvvitraNativeAdvert nativeAdvert) { events.add("native"); }
        @Override public void onAdLoadFailure(int code, String message) { events.add("fail " + code); }
    };

    private final EvvitraBiddingActionListener action = new EvvitraBiddingActionListener() {
        @Override public void onAdRenderSuccess(View view) { events.add("rendered"); }
        @Override public void onAdRenderFailure(int code, String message) { events.add("render fail"); }
        @Override public void onAdShowFailure(int code, String message) { events.add("show fail"); }
        @Override public void onAdExposure() { }
        @Override public void onAdClick() { }
        @Override public void onAdClose() { }
    };

    private BaseAdAdapter newAdapter() throws Exception {
        BaseAdAdapter adapter = (BaseAdAdapter) Class.forName("com.nordatra.ad.qiming.adapter.QiMingAdapter")
                .getDeclaredConstructor().newInstance();
        adapter.initialize(RuntimeEnvironment.getApplication(), null, null);
        adapter.setEvvitraBiddingListener(load);
        return adapter;
    }

    /** The QiMing ad server, which has nothing to fill. */
    private LoopbackBackend adServer;

    @Before
    public void startAdServer() throws Exception {
        adServer = new LoopbackBackend().answer("/adx/qiming/ad", "{\"code\":200,\"data\":{\"ads\":[]}}");
    }

    @After
    public void stopAdServer() {
        adServer.close();
    }

    @Test
    public void splashSlotBidsRendersOnWinAndEmptySlotFails() throws Exception {
        BaseAdAdapter adapter = newAdapter();
        CacheManager.getInstance().saveMaterial("slot-splash",
                "{\"code\":200,\"data\":{\"bidPrice\":70,\"sdkCacheExpireTime\":600,\"ads\":[{\"adId\":\"s1\",\"title\":\"Splash\"}]}}",
                70, 600);
        EvvitraAdapterADConfig config = new EvvitraAdapterADConfig("slot-splash");
        adapter.loadSplashAD(RuntimeEnvironment.getApplication(), config);
        LoopbackBackend.awaitMain(() -> !events.isEmpty());
        assertEquals(List.of("bid 70"), events);
        assertEquals("70", config.getEvvitraReportMaterialBean().getS_price());
        assertTrue(adapter.isAdValid());

        adapter.setEvvitraBiddingActionListener(action);
        adapter.notifyWinPrice(false);
        adapter.showSplashAD(RuntimeEnvironment.getApplication(), null);
        assertEquals(List.of("bid 70", "rendered", "show fail"), events);
        adapter.destroy();
        assertNull(((QiMingAdapter) adapter).splashAd);

        events.clear();
        newAdapter().loadSplashAD(RuntimeEnvironment.getApplication(), new EvvitraAdapterADConfig("slot-empty"));
        LoopbackBackend.awaitMain(() -> !events.isEmpty());
        assertEquals(List.of("fail -1"), events);
    }
}
