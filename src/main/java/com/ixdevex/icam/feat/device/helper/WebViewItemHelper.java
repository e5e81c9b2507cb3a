/*
 * Sets up a WebView that loads an H5 page with the stored login token and language added to its
 * URL. It sends payment, chat-app, intent: and download links out to other apps, and exposes a
 * JsBridge named "android" that the page uses to call back into the hosting activity. Callers fill
 * in context, WebView, URL, title view and listeners through the setters before initWeb, which
 * reads them directly, and call removeView to tear down. A page's file request stores its
 * ValueCallback and starts a picker with PICK_FILE_REQUEST_CODE; the activity then hands the
 * result and getValueCallback() to selectH5File. The WebViewClient callbacks update flags and
 * currentUrl that the host reads through getters.
 */
package com.ixdevex.icam.feat.device.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.config.JsCallFunName;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.SystemPhotoPickerUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.bean.DeviceSettingsInfo;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewItemHelper {

    public static final String TAG = "WebViewHelper";
    /**
     * The host activity must match this code in onActivityResult and then pass the result to
     * selectH5File so the page's file input gets its answer.
     */
    public static final int PICK_FILE_REQUEST_CODE = 10;
    /**
     * Matched as a case-insensitive substring in shouldOverrideUrlLoading, but case-sensitively in
     * evaluatePayContent.
     */
    public final String alipayScheme = "alipays://platformapi/startApp?";
    protected DeviceSettingsInfo info;
    /**
     * Set true when a navigated URL contains "service/pay_redirect"; clearHistoryIfNeeded sets it
     * back to false when navigation returns to the base page.
     */
    public boolean payRedirect = false;
    public final String weixinScheme = "weixin://";
    public final String lineScheme = "line://app";
    /**
     * Set once a weixinScheme link is met without the app installed; nothing in this class resets
     * it. While true, onPageFinished skips pay-page tracking and clears history on every finished
     * page.
     */
    public boolean mUninstallWechat = false;
    public final String wechatPayUrl = "https://payapp.weixin.qq.com/papay";
    public final String alipayGatewayUrl = "https://openapi.alipay.com/gateway";
    public final String payssionHost = "www.payssion.com";
    public WebView mWebView;
    public Activity mContext;
    /**
     * Base page URL. initWeb rewrites it with query parameters, and clearHistoryIfNeeded compares
     * each navigation against its part before "?".
     */
    public String mWebUrl;
    public TextView tvTitle;
    public OnPermissionListener mPermissionListener;
    /**
     * Holds the page's file callback between openPhotoPicker and the activity result.
     */
    public ValueCallback mValueCallback;
    public final String intentScheme = "intent://";
    /**
     * True when the page that finished just before was also the wechatPayUrl page, so
     * evaluatePayContent runs only on the second finish in a row of that page.
     */
    public boolean mWechatWebPage = false;
    public OnWebViewClickListener mWebViewClickListener;
    /**
     * Filled from the redirect_url query parameter when a wechatPayUrl navigation is seen; null if
     * the parameter is absent.
     */
    public String redirectUrl = "";

    protected OnUploadUIListener onUploadUIListener;

    /**
     * Set by the bridge's setTitle call; while true, delayed titles from onPageFinished no longer
     * replace the title the page chose.
     */
    public boolean mTitleFileded = false;

    /**
     * Last URL reported by onPageFinished.
     */
    protected String currentUrl = "";

    /**
     * Walks every installed package looking for one fixed package name. Returns false when the
     * package manager or the list is null, or when the query throws, since the exception is only
     * logged.
     */
    public boolean checkLineInstalled() {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager != null) {
            try {
                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
                if (packageInfoList != null) {
                    for (PackageInfo packageInfo : packageInfoList) {
                        if (TextUtils.equals("jp.naver.line.android", packageInfo.packageName)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable e) {
                TGLog.i(TAG, "checkLineInstalled: e = " + e);
            }
        }

        return false;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setOnUploadUIListener(OnUploadUIListener onUploadUIListener) {
        this.onUploadUIListener = onUploadUIListener;
    }

    /**
     * Implemented by the hosting screen. JsBridge calls these on the UI thread when the page asks
     * for colour or layout changes, and skips the call when no listener is set.
     */
    public interface OnUploadUIListener {
        // 状态栏颜色
        void updateStatusBarColor(String color);

        // 状态栏文本颜色
        void updateStatusBarTextColor(boolean white);

        //  工具栏和状态栏背景颜色
        void updateToolBarAndToolBarBackgroundColor(String color);

        //  工具栏背景颜色
        void updateToolBarBackgroundColor(String color);

        // 工具栏文本颜色
        void updateToolBarTextColor(String color);

        // 更新返回按钮颜色
        void updateBackBtnColor(int color);

        // 更新返回按钮白色/非白色
        void updateBackBtnColor(boolean white);

        // 设置内容区域是否全屏
        void setContentFullScreen(boolean fullscreen);
    }

    /**
     * openPhotoPicker calls this with true just before it starts the picker.
     */
    public interface OnPermissionListener {
        void onPermission(boolean granted);
    }

    public void setOnWebViewClickListener(OnWebViewClickListener webViewClickListener) {
        this.mWebViewClickListener = webViewClickListener;
    }

    public boolean isPayRedirectUrl() {
        return payRedirect;
    }

    public ValueCallback getValueCallback() {
        return mValueCallback;
    }

    public DeviceSettingsInfo getDeviceSettingsInfo() {
        return info;
    }

    public void setDeviceSettingsInfo(DeviceSettingsInfo deviceSettingsInfo) {
        this.info = deviceSettingsInfo;
    }

    public void setOnPermissionListener(OnPermissionListener permissionListener) {
        mPermissionListener = permissionListener;
    }

    public void setValueCallback(ValueCallback valueCallback) {
        this.mValueCallback = valueCallback;
    }

    public void setTvTitle(TextView textView) {
        this.tvTitle = textView;
    }

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    public void setContext(Activity context) {
        this.mContext = context;
    }

    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

    public String getRedirecUrl() {
        return redirectUrl;
    }

    public void setRedirecUrl(String redirecUrl) {
        this.redirectUrl = redirecUrl;
    }

    /**
     * Detaches the WebView from its parent, stops it, blanks it and destroys it, then nulls
     * mWebView. Returns true only when there was a WebView to destroy, so a second call returns
     * false.
     */
    public boolean removeView() {
        TGLog.d(TAG, "removeView" + mWebView);
        if (mWebView != null) {
            ViewParent mWebViewParent = mWebView.getParent();
            if (mWebViewParent != null) {
                ((ViewGroup) mWebViewParent).removeView(mWebView);
            }

            // Stopping the load and turning off JavaScript first keeps the page from running more
            // script while history and content are cleared.
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.addJavascriptInterface(null, "");
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.loadUrl("about:blank");
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
            TGLog.d(TAG, "destroy");
            return true;
        }

        return false;
    }

    /**
     * Delivers the picker result to the page's callback. Several picked items arrive in ClipData
     * and are all passed, e.g. two items give a Uri[2]. One item comes from the data string as a
     * Uri[1], and neither gives null, which WebView treats as a cancelled choice. A null callback
     * skips everything, and the method returns null on every path.
     */
    public String selectH5File(Intent data, ValueCallback valueCallback) {
        TGLog.d(TAG, "data = " + data + ", valueCallback = " + valueCallback);
        if (valueCallback == null) {
            return null;
        }
        try {
            String dataString = data.getDataString();
            TGLog.d(TAG, "dataString = " + dataString);
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                Uri[] results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
                valueCallback.onReceiveValue(results);
                return null;
            }
            if (dataString != null) {
                Uri[] results = {Uri.parse(dataString)};
                TGLog.d(TAG, "results = " + results);
                valueCallback.onReceiveValue(results);
            } else {
                valueCallback.onReceiveValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void initWeb(boolean openChrome, boolean openClient) {
        // Same as the three-argument form with an opaque background.
        initWeb(openChrome, openClient, false);
    }

    /**
     * Returns at once when mWebUrl is empty; otherwise mWebView and mContext must already be set.
     * It applies the settings, installs the chrome and page clients as asked, registers the
     * bridge, adds token and language to the URL, normalises it and loads it.
     */
    public void initWeb(boolean openChrome, boolean openClient, boolean transparent) {
        if (StringUtils.isEmpty(mWebUrl)) {
            return;
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A fixed text zoom of 100 keeps the page layout independent of the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.setWebContentsDebuggingEnabled(false);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //兼容处理http和https的场景
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        // The chrome client sets the title view from page titles and sends the page's file
        // requests to the photo picker.
        if (openChrome) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    TGLog.d(TAG, "onReceivedTitle : title = " + title);
                    if (!StringUtils.isEmpty(title) && getTitleView() != null) {
                        getTitleView().setText(title);
                    }
                }

                // Both openFileChooser overloads take a single-Uri callback and cast it to the raw
                // type, so they share the picker path with onShowFileChooser.
                @SuppressWarnings("unused")
                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
                    startPhotoPicker((ValueCallback) uploadFile);
                }

                @SuppressWarnings("unused")
                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                    startPhotoPicker((ValueCallback) uploadFile);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    startPhotoPicker((ValueCallback) filePathCallback);
                    return true;
                }
            });
        }

        if (openClient) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!mUninstallWechat) {

                        super.onPageFinished(view, url);
                        if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                            if (mWechatWebPage) {
                                //execute JS invoke payment app
                                evaluatePayContent();
                            }
                            mWechatWebPage = true;
                        } else {
                            mWechatWebPage = false;
                        }
                    }

                    TGLog.i(TAG, "onPageFinished isUninstallWechat = %d, url  :%s， title = %s", isUninstallWechat(), url, view.getTitle());

                    if (isUninstallWechat()) {
                        view.clearHistory();
                    }

                    clearHistoryIfNeeded(url);

                    TGLog.i(TAG, "onPageFinished url  :%s， title = %s", url, view.getTitle());
                    // The title is read now and applied one second later on the UI thread, so the
                    // delayed setPageTitle uses the title this page had when it finished.
                    String finalTitle = view.getTitle();
                    currentUrl = url;

                    TGThreadPool.executeOnUiThreadDelayed(() -> {
                        setPageTitle(finalTitle);
                    }, 1000);
                    if (url.toLowerCase().startsWith(intentScheme)) {
                        handleIntentUrl(view, url);
                    }
                    TGLog.i(TAG, "onPageFinished url end");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    TGLog.i(TAG, "url  :%s", url);
                    clearHistoryIfNeeded(url);
                    if (url.contains("service/pay_redirect")) {
                        payRedirect = true;
                        TGLog.i(TAG, "isPayRedirectUrl 1");
                    }
                    if (url.toLowerCase().contains(alipayScheme.toLowerCase()) || url.toLowerCase().contains(weixinScheme.toLowerCase())) {
                        // An alipayScheme link with the app installed goes to the default handling
                        // of WebViewClient.
                        if (url.toLowerCase().contains(alipayScheme.toLowerCase()) && AppUtil.checkAliPayInstalled(TGApplicationBase.getApplicationContext())) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        if (url.toLowerCase().contains(weixinScheme.toLowerCase())) {
                            // After the link is handed to the app, goBack returns the WebView to
                            // the page before the scheme link.
                            if (AppUtil.checkWeiXinInstalled(TGApplicationBase.getApplicationContext())) {
                                startViewIntent(url);
                                view.goBack();
                                TGLog.i(TAG, "iview.goBack()");
                            } else {
                                TGToast.showToast(R.string.uninstall_wechat);
                                // From here on, onPageFinished clears history on every page.
                                mUninstallWechat = true;
                                view.goBack();
                            }
                        } else {
                            startViewIntent(url);
                            view.goBack();
                            TGLog.i(TAG, "iview.goBack()");

                        }
                    } else if (isCustomScheme(url)) {
                        // Without the app for lineScheme, the view goes back and a notice dialog
                        // appears after 500 ms.
                        if (url.toLowerCase().contains(lineScheme) && !checkLineInstalled()) {
                            view.goBack();
                            showToast(getActivity(), R.string.line_app_not_installed);
                            return false;
                        }

                        startViewIntent(url);
                        view.goBack();
                        TGLog.i(TAG, "iview.goBack()");
                    } else if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                        // Loads the pay URL again with a Referer header and keeps its redirect_url
                        // parameter in redirectUrl for the host.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Referer", "http://referer.example");
                        Uri uri = Uri.parse(url);
                        setRedirecUrl2(uri.getQueryParameter("redirect_url"));
                        getWebView().loadUrl(url, headers);
                    } else if (StringUtils.isDownloadUrl(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (getActivity() != null) {
                            getActivity().startActivity(intent);
                        }
                    } else {
                        if (url.toLowerCase().startsWith(intentScheme)) {
                            return handleIntentUrl(view, url);
                        }
                        TGLog.i(TAG, "url =  :%s", url);
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    return false;
                }

                // Skips a missing title view, an empty title, "about:blank" in any case, and
                // titles fixed by the bridge's setTitle.
                public final void setPageTitle(String finalTitle) {
                    if (getTitleView() != null && !TextUtils.isEmpty(finalTitle) && !StringUtils.equalsIgnoreCase("about:blank", finalTitle) && !isTitleFixed()) {
                        TGLog.i(TAG, "===== title = %s", finalTitle);
                        getTitleView().setText(finalTitle);
                    }
                }
            });
        }


        final String myLocale = LanguageUtils.getLanguage(null);
        // The token comes from the "pre_token" preference; the log only shows whether one exists.
        String token = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_token");
        TGLog.i(TAG, "web token :" + (StringUtils.isEmpty(token) ? "" : "***"));
        mWebView.addJavascriptInterface(new JsBridge(mContext, mWebViewClickListener), "android");
        // The language is stored on HttpConfigurations before the builder with the token is
        // requested from it.
        HttpConfigurations.getInstance().setLanguage(myLocale);
        Uri.Builder builder = HttpConfigurations.getInstance().builderWithQueryParameter(mWebUrl, token);
        mWebUrl = builder.toString();
        // Replaces the plain builder string from the line above with the fragment-aware form.
        mWebUrl = uriBuilderToString(builder);
        mWebUrl = mWebUrl.replace("//", "/");
        mWebUrl = mWebUrl.replace("https:/", "https://");
        mWebUrl = mWebUrl.replace("http:/", "http://");

        // Transparent mode sets a software layer, replacing the hardware layer set earlier.
        if (transparent) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.loadUrl(mWebUrl);

        TGLog.i(TAG, "mWebUrl : " + mWebUrl);
    }

    public String uriBuilderToString(Uri.Builder builder) {
        Uri uri = builder.build();
        String urlString = uri.toString();
        if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
            String fragment = "#" + uri.getEncodedFragment();
            urlString = urlString.replace(fragment, "");
            String newfragment = fragment.contains("?") ? fragment.concat("&") : fragment.concat("?");
            urlString = urlString.replace("?", newfragment);
            return urlString;
        }
        return urlString;
    }

    /**
     * Starts the view intent with startActivityForResult and request code 100; does nothing when
     * mContext is null.
     */
    public final void startViewIntent(String url) {
        Intent iview = new Intent();
        iview.setAction(Intent.ACTION_VIEW);
        iview.setData(Uri.parse(url));
        if (mContext != null) {
            mContext.startActivityForResult(iview, 100);
        }
    }

    public final void clearHistoryIfNeeded(String url) {
        int index = url.indexOf("?");
        String payUrl = "";
        String redirecUrl = "";
        if (index > 0) {
            payUrl = url.substring(0, index);
        }

        index = mWebUrl.indexOf("?");
        if (index > 0) {
            redirecUrl = mWebUrl.substring(0, index);
        }

        if (!StringUtils.isEmpty(redirecUrl) && !StringUtils.isEmpty(payUrl) && redirecUrl.contains(payUrl) && !url.toLowerCase().contains(payssionHost)) {
            TGLog.d(TAG, "clearHistory");
            if (mWebView != null) {
                mWebView.clearHistory();
            }
            payRedirect = false;
        }
    }

    /**
     * Tells the permission listener first, then stores the callback before launching, so the host
     * can fetch it through getValueCallback when the result arrives. The picker offers images and
     * videos, and mContext must be set.
     */
    public final void openPhotoPicker(ValueCallback valueCallback) {
        TGLog.i(TAG, "webveiw valueCallback: " + valueCallback);
        if (mPermissionListener != null) {
            mPermissionListener.onPermission(true);
        }
        mValueCallback = valueCallback;
        Intent intent = SystemPhotoPickerUtil.buildPickerIntent(new String[]{"image/*", "video/*"});
        TGLog.i(TAG, "startActivityForResult");
        mContext.startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
    }

    public final boolean isCustomScheme(String url) {
        return false;
    }

    /**
     * First tries the URL as a plain ACTION_VIEW if some app can take it. For "intent:" URLs it
     * then parses the intent and tries, in order, the parsed intent, its browser_fallback_url, and
     * the store page for its package. Returns true as soon as one of these starts. A
     * URISyntaxException is logged and gives false.
     */
    public final boolean handleIntentScheme(WebView webView, String intentSchme) {
        TGLog.d(TAG, "intentSchme url = " + intentSchme);
        Uri uri = Uri.parse(intentSchme);
        PackageManager pm = TGApplicationBase.getApplicationContext().getPackageManager();
        Intent in = new Intent(Intent.ACTION_VIEW).setData(uri);

        if (in.resolveActivity(pm) != null) {
            mContext.startActivity(in);
        }

        if (intentSchme.startsWith("intent:")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(intentSchme, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing component and selector means the parsed intent can
                // only reach apps that accept browsable links, not a component the page names.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(pm) != null) {
                    TGLog.d(TAG, "startActivity intentSchme url = " + intentSchme);
                    mContext.startActivity(intent);
                    return true;
                }

                //intent 回退逻辑
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    webView.loadUrl(fallbackUrl);
                    return true;
                }

                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                if (marketIntent.resolveActivity(pm) != null) {
                    mContext.startActivity(marketIntent);
                    return true;
                }
            } catch (URISyntaxException e) {
                Log.e("Payssion", "e:" + e.getMessage());
            }
        }
        return false;
    }


    public final void evaluatePayContent() {
        // evaluateJavascript passes the JSON form of the returned value, so an object returned by
        // the page parses straight into SignPay. Only errcode 0 with a non-empty openlink leads to
        // action, and afterwards the view goes back one page.
        mWebView.evaluateJavascript("javascript:(function() { return server.content; })();", value -> {
            TGLog.i(TAG, "evaluateJavascript:" + value);
            SignPay signPay = JSON.parseObject(value, SignPay.class);
            if (signPay != null && signPay.errcode == 0 && !TextUtils.isEmpty(signPay.openlink)) {
                if (signPay.openlink.contains(alipayScheme)) {
                    if (AppUtil.checkAliPayInstalled(TGApplicationBase.getApplicationContext())) {
                        TGToast.showToast(R.string.uninstall_alipay);
                    } else {
                        startViewIntent(signPay.openlink);
                    }
                }
                if (signPay.openlink.contains(weixinScheme)) {
                    if (AppUtil.checkWeiXinInstalled(TGApplicationBase.getApplicationContext())) {
                        startViewIntent(signPay.openlink);
                    } else {
                        TGToast.showToast(R.string.uninstall_wechat);
                    }
                }

                mWebView.goBack();
            }
        });
    }

    public static class StringPair {
        public String first;
        public String second;
    }

    /**
     * Field names match the JSON keys of the page's server.content.
     */
    public static class SignPay {
        public String openlink;
        public int errcode;
    }

    public class JsBridge {

        public Activity activity;

        public OnWebViewClickListener closeListener;

        public JsBridge(Activity activity, OnWebViewClickListener onWebViewClickListener) {
            this.activity = activity;
            this.closeListener = onWebViewClickListener;
        }

        @JavascriptInterface
        public String jsCallFunc(String params) {
            TGLog.i(TAG, "params = " + params);
            if (!StringUtils.isEmpty(params)) {
                JSONObject jsonObject = JSON.parseObject(params);
                if (jsonObject == null) {
                    return null;
                }

                String funcName = jsonObject.getString("funcName");
                if (StringUtils.isEmpty(funcName)) {
                    return null;
                }

                return dispatchFunc(funcName, jsonObject.getString("callback"), jsonObject.getString("param"));
            }

            return null;
        }

        @JavascriptInterface
        public void jumpAddDevice() {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        @JavascriptInterface
        public void jumpDeviceList() {
            TGLog.i(TAG, "jumpDeviceList");
            if (!activity.isFinishing()) {
                TGBusiness.getAppModule().gotoAddDeviceHomePage(activity);
                activity.finish();
            }
        }

        /**
         * Most names match case-insensitively, but unregistration, wxShare, shareText, getUserInfo
         * and deviceReset must match exactly. Only funcImplemented ("1" or "0") and getUserInfo
         * ("") return a value; every other path returns null. UI work is posted to the UI thread
         * rather than run on the bridge thread.
         */
        public final String dispatchFunc(String funcName, String callback, String param) {
            TGLog.i(TAG, "func = " + funcName + ", param = " + param);
            if (StringUtils.equalsIgnoreCase("funcImplemented", funcName)) {
                // The answer for the function name in param comes from JsCallFunName.isJsFun.
                return JsCallFunName.isJsFun(param) ? "1" : "0";
            } else if (StringUtils.equalsIgnoreCase("inAppPurchase", funcName)) {
                JSONObject jsonObject = JSON.parseObject(param);
                String payType = jsonObject.getString("pay_type");
                if (StringUtils.equalsIgnoreCase(payType, "GooglePay") && GoogleUtils.isGoogleChannel()) {
                    String merNumber = jsonObject.getString("merchant_number");
                    String pay_id = jsonObject.getString("contract_plan_id");
                    String payId = "";
                    String productId = "";
                    // contract_plan_id is split on "|", for example "plan|prod" gives payId "plan"
                    // and productId "prod"; without "|" both stay empty.
                    if (!StringUtils.isEmpty(pay_id) && pay_id.contains("|")) {
                        String[] results = pay_id.split("\\|");
                        payId = results[0];
                        productId = results[1];
                    }
                } else {
                    TGLog.i(TAG, "payType = " + payType);
                }
            } else if (StringUtils.equalsIgnoreCase("openWeChatMiniProgram", funcName) || StringUtils.equalsIgnoreCase("wechatPay", funcName)) {
                // nothing to do for these calls
            } else if (StringUtils.equalsIgnoreCase("throughAppNavigatePurchase", funcName)) {
                // The parameter is parsed on the thread pool; the target URL sits in a nested
                // object under the "url" key.
                TGThreadPool.execute(() -> {
                    JSONObject jsonObject = JSON.parseObject(param);
                    String payType = jsonObject.getString("payType");
                    TGLog.i(TAG, "payType = " + payType);
                    if (StringUtils.equals(payType, "AliPay")) {
                        JSONObject jsonParam = jsonObject.getObject("url", JSONObject.class);
                        if (jsonParam != null) {
                            String url = jsonParam.getString("url");
                            TGLog.i(TAG, "url = " + url);
                            if (!StringUtils.isEmpty(url)) {
                            }
                        }
                    }


                });
            } else if (StringUtils.equalsIgnoreCase("openPageInBrowser", funcName)) {
                TGThreadPool.executeOnUiThread(() -> openPageInBrowser(param));
            } else if (StringUtils.equalsIgnoreCase("openWebview", funcName)) {
                TGThreadPool.executeOnUiThread(() -> openWebview(param));
            } else if (StringUtils.equalsIgnoreCase("setBackButton", funcName) || StringUtils.equalsIgnoreCase("setCloseButton", funcName)) {
                TGThreadPool.executeOnUiThread(() -> {
                    JSONObject jsonObject = JSON.parseObject(param);
                    Boolean visible = jsonObject.getBoolean("visible");
                    if (Boolean.TRUE.equals(visible)) {

                    } else {

                    }
                });
            } else if ("unregistration".equals(funcName)) {
                // logout runs on the UI thread.
                activity.runOnUiThread(() -> logout());
            } else if ("setTitle".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setTitle2(param));
            } else if ("wxShare".equals(funcName)) {
                TGLog.d(TAG, "wxShare param = " + param);
                return null;
            } else if ("shareText".equals(funcName)) {
                activity.runOnUiThread(() -> shareText(param));
            } else if ("closeWebview".equalsIgnoreCase(funcName)) {
                TGLog.d(TAG, "closeWebview");
                // A listener is called directly on the bridge thread, not posted, so its
                // closeWebview must switch threads itself. Without one, closeWithResult runs on
                // the UI thread.
                if (closeListener != null) {
                    closeListener.closeWebview();
                } else {
                    activity.runOnUiThread(() -> closeWithResult());
                }
                return null;
            } else if ("getUserInfo".equals(funcName)) {
                return "";
            } else if ("deviceReset".equals(funcName)) {
                return null;
            } else if ("updateStatusBarBackgroundColor".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> updateStatusBarColor2(param));
            } else if ("updateStatusBarTextWhite".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> updateStatusBarTextWhite(param));
            } else if ("updateToolBarBackgroundColor".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> updateToolBarBackgroundColor2(param));
            } else if ("updateToolBarTextColor".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> updateToolBarTextColor2(param));
            } else if ("updateBackBtnWhite".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> updateBackBtnWhite(param));
            } else if ("setContentFullScreen".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setContentFullScreen2(param));
            } else if ("setNavigationBar".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setNavigationBar(param));
            }

            return null;
        }

        /**
         * Empty colours and a missing listener are ignored; the colour string is passed on
         * unparsed.
         */
        public final void updateStatusBarColor2(String color) {
            if (!TextUtils.isEmpty(color)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateStatusBarColor(color);
                }
            }
        }

        public final void updateToolBarBackgroundColor2(String color) {
            if (!TextUtils.isEmpty(color)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateToolBarBackgroundColor(color);
                }
            }
        }

        public final void updateToolBarTextColor2(String color) {
            if (!TextUtils.isEmpty(color)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateToolBarTextColor(color);
                }
            }
        }

        public final void updateBackBtnWhite(String param) {
            // Only the exact string "true" means white; "TRUE" or "1" give the non-white colour.
            if (!TextUtils.isEmpty(param)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateBackBtnColor("true".equals(param));
                }
            }
        }

        public final void setContentFullScreen2(String param) {
            if (!TextUtils.isEmpty(param)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.setContentFullScreen("true".equals(param));
                }
            }
        }

        public final void updateStatusBarTextWhite(String param) {
            // Unlike the other forwards this has no empty check, so an empty or null param sends
            // false.
            if (onUploadUIListener != null) {
                onUploadUIListener.updateStatusBarTextColor("true".equals(param));
            }
        }

        public final void logout() {
            // Does nothing if the activity is already finishing. Otherwise it finishes the
            // activity and clears the auto-login flags and stored username and password in
            // preferences.
            if (!activity.isFinishing()) {
                activity.finish();
                PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login", false);
                PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login_type", false);
                PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_user_password", "");
                PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", "");
                TGLog.d("TG_", "jsCallFuncImpl");
            }
        }

        public final void setNavigationBar(String param) {
            // Reads JSON like {"backgroundColor":"#FFFFFF","backBtnColor":"#000000"}. Both keys
            // share one try block, so an error in backgroundColor skips backBtnColor too.
            // backBtnColor must be a format Color.parseColor accepts, and any failure is logged
            // instead of thrown.
            try {
                if (!TextUtils.isEmpty(param)) {
                    JSONObject jsonObject = JSON.parseObject(param);
                    if (jsonObject != null && jsonObject.containsKey("backgroundColor")) {
                        String backgroundColor = jsonObject.getString("backgroundColor");
                        if (!backgroundColor.isBlank()) {
                            final OnUploadUIListener uploadUIListener = onUploadUIListener;
                            if (uploadUIListener != null) {
                                uploadUIListener.updateToolBarAndToolBarBackgroundColor(backgroundColor);
                            }
                        }
                        TGLog.d(TAG, "setNavigationBar backgroundColor: " + backgroundColor);
                    }
                    if (jsonObject != null && jsonObject.containsKey("backBtnColor")) {
                        String backBtnColor = jsonObject.getString("backBtnColor");
                        if (!TextUtils.isEmpty(backBtnColor)) {
                            // The same colour goes to the back button as a parsed int and to the
                            // toolbar text as the original string.
                            int backBtnColorInt = Color.parseColor(backBtnColor);
                            final OnUploadUIListener uploadUIListener = onUploadUIListener;
                            if (uploadUIListener != null) {
                                uploadUIListener.updateBackBtnColor(backBtnColorInt);
                                onUploadUIListener.updateToolBarTextColor(backBtnColor);
                            }
                            TGLog.d(TAG, "setNavigationBar backBtnColor: " + backBtnColor);
                        }
                    }
                }
            } catch (Exception e) {
                TGLog.e(TAG, "setNavigationBar parse error: " + e.getMessage());
            }
        }

        public final void openWebview(String param) {
            // Reads {"url":..., "autoCloseCurrentWebview":...}; getBooleanValue gives false when
            // the flag is missing.
            JSONObject jsonObject = JSON.parseObject(param);
            boolean autoCloseCurrentWebview = jsonObject.getBooleanValue("autoCloseCurrentWebview");
            String url = jsonObject.getString("url");
            TGBusiness.getAppModule().showWebPopWindow(activity, autoCloseCurrentWebview, url);
        }

        public final void openPageInBrowser(String param) {
            JSONObject jsonObject = JSON.parseObject(param);
            String url = jsonObject.getString("url");
            // An empty or missing url opens nothing.
            if (!StringUtils.isEmpty(url)) {
                AbAppUtil.openServeByBrowser(activity, url);
            }
        }

        public final void shareText(String param) {
            // A parse failure or a null object returns quietly. Sharing needs non-empty text; the
            // title is attached only when present, and the chooser has no title of its own.
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(param);
                if (jsonObject == null) {
                    return;
                }
            } catch (Throwable t) {
                return;
            }

            String title = "";
            String text = "";
            if (jsonObject.containsKey("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.containsKey("text")) {
                text = jsonObject.getString("text");
            }

            if (!TextUtils.isEmpty(text)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (!TextUtils.isEmpty(title)) {
                    sendIntent.putExtra(Intent.EXTRA_TITLE, title);
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                activity.startActivity(shareIntent);
            }
        }

        public final void setTitle2(String param) {
            // Sets the title and marks it fixed so later page titles from onPageFinished do not
            // replace it. An empty param changes neither the text nor the flag.
            if (!activity.isFinishing()) {
                if (getTitleView() != null) {
                    if (!TextUtils.isEmpty(param)) {
                        getTitleView().setText(param);
                        setTitleFixed(true);
                    }
                }
            }
        }

        public final void closeWithResult() {
            // Result code 1 lets the caller tell a page-requested close apart from other exits.
            if (!activity.isFinishing()) {
                TGLog.d(TAG, "setResult");
                activity.setResult(1);
                activity.finish();
            }
        }
    }

    public interface OnWebViewClickListener {
        void closeWebview();
    }

    private TextView getTitleView() {
        return tvTitle;
    }

    private boolean isTitleFixed() {
        return mTitleFileded;
    }

    private void setTitleFixed(boolean fixed) {
        mTitleFileded = fixed;
    }

    private WebView getWebView() {
        return mWebView;
    }

    private boolean isUninstallWechat() {
        return mUninstallWechat;
    }

    private void startPhotoPicker(ValueCallback valueCallback) {
        openPhotoPicker(valueCallback);
    }

    private void setRedirecUrl2(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    private Activity getActivity() {
        return mContext;
    }

    private boolean handleIntentUrl(WebView view, String url) {
        return handleIntentScheme(view, url);
    }

    /**
     * Shows a TGAlertDialog rather than a toast, posted to the UI thread after 500 ms; a null
     * context shows nothing.
     */
    public void showToast(Context context, int textId) {
        TGThreadPool.executeOnUiThreadDelayed(() -> {
            if (context != null) {
                new TGAlertDialog(context).builder()
                        .setTitle(R.string.dialog_notice).setMessage(textId)
                        .setPositiveButton(R.string.message_filter_submit, null).show();
            }
        }, 500);
    }
}
