/*
 * Placeholder ILoginModule reached through empty(). startWebViewActivity does nothing, and the
 * other three methods only write a debug log line, so no screen opens and no agreement is
 * recorded.
 */
package com.tg.appcommon.router;

import android.content.Context;

import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.business.ILoginModule;

public class LoginModuleEmptyImpl implements ILoginModule {
    static LoginModuleEmptyImpl sEmpty = new LoginModuleEmptyImpl();
    public static LoginModuleEmptyImpl empty() {
        return sEmpty;
    }
    @Override
    public void startWebViewActivity(Context context, String url, String title) {

    }

    @Override
    public void getAgreementForWebView(Context context, int titleId) {
        TGLog.d("getAgreementForWebView");
    }

    @Override
    public void agreeProtocol(Context context) {
        // The context's toString output is appended to the log text.
        TGLog.d("agreeProtocol :"+ context);
    }

    @Override
    public void startDevToolsActivity(Context context) {
        TGLog.d("startDevToolsActivity"+context);
    }
}
