package com.tg.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration checks the e-mail code, a password change the old password, with the backend; then the password is set. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Test
    public void aVerifiedCodeLeadsToSettingThePassword() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/compare-verify-code", "{\"ok\":1,\"code\":200,\"data\":\"ok\"}");
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            register.validateAndSubmit("neo@example.com", "123456");
            LoopbackBackend.awaitMain(() -> shadowOf(register).peekNextStartedActivity() != null);

            JSONObject body = JSON.parseObject(backend.lastBody("/v2/app/compare-verify-code"));
            assertEquals("neo@example.com", body.getString("username"));
            assertEquals("123456", body.getString("captcha"));
            Intent next = shadowOf(register).getNextStartedActivity();
            assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("neo@example.com", next.getStringExtra("account"));
            assertEquals("123456", next.getStringExtra("code"));
        }
    }

    @Test
    public void aCodeOfTheWrongLengthIsNotSent() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            register.validateAndSubmit("neo@example.com", "1234");
            assertNull(backend.lastBody("/v2/app/compare-verify-code"));
            assertNull(shadowOf(register).getNextStartedActivity());
            assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        }
    }

    @Test
    public void changingThePasswordVerifiesTheOldOneFirst() throws Exception {
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "pre_username", "neo@example.com");
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            OldPasswordActivity old = Robolectric.buildActivity(OldPasswordActivity.class).setup().get();
            old.passwordEdit.setText("oldpass123");
            old.nextButton.button.performClick();
            LoopbackBackend.awaitMain(() -> shadowOf(old).peekNextStartedActivity() != null);

            assertEquals("oldpass123", JSON.parseObject(backend.lastBody("/v2/app/verify-pwd")).getString("pwd"));
            Intent next = shadowOf(old).getNextStartedActivity();
            assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("neo@example.com", next.getStringExtra("account"));
            assertEquals(1, next.getIntExtra("isModifyPassword", 0));
            assertEquals("oldpass123", next.getStringExtra("pre_user_password"));
        }
    }
}
