package com.tg.appcommon.business;

import android.content.Context;

import com.tg.appcommon.router.IBusinessModule;

/**
 * Entry points of the login module.
 */
public interface ILoginModule extends IBusinessModule {
    void startWebViewActivity(Context context, String url, String title);

    void getAgreementForWebView(Context context, int titleId);

    void agreeProtocol(Context context);

    void startDevToolsActivity(Context context);
}
