package com.norrator.icam365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.ixdevex.icam.feat.launch.LaunchActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start as the host runs it: the manifest's Application builds the Hilt graph and starts the
 * SDK, the launcher screen shows, and with no saved login it hands over to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void coldStartWithoutSavedLoginGoesFromLaunchToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BriroLinApplication);
        BriroLinApplication briroLin = (BriroLinApplication) app;
        assertTrue(briroLin.injected);
        assertTrue(briroLin.generatedComponent() instanceof BriroLinApplication_HiltComponents.SingletonC);
        // TGSdk.initApp ran: the SDK holds the application and the backend hosts are configured.
        assertSame(app, TGApplicationBase.getApplication());
        assertFalse(CoreApiUrl.TG_HOST.isEmpty());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LaunchActivity.class);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(launch.getBinding().getRoot().getParent());
        assertEquals(View.VISIBLE, launch.getBinding().splashAdLogo.getVisibility());

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertNotNull("the launch screen started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(android.R.id.content));
    }
}
