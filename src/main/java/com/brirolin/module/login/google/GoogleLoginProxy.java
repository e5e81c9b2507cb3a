/*
 * Static helpers around Google sign-in for code outside GoogleLoginActivity: checking for a cached
 * account, launching that activity for a result, and signing out. logout builds the same ID-token
 * options as startGoogleLogin and runs the given callback when sign-out completes.
 * GoogleLoginActivity relies on that callback to retry after a server error.
 */
package com.brirolin.module.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.tg.appcommon.android.TGLog;

public class GoogleLoginProxy {
    public static final String TAG = "GoogleLoginProxy";
    /**
     * True whenever any cached account exists; unlike GoogleLoginActivity, expiry is not checked.
     */
    public static boolean lastSignedInAccount(Context context){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account!=null;
    }

    /**
     * The caller gets token, name and id extras with RESULT_OK, or a canceled result, in its
     * onActivityResult under requestCode.
     */
    public static void launch(Activity context, int requestCode) {
        Intent intent = new Intent(context, GoogleLoginActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void logout(Activity context, Runnable runnable) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(context.getString(R.string.brirolin_third_login_google_client_id)).build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        // The listener is scoped to the activity, so it is not called once the activity stops.
        // When it does fire, it runs the callback whether sign-out succeeded or failed.
        mGoogleSignInClient.signOut().addOnCompleteListener(context, task -> {
            TGLog.i(TAG, "onComplete ...");
            if (runnable != null) {
                runnable.run();
            }
        });
    }
}
