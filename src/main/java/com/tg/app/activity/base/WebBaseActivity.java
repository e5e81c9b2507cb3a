/*
 * Base for web page screens that hands its WebView, URL, title view and context to a
 * WebViewHelper, which does the actual page loading. Subclasses set mWebview and mWebUrl and then
 * call initWeb. onActivityResult routes file-picker results from the page back through the
 * helper's pending value callback. removeView tears the view down through the helper.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceSettingsInfo;

import com.tg.app.WebViewHelper;

public class WebBaseActivity extends BaseActivity {

    public static final String KEY_WEBURL     = "key_weburl";
    public static final String KEY_WEBTITLE   = "key_title";
    public static final String KEY_EVENT_TYPE = "key_event_type";


    protected WebView  mWebview;
    protected String   mWebUrl;
    protected TextView tvTitle;

    //WebView工具类
    protected WebViewHelper webViewHelper = new WebViewHelper();

    public DeviceSettingsInfo getDeviceSettingsInfo() {

        return webViewHelper.getDeviceSettingsInfo();
    }

    //初始化web
    public void initWeb() {
        // With no view set, the helper keeps whatever WebView it already had.
        if (mWebview != null) {
            webViewHelper.setWebView(mWebview);
        }
        webViewHelper.setWebUrl(mWebUrl);
        webViewHelper.setContext(this);
        // Runs last, after the view, URL and context are in place.
        webViewHelper.initWeb(true, true);
    }


    @Override
    public void initView() {

    }


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TGLog.d("WebViewHelper",
                "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode +
                " data = " + data + " webViewHelper.getValueCallback() = " +
                webViewHelper.getValueCallback());
        // Only request codes 10 and 11 with RESULT_OK deliver a picked file to the page.
        if ((requestCode == 10 || requestCode == 11) && resultCode == RESULT_OK) {
            webViewHelper.selectH5File(data, webViewHelper.getValueCallback());
        } else {
            if (webViewHelper.getValueCallback() != null) {
                // Any other result answers the page's pending file chooser with null and clears
                // the callback, so the request ends instead of staying open.
                webViewHelper.getValueCallback().onReceiveValue(null);
                webViewHelper.setValueCallback(null);
            }
        }
    }

    public void setTvTitle(TextView tvTitle) {
        // Forwards to the helper only; the tvTitle field is left unchanged.
        webViewHelper.setTvTitle(tvTitle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes for the soft keyboard, keeping focused web inputs above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void removeView() {
        webViewHelper.removeView();
        // Cleared so a later initWeb does not hand the removed view back to the helper.
        mWebview = null;
    }
}
