package com.tg.app.activity.device.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tg.app.R;
import com.tg.app.activity.account.AccountSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 18: the 'Mine' menu opens the account pages and asks before logging out. (The logout itself
 * reaches the advert config's MMKV store, whose native library the JVM host lacks.)
 */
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
}
