package com.tg.appcommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.activity.account.AccountSettingsActivity;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.login.activity.LoginActivity;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An expired session seen by any backend call ends in the logout dialog and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Test
    public void anUnauthorizedAnswerClearsTheSessionAndTheDialogLeadsToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setInt(app, "pre_user_id", 9);
        PreferenceUtil.setString(app, "pre_token", "tok-9");
        HttpConfigurations.getInstance().setUserToken("tok-9");
        TGApplicationBase.getInstance().setAppLoginStatusChangeListener(LogoutDialogHelper.getInstance());
        Robolectric.buildActivity(AccountSettingsActivity.class).setup();

        // A request of the account screens answered 401 (an unknown token).
        new ClientObserver<Object>() {
            @Override
            protected void onSuccess(Object o) {
            }
        }.onError(new HttpException(Response.error(401, ResponseBody.create(null, "{}"))));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", HttpConfigurations.getInstance().getUserToken());
        LogoutDialogHelper helper = LogoutDialogHelper.getInstance();
        assertTrue("no logout dialog", helper.isDialogShow());
        helper.alertDialog.negativeButton.performClick();

        assertEquals("", PreferenceUtil.getString(app, "pre_token"));
        assertEquals(0, PreferenceUtil.getInt(app, "pre_user_id"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theAdvertConfigALogoutResetsReadsAsSwitchedOff() {
        // MineViewContainer.clearSession resets the advert config before the launcher asks for its splash switch.
        AdGlobalConfig config = AdGlobalConfig.getInstance();
        config.initAdConfigFromDefaultJson(RuntimeEnvironment.getApplication());
        assertFalse(config.isServerEnable());
    }
}
