package com.tg.app.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.ep.Env;
import com.tg.app.R;
import com.tg.app.TGSdkHelper;
import com.tg.app.activity.device.add.AddChooseActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The developer tools and the stored API environment the next start reads. */
@RunWith(RobolectricTestRunner.class)
public class DevToolsJobTest {

    @Test
    public void networkDetectionIsOpenedOnTheHubAndTheSavedServer() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setString(app, "pre_sever_url", "http://127.0.0.1:1/");
        DevToolsActivity tools = Robolectric.buildActivity(DevToolsActivity.class).setup().get();
        assertEquals(View.GONE, tools.findViewById(R.id.layout_ad).getVisibility());

        tools.findViewById(R.id.layout_network_detection).performClick();
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(NetworkDetectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(CoreApiUrl.TG_HUB, "http://127.0.0.1:1/"),
                next.getStringArrayListExtra(NetworkDetectionActivity.INTENT_URL));
    }

    @Test
    public void theStoredEnvironmentNameDecidesTheNextStartsEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setStringCommit(app, TGSdkHelper.SP_PRE_CHOSE_API_ENV, Env.TEST.name());
        assertEquals(Env.TEST, TGSdkHelper.currentEnv(app));
        PreferenceUtil.setStringCommit(app, TGSdkHelper.SP_PRE_CHOSE_API_ENV, "test");
        assertEquals(Env.PRODUCT, TGSdkHelper.currentEnv(app));
    }

    @Test
    public void theWebHostDialogOpensAndSavesTheTypedHost() {
        Application app = RuntimeEnvironment.getApplication();
        DevToolsActivity tools = Robolectric.buildActivity(DevToolsActivity.class).setup().get();
        tools.findViewById(R.id.modify_web_host).performClick();
        ShadowLooper.idleMainLooper();

        View dialog = tools.getFragmentManager().findFragmentByTag(AddChooseActivity.class.getSimpleName()).getView();
        ((EditText) dialog.findViewById(R.id.edt_scan_qrcode_uuid)).setText("http://127.0.0.1:2/");
        dialog.findViewById(R.id.btn_scan_qrcode_next).performClick();

        assertEquals("http://127.0.0.1:2/", PreferenceUtil.getString(app, "DEV_TOOLS_CUSTOM_H5_HOST"));
        assertEquals("http://127.0.0.1:2/", CoreApiUrl.TG_STATIC);
    }
}
