package com.ja.adx.qiming.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.ad.bean.NativeAdInfo;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.NativeAdListener;
import com.ja.adx.qiming.internal.CacheManager;
import com.norrator.icam365.LoopbackBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A request the ad server cannot fill fails with -2110, unless a cached material not yet exposed is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdLoadTest {
    private static final String MATERIAL =
            "{\"code\":200,\"data\":{\"bidPrice\":50,\"sdkCacheExpireTime\":600,"
                    + "\"ads\":[{\"adId\":\"a1\",\"title\":\"Cached\"}]}}";

    private List<NativeAdInfo> received;
    private Error failed;
    private LoopbackBackend adServer;

    @Before
    public void setUp() throws Exception {
        QiMingADXSDK.getInstance().init(RuntimeEnvironment.getApplication(), null);
        adServer = new LoopbackBackend().answer("/adx/qiming/ad", "{\"code\":200,\"message\":\"\",\"data\":{\"ads\":[]}}");
    }

    @After
    public void tearDown() {
        adServer.close();
    }

    private void load(String posId) throws InterruptedException {
        failed = null;
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setListener(new NativeAdListener() {
            @Override public void onAdReceive(List<NativeAdInfo> adInfos) { received = adInfos; }
            @Override public void onAdExpose(NativeAdInfo info) { }
            @Override public void onAdClick(NativeAdInfo info) { }
            @Override public void onAdClose(NativeAdInfo info) { }
            @Override public void onAdFailed(Error error) { failed = error; }
            @Override public void onRenderFailed(NativeAdInfo info, Error error) { }
        });
        ad.loadAd(posId);
        LoopbackBackend.awaitMain(() -> received != null || failed != null);
    }

    @Test
    public void noFillFails() throws Exception {
        load("pos-empty");
        assertEquals("/adx/qiming/ad", adServer.paths.get(0));
        assertNull(received);
        assertEquals(-2110, failed.getCode());
    }

    @Test
    public void cachedMaterialFillsUntilExposed() throws Exception {
        CacheManager.getInstance().saveMaterial("pos-cache", MATERIAL, 50, 600);
        load("pos-cache");
        assertNull(failed);
        assertEquals(1, received.size());
        assertEquals("Cached", received.get(0).getTitle());
        assertEquals(50, received.get(0).getBidPrice());

        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        received.get(0).registerView(container, container);
        received = null;
        load("pos-cache");
        assertNull(received);
        assertEquals(-2110, failed.getCode());
    }
}
