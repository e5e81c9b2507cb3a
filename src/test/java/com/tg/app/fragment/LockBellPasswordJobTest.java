package com.tg.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.GridView;

import com.tg.appcommon.android.TGApplicationBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The lock bell's door-lock password dialog: digits come from its number pad, Unlock is
 * enabled from six digits on, and Unlock hands the password on and shows the locking state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockBellPasswordJobTest {
    @Test
    public void numberPadFillsThePasswordAndUnlockHandsItOn() {
        TGApplicationBase.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> checked = new ArrayList<>();
        PwdDialogFragmentHelper helper = new PwdDialogFragmentHelper();
        helper.setLockBellPwdListener(new PwdDialogFragmentHelper.LockBellPwdListener() {
            @Override public void setPasswordText(String text) { }
            @Override public void checkLockBellPassword(String text) { checked.add(text); }
        });
        helper.showPopupWindow(activity);
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();

        GridView pad = helper.keyboardView.getGridView();
        for (int key : new int[] {0, 1, 2, 3, 4}) {
            pad.performItemClick(null, key, key);
        }
        assertEquals("12345", helper.passwordInput.getText().toString());
        assertFalse(helper.confirmButton.isEnabled());
        pad.performItemClick(null, 10, 10);
        pad.performItemClick(null, 11, 11);
        pad.performItemClick(null, 10, 10);
        assertTrue(helper.confirmButton.isEnabled());

        helper.confirmButton.performClick();
        assertEquals(List.of("123450"), checked);
        assertEquals(View.GONE, helper.passwordInput.getVisibility());
        assertEquals(View.VISIBLE, helper.statusView.getVisibility());
        assertEquals(activity.getString(com.welveto.custom.R.string.txt_status_door_locking), helper.stateText.getText().toString());
    }
}
