package com.tg.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.tg.data.bean.DeviceItem;
import com.tg.login.view.TGEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A new lock bell gets its password as a per-user, per-device digest, then the list opens. */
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

    @Test
    public void aRefusedPasswordChangeFromTheLockSettingsShowsTheServersMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setInt(app, "pre_user_id", 8);
        DeviceItem lock = new DeviceItem();
        lock.uuid = "LOCK00000002";
        Intent start = new Intent(app, SetPasswordActivity.class)
                .putExtra("start_type", "lock_bell_setting_password")
                .putExtra("ext_device_info", lock);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/lock-bell-set-pwd", "{\"ok\":0,\"code\":4001,\"msg\":\"Password not changed\"}");
            SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, start).setup().get();
            ((TGEditText) password.findViewById(com.tg.login.R.id.editText)).setText("654321");
            ((TGEditText) password.findViewById(com.tg.login.R.id.editText2)).setText("654321");

            password.onClick(password.findViewById(com.tg.login.R.id.login));
            LoopbackBackend.awaitMain(() -> "Password not changed".equals(ShadowToast.getTextOfLatestToast()));

            assertNotNull(backend.lastBody("/v2/app/lock-bell-set-pwd"));
            assertEquals("Password not changed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(password).getNextStartedActivity());
        }
    }

    @Test
    public void aCodeCanBeAskedForAgainAfterThePageIsPausedDuringTheCountdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, UserVerifyActivity.class)
                .putExtra("start_type", "lock_bell_forget_password")
                .putExtra("account", "demo@example.com");
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ActivityController<UserVerifyActivity> controller = Robolectric.buildActivity(UserVerifyActivity.class, start).setup();
            UserVerifyActivity verify = controller.get();
            verify.accountEdit.getCodeText().performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> verify.countDownTimer != null));
            assertFalse(verify.accountEdit.getCodeText().isClickable());

            controller.pause().resume();

            assertTrue(verify.accountEdit.getCodeText().isClickable());
            assertEquals(verify.getString(com.welveto.custom.R.string.get_validate_code),
                    verify.accountEdit.getCodeText().getText().toString());
        }
    }
}
