package com.tg.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.appcommon.android.EcKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: a new lock bell gets its password as a per-user, per-device digest, then the list opens. */
@RunWith(RobolectricTestRunner.class)
public class LockBellPasswordJobTest {

    @Test
    public void matchingPasswordsAreSentAsTheDigestAndTheDeviceListOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setInt(app, "pre_user_id", 8);
        Intent start = new Intent(app, LockBellSetPasswordActivity.class)
                .putExtra("wifi_uuid", "LOCK00000001")
                .putExtra("start_type", "lock_bell_add_device_password");
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            LockBellSetPasswordActivity password = Robolectric.buildActivity(LockBellSetPasswordActivity.class, start).setup().get();
            password.newPwdEdit.setText("123456");
            password.confirmPwdEdit.setText("123457");
            password.updateLoginButtonState();
            assertFalse(password.loginButton.button.isEnabled());
            password.confirmPwdEdit.setText("123456");
            password.updateLoginButtonState();
            assertTrue(password.loginButton.button.isEnabled());

            password.onClick(password.findViewById(com.tg.login.R.id.login));
            LoopbackBackend.awaitMain(() -> shadowOf(password).peekNextStartedActivity() != null);

            JSONObject body = JSON.parseObject(backend.lastBody("/v2/app/lock-bell-set-pwd"));
            assertEquals("LOCK00000001", body.getString("uuid"));
            assertEquals(EcKey.calcH1("123456", "8", "LOCK00000001"), body.getString("password"));
            Intent next = shadowOf(password).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
