package com.brirolin.module.login.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    /** A sign-in that comes back cancelled hands its message to the caller. */
    @Test
    public void aCancelledSignInHandsItsMessageBack() {
        // Not set up: without Play services onCreate would already set a cancelled result.
        GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class).get();
        activity.onActivityResult(GoogleLoginActivity.REQUEST_CODE_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("msg"));
    }
}
