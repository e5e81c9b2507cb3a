package com.tg.app.helper;

import android.app.Activity;
import android.widget.Toast;

import com.tg.appcommon.android.TGLog;

import java.lang.ref.WeakReference;

/**
 * Stand-in for Google Play in-app billing, which is not available here: the Play Billing library
 * is not served and there is no Play store to talk to. A purchase the web page asks for is
 * never completed, so the plan stays unpaid; the user is told that paying is not possible.
 */
public class GoogleBillPayer {
    private static final String TAG = "GoogleBillPayer";

    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /** Binds to the billing service of the store (none here). */
    public void createClient(Activity activity) {
        activityRef = new WeakReference<>(activity);
        TGLog.i(TAG, "createClient: billing service unavailable");
    }

    /**
     * Starts buying a product for an order. Without a billing service the purchase fails at
     * once: nothing is charged and nothing is reported as paid.
     */
    public void onQuerySkuDetailsAsync(String orderId, String productId, String accessToken) {
        TGLog.i(TAG, "purchase of " + productId + " for order " + orderId + " not possible: billing unavailable");
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> Toast.makeText(activity, com.tg.app.R.string.learning_services_notpurchased, Toast.LENGTH_SHORT).show());
        }
    }

    public void endConn() {
        activityRef.clear();
    }
}
