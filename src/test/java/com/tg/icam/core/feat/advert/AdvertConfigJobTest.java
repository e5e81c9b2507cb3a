package com.tg.icam.core.feat.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tg.ad.core.common.AdStartupGate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The advert configuration the app keeps from the server: placements are found by the app's ad id
 * (third-party id, kind, show interval); with the server's global switch off no placement is known,
 * and nothing loads before the privacy gate opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertConfigJobTest {
    private static final String CONFIG = "{\"global_ad_switch\":%d,\"platforms\":[{\"name\":\"topon\",\"appId\":\"a1\","
            + "\"placements\":[{\"adId\":\"splash_cold\",\"adType\":\"Splash\",\"3rdId\":\"b6612\",\"showIntervalMs\":60000},"
            + "{\"adId\":\"reward_cloud\",\"adType\":\"rewarded_video\",\"3rdId\":\"b7000\"}]}]}";

    @After
    public void closeGate() {
        AdStartupGate.setEnabled(false);
    }

    private int load(int globalSwitch) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("iCam365", 0).edit()
                .putString(TGAdvertConfig.GLOBAL_AD_KEY, String.format(CONFIG, globalSwitch)).commit();
        int[] loaded = new int[1];
        AdGlobalConfig.Companion.getInstance().loadConfig(app, () -> loaded[0]++, false);
        return loaded[0];
    }

    @Test
    public void placementsAreFoundByAdIdOnlyWhileTheServerSwitchIsOn() {
        assertEquals("the gate is closed", 0, load(1));

        AdStartupGate.setEnabled(true);
        assertEquals(1, load(1));
        AdGlobalConfig config = AdGlobalConfig.Companion.getInstance();
        assertEquals("b6612", config.getThirdId("splash_cold"));
        assertEquals(AdType.SPLASH, config.getAdType("splash_cold"));
        assertEquals(AdType.REWARD_VIDEO, config.getAdType("reward_cloud"));
        assertEquals(60000, config.getShowInterval("splash_cold"));
        assertEquals(Integer.valueOf(15 * 60 * 1000), config.getShowIntervalOrNull("reward_cloud"));
        assertEquals(AdType.ERROR, config.getAdType("unknown"));
        assertEquals("topon", config.platformName());

        load(0);
        assertTrue(config.getPlatformList().isEmpty());
        assertEquals("", config.getThirdId("splash_cold"));
        assertNull(config.getShowIntervalOrNull("splash_cold"));
    }
}
