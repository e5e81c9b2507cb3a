package com.tg.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service purchase page: with no configured link, a SIM plan opens the shop's SIM page for the user and device. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceJobTest {

    @Test
    public void simPlanOpensTheShopPageForUserAndDevice() {
        PreferenceUtil.setInt(RuntimeEnvironment.getApplication(), "pre_user_id", 12);
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = 34;
        info.uuid = "ABCDEF123456";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudServiceActivity.class)
                .putExtra("settings_ext_device_info", info)
                .putExtra(CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE, CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE_SIM);
        CloudServiceActivity page = Robolectric.buildActivity(CloudServiceActivity.class, intent).setup().get();

        String host = CoreApiUrl.TG_HOST.replaceAll("/$", "");
        WebView web = page.findViewById(R.id.cloud_service_webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(host + "/shop/sim?user_id=12&device_id=34&uuid=ABCDEF123456"));
    }
}
