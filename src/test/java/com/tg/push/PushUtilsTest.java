package com.tg.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A vendor push channel starts only when the manifest carries its keys; placeholder prefixes count as empty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushUtilsTest {

    @Test
    public void vendorChannelsFollowTheManifestKeys() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.mi.push.api_id", "mi_2882303761");
        meta.putString("com.mi.push.app_key", "mi_");
        meta.putInt("com.hihonor.push.app_id", 104);
        meta.putString("com.vivo.push.app_id", "1050");
        meta.putString("com.vivo.push.api_key", " key ");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        assertFalse(PushUtils.isMiEnable(app));
        assertTrue(PushUtils.isHonorEnable(app));
        assertTrue(PushUtils.isVivoEnable(app));
        assertFalse(PushUtils.isHuaweiEnable(app));
        assertFalse(PushUtils.isOppoEnable(app));
        assertEquals("key", PushUtils.getBundleValue(app, "com.vivo.push.api_key", ""));
    }
}
