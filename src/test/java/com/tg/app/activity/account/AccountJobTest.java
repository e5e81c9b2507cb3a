package com.tg.app.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The account page shows the nickname, and a changed one is sent, stored and shown on return. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @Test
    public void changedNicknameIsSentStoredAndShownOnTheAccountPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setString(app, "pre_user_nick_name", "old");
        ActivityController<AccountAndSafeActivity> account =
                Robolectric.buildActivity(AccountAndSafeActivity.class).setup();
        TextView shown = account.get().findViewById(R.id.account_text);
        assertEquals("old", shown.getText().toString());

        account.get().findViewById(R.id.account).performClick();
        Intent next = shadowOf(account.get()).getNextStartedActivity();
        assertEquals(ChangeNickNameActivity.class.getName(), next.getComponent().getClassName());

        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ChangeNickNameActivity change = Robolectric.buildActivity(ChangeNickNameActivity.class, next).setup().get();
            assertEquals("old", change.nickNameEdit.getText().toString());
            change.nickNameEdit.setText("  neo ");
            change.findViewById(R.id.toolbar_select).performClick();
            LoopbackBackend.awaitMain(change::isFinishing);
            assertEquals("neo", JSON.parseObject(backend.lastBody("/v2/app/modify-nick-name")).getString("nickname"));
        }
        account.pause().resume();
        assertEquals("neo", shown.getText().toString().trim());
    }

    @Test
    public void anEmptyNicknameIsNotSent() throws Exception {
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "pre_user_nick_name", "old");
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ChangeNickNameActivity change = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
            change.nickNameEdit.setText("   ");
            change.findViewById(R.id.toolbar_select).performClick();
            assertFalse(change.isFinishing());
            assertNull(backend.lastBody("/v2/app/modify-nick-name"));
            assertTrue(org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        }
    }
}
