package com.tg.app.activity.device.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.ixdevex.icam.feat.launch.LaunchActivity;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.app.activity.account.AccountSettingsActivity;
import com.tg.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The 'Mine' menu opens the account pages, asks before logging out, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    @Test
    public void accountEntryOpensSettingsAndLogoutAsksFirst() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout header = new FrameLayout(host);
        host.setContentView(header);
        new MineViewContainer(host).attach(header, 300);

        header.findViewById(R.id.rl_nav_header_account).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountSettingsActivity.class.getName(), next.getComponent().getClassName());

        header.findViewById(R.id.rl_nav_header_logout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void confirmedLogoutTellsTheServerClearsTheTokenAndOpensTheLauncher() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout header = new FrameLayout(host);
        host.setContentView(header);
        new MineViewContainer(host).attach(header, 300);
        HttpConfigurations.getInstance().setUserToken("tok");
        PreferenceUtil.setInt(host, "pre_user_id", 7);
        PreferenceUtil.setString(host, "pre_token", "tok");
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            header.findViewById(R.id.rl_nav_header_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.module.appcommon.R.id.btn_pos).performClick();
            LoopbackBackend.awaitMain(host::isFinishing);
            assertTrue(backend.paths.contains("/v2/app/logout"));
        }
        assertEquals("", HttpConfigurations.getInstance().getUserToken());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());

        // The launcher finds no stored login any more and goes on to the login screen.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        LoopbackBackend.awaitMain(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
