package com.tg.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Payment pages: the web view keeps http(s) links, a wallet scheme goes to the wallet app, and an
 * intent link with no app on the phone falls back to its browser URL inside the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentJobTest {

    @Test
    public void paymentLinksGoToTheWalletOrTheirFallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(activity);
        PayerMaxSchemeHelper helper = new PayerMaxSchemeHelper(activity);

        assertFalse(helper.shouldOverrideUrlLoadingInner(web, "https://pay.example/checkout"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(helper.shouldOverrideUrlLoadingInner(web, "wallet://pay?order=42"));
        Intent wallet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("wallet://pay?order=42", wallet.getDataString());
        assertTrue((wallet.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(helper.shouldOverrideUrlLoadingInner(web,
                "intent://pay/42#Intent;scheme=wallet;S.browser_fallback_url=https%3A%2F%2Fpay.example%2Fweb;end"));
        assertEquals("https://pay.example/web", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
