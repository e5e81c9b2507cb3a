package com.norrator.qmsy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.http.entity.LoginBean;
import com.tg.loginex.helper.LoginHelper;
import com.tg.wxapi.WXAPIHelper;

/**
 * WeChat's answer to WXAPIHelper's requests: the WeChat SDK starts the application id's wxapi.WXEntryActivity. The
 * code of an allowed login is traded for a backend login (LoginHelper.loginWcharTask); the screen finishes on every
 * outcome.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String LOG_TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIHelper.getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        TGLog.i(LOG_TAG, "onResp: type = " + resp.getType() + ", errCode = " + resp.errCode);
        // A cancelled or denied login, and the answers to shares and mini programs, end here.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        LoginHelper.loginWcharTask(((SendAuth.Resp) resp).code, new LoginHelper.LoginListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                LoginHelper.saveUserInfo(loginBean, "", "", true);
                LoginHelper.saveLastLoginChannel("LOGIN_CHANNEL_WECHAT");
                TGBusiness.getAppModule().goToDeviceListPage(WXEntryActivity.this);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                TGLog.i(LOG_TAG, "loginWcharTask: " + errorCode + " " + errorInfo);
                TGToast.showToast(errorInfo);
                finish();
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
