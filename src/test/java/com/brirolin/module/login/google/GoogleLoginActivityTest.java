package com.brirolin.module.login.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Google sign-in needs Play services; on a host without them the screen cancels the login at once.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginActivityTest {

    @Test
    public void withoutPlayServicesTheLoginIsCancelled() {
        GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("msg"));
    }
}
