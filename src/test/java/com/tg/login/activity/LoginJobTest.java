package com.tg.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.PrivacyInitManager;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.login.view.TGSelectLocationView;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account/password login against the backend, then on to the device list. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void passwordLoginSavesTheSessionAndOpensTheDeviceList() throws Exception {
        // The consent-gated SDKs already started in this process (their statistics SDK's
        // classes fail the JVM's verifier, so they cannot start under the test host).
        PrivacyInitManager.initialized = true;
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/user/login", "{\"ok\":1,\"code\":200,\"data\":{\"id\":\"42\","
                    + "\"token\":\"tok-42\",\"nickname\":\"neo\",\"device_num\":\"2\"}}");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.accountEditText.setText("neo@example.com");
            login.passwordEditText.setText("secret1");
            login.protocolCheckBox.setChecked(true);

            login.findViewById(com.tg.login.R.id.login).performClick();
            LoopbackBackend.awaitMain(login::isFinishing);

            assertEquals("neo@example.com",
                    JSON.parseObject(backend.lastBody("/v2/user/login")).getString("username"));
            assertEquals("tok-42", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "pre_token"));
            assertEquals(42, PreferenceUtil.getInt(RuntimeEnvironment.getApplication(), "pre_user_id"));
            Intent next = shadowOf(login).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void withoutTheAgreementTickedNoRequestIsSent() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.accountEditText.setText("neo@example.com");
            login.passwordEditText.setText("secret1");
            login.protocolCheckBox.setChecked(false);

            login.findViewById(com.tg.login.R.id.login).performClick();

            assertTrue(login.agreeDialog.isShowing());
            assertNull(backend.lastBody("/v2/user/login"));
        }
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndStaysOnLogin() throws Exception {
        PrivacyInitManager.initialized = true;
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/user/login", "{\"ok\":0,\"code\":4001,\"msg\":\"Wrong password\"}");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.accountEditText.setText("neo@example.com");
            login.passwordEditText.setText("secret1");
            login.protocolCheckBox.setChecked(true);

            login.findViewById(com.tg.login.R.id.login).performClick();
            LoopbackBackend.awaitMain(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals(View.VISIBLE, login.findViewById(com.tg.login.R.id.login_new).getVisibility());
        }
    }

    @Test
    public void thePhoneCodePickerReturnsTheChosenCountrysCode() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/country-code-phone-code", "{\"ok\":1,\"code\":200,\"data\":["
                    + "{\"name\":\"Hong Kong\",\"pc\":\"852\"},{\"name\":\"China\",\"pc\":\"86\"}]}");
            CountryPhoneCodeActivity picker = Robolectric.buildActivity(CountryPhoneCodeActivity.class).setup().get();
            ListView list = picker.findViewById(com.tg.login.R.id.list);
            LoopbackBackend.awaitMain(() -> list.getAdapter().getCount() == 2);

            list.performItemClick(list.getChildAt(0), 0, 0);
            assertTrue(picker.isFinishing());
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals("852", shadowOf(picker).getResultIntent().getStringExtra("code"));
        }
    }

    @Test
    public void theChosenRegionIsStoredAndShownOnTheLoginRow() {
        CountryRegionActivity regions = Robolectric.buildActivity(CountryRegionActivity.class).setup().get();
        ListView list = regions.findViewById(com.tg.login.R.id.region_list);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);

        assertTrue(regions.isFinishing());
        assertEquals(regions.getResources().getStringArray(com.welveto.custom.R.array.country_regionEx)[1],
                PreferenceUtil.getString(regions, "pre_country_region_code"));
        TGSelectLocationView row = new TGSelectLocationView(regions);
        row.init(regions);
        assertEquals("United States", row.locationText.getText().toString());
    }

    @Test
    public void thePasswordFieldTakesTextAsAPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int type = login.passwordEditText.getEditText().getInputType();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                type & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
    }
}
