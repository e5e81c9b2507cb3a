/*
 * Configures an Android WebView for one hosted page, decides how each navigation is handled (in
 * place, by another app, or as part of a payment step), and exposes a JavaScript bridge named
 * "android" through which the page sets titles, bar colours, sharing and closing. The host first
 * sets the activity, WebView, URL and optional listeners through the setters, then calls initWeb,
 * which applies settings, installs the two clients, registers JsBridge, adds query parameters and
 * loads the URL. The flags payRedirect, needsPayCheck, uninstallWechat and titleLocked are shared
 * between the clients, the bridge and the host. File picking runs in two steps: startFilePicker
 * stores valueCallback, and the host later passes the picker result to selectH5File. After
 * removeView the webView field is null.
 */
package com.tg.message.helper;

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

/**
 * Holds mutable public state that the host fills through setters before initWeb. No setter checks
 * its input, so activity and webView must be non-null before initWeb or any bridge call runs.
 */
public class WebViewItemHelper {

    public static final String TAG = "WebViewHelper";

    /**
     * Equals the literal request code passed by startFilePicker, so the host can match its
     * onActivityResult against this constant before it calls selectH5File.
     */
    public final static int REQUEST_PICK_FILE = 10;

    public WebView webView;
    public Activity activity;
    /**
     * Holds the file-chooser callback from the moment startFilePicker stores it until the host
     * hands it to selectH5File. The raw type lets both the single-Uri and the Uri[] chooser
     * callbacks be stored here.
     */
    public ValueCallback valueCallback;
    public TextView titleView;
    public String webUrl;
    /**
     * Filled from the redirect_url query parameter when shouldOverrideUrlLoading meets a URL
     * containing wechatPayUrl. Until then it keeps its initial value.
     */
    public String redirectUrl = "";
    public OnWebViewClickListener webViewClickListener;
    protected DeviceSettingsInfo info;
    /**
     * This constant and the scheme and URL constants that follow are matched as case-insensitive
     * substrings of navigated URLs in shouldOverrideUrlLoading and onPageFinished.
     */
    public final String alipayScheme = "alipays://platformapi/startApp?";
    /**
     * Set true when a navigated URL contains "service/pay_redirect". Reset to false by
     * clearPayHistory when navigation returns to the base page.
     */
    public boolean payRedirect;
    public final String weixinScheme = "weixin://";
    public final String lineScheme = "line://app";
    public final String wechatPayUrl = "https://payapp.weixin.qq.com/papay";
    public final String alipayGatewayUrl = "https://openapi.alipay.com/gateway";
    public final String payssionHost = "www.payssion.com";
    public final String intentScheme = "intent://";
    /**
     * Set once when a weixinScheme link is tapped and the app is not installed, and never reset in
     * this class. While it is true, onPageFinished skips its pay-check block and clears history on
     * every finish.
     */
    public boolean uninstallWechat;
    /**
     * Becomes true after one finished load of a wechatPayUrl page. A second finished load there
     * calls requestPayStatus, and any other URL sets it back to false.
     */
    public boolean needsPayCheck = false;
    public OnPermissionListener permissionListener;

    protected OnUploadUIListener onUploadUIListener;
    /**
     * Set by the bridge's setTitle3 so that the delayed updateTitle in onPageFinished will not
     * overwrite a title set by the page. onReceivedTitle does not read it.
     */
    public boolean titleLocked;
    protected String currentUrl = "";

    /**
     * Called with true just before the picker activity is launched, so the host can request
     * permissions first.
     */
    public interface OnPermissionListener {
        void onPermission(boolean filePicking);
    }

    public void setOnPermissionListener(OnPermissionListener listener) {
        this.permissionListener = listener;
    }

    /**
     * Implemented by the host to restyle its own bars. Each bridge method that uses it does
     * nothing when no listener is set, and the dispatcher posts each call to the UI thread.
     */
    public interface OnUploadUIListener {
        void setContentFullScreen(boolean fullScreen);
        void updateToolBarBackgroundColor(String color);
        void updateToolBarTextColor(String color);
        void updateBackBtnColor(boolean backBtnWhite);
        void updateBackBtnColor(int color);

        void updateToolBarAndToolBarBackgroundColor(String s);

        void updateStatusBarColor(String statusBarColor);

        void updateStatusBarTextColor(boolean statusBarTextWhite);
    }

    /**
     * Walks every installed package and compares its name exactly to a fixed package name. It
     * returns false when the PackageManager is null, when the list is null or has no match, or
     * when the query throws.
     */
    public boolean checkLineInstalled() {
        PackageManager myPackManager = activity.getPackageManager();
        if(myPackManager == null){
            return false;
        }
        try {
            List<PackageInfo> packages = myPackManager.getInstalledPackages(0);
            if (packages != null) {
                for (PackageInfo packageInfo : packages) {
                    String packageName = packageInfo.packageName;
                    if (TextUtils.equals("jp.naver.line.android", packageName)) {
                        return true;
                    }
                }
            }
        }catch (Throwable e){
            TGLog.i(TAG, "checkLineInstalled: e = " + e);
        }
        return false;
    }

    public class JsBridge {

        public Activity activity;
        public OnWebViewClickListener clickListener;

        public JsBridge(Activity activity, OnWebViewClickListener clickListener) {
            this.activity = activity;
            this.clickListener = clickListener;
        }

        @JavascriptInterface
        public String jsCallFunc(String jsoString) {
            TGLog.i(TAG, "params = " + jsoString);
            if (StringUtils.isEmpty(jsoString)) {
                return null;
            }
            JSONObject jsonObject = JSON.parseObject(jsoString);
            if (jsonObject == null) {
                return null;
            }
            String paramFuncName = jsonObject.getString("funcName");
            if (StringUtils.isEmpty(paramFuncName)) {
                return null;
            }
            String paramFallBack = jsonObject.getString("callback");
            String param = jsonObject.getString("param");
            return jsCallFuncImpl(paramFuncName, paramFallBack, param);
        }

        @JavascriptInterface
        public void jumpDeviceList() {
            TGLog.i(TAG, "jumpDeviceList");
            if (!activity.isFinishing()) {
                TGBusiness.getAppModule().gotoAddDeviceHomePage(activity);
                activity.finish();
            }
        }

        @JavascriptInterface
        public void jumpAddDevice() {
            // Only finishes the activity, and only if it is not already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        /**
         * Param must be JSON that carries a "url" key. An empty or missing url is ignored. The
         * dispatcher runs this method on the UI thread.
         */
        public final void openPageInBrowser(String param) {
            JSONObject jsonObject = JSON.parseObject(param);
            String paramServerUrl = jsonObject.getString("url");
            if (!StringUtils.isEmpty(paramServerUrl)) {
                AbAppUtil.openServeByBrowser(activity, paramServerUrl);
            }
        }

        private void setBackButton(boolean visible) {

        }

        /**
         * Only a non-empty title is applied, and applying it also sets titleLocked. An empty param
         * leaves both the text and the lock as they were.
         */
        public final void setTitle3(String param) {
            if (activity.isFinishing()) {
                return;
            }
            if (titleView != null) {
                if(!TextUtils.isEmpty(param)) {
                    titleView.setText(param);
                    titleLocked = true;
                }
            }
        }

        // 关闭页面并清除自动登录信息
        public final void unregister(){
            // Everything sits inside the not-finishing guard, so a call made while the activity is
            // already finishing leaves the stored login preferences in place.
            if (!activity.isFinishing()) {
                activity.finish();
                PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login", false);
                PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login_type", false);
                PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_user_password", "");
                PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", "");
                TGLog.d("TG_", "jsCallFuncImpl");
            }
        }

        /**
         * Only the exact string "true" passes true. Every other value, including null, passes
         * false.
         */
        public final void updateStatusBarTextWhite(String param) {
            if (onUploadUIListener != null) {
                onUploadUIListener.updateStatusBarTextColor("true".equals(param));
            }
        }

        /**
         * Unlike updateStatusBarTextWhite, an empty param is ignored here. Any other value that is
         * not exactly "true" passes false.
         */
        public final void updateBackBtnWhite(String param) {
            if (!TextUtils.isEmpty(param)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateBackBtnColor("true".equals(param));
                }
            }
        }

        /**
         * Expects JSON such as {"backgroundColor":"#336699","backBtnColor":"#FFFFFF"}. The two
         * keys are handled independently, and any exception in parsing or in either step is only
         * logged.
         */
        public final void setNavigationBar(String params) {
            if (TextUtils.isEmpty(params)) {
                return;
            }
            try {
                JSONObject jsonObject = JSON.parseObject(params);
                if (jsonObject != null && jsonObject.containsKey("backgroundColor")) {
                    String backgroundColor = jsonObject.getString("backgroundColor");
                    if (!backgroundColor.isBlank()) {
                        if (onUploadUIListener != null) {
                            onUploadUIListener.updateToolBarAndToolBarBackgroundColor(backgroundColor);
                        }
                    }
                    TGLog.d(TAG, "setNavigationBar backgroundColor: " + backgroundColor);
                }
                if (jsonObject != null && jsonObject.containsKey("backBtnColor")) {
                    String backBtnColor = jsonObject.getString("backBtnColor");
                    if (!TextUtils.isEmpty(backBtnColor)) {
                        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". For an
                        // unknown string it throws, and the catch below then skips both the
                        // back-button and the text-colour update.
                        int color = Color.parseColor(backBtnColor);
                        if (onUploadUIListener != null) {
                            onUploadUIListener.updateBackBtnColor(color);
                            onUploadUIListener.updateToolBarTextColor(backBtnColor);
                        }
                        TGLog.d(TAG, "setNavigationBar backBtnColor: " + backBtnColor);
                    }
                }
            } catch (Exception e) {
                TGLog.e(TAG, "setNavigationBar parse error: " + e.getMessage());
            }
        }

        /**
         * "true" asks for full screen. Any other non-empty value passes false, and an empty value
         * is ignored.
         */
        public final void handleContentFullScreen(String param) {
            if (TextUtils.isEmpty(param)) {
                return;
            }
            if (onUploadUIListener != null) {
                onUploadUIListener.setContentFullScreen("true".equals(param));
            }
        }

        public final void updateToolBarTextColor(String param) {
            if (TextUtils.isEmpty(param)) {
                return;
            }
            if (onUploadUIListener != null) {
                onUploadUIListener.updateToolBarTextColor(param);
            }
        }

        public final void updateToolBarBackgroundColor(String param) {
            if (TextUtils.isEmpty(param)) {
                return;
            }
            if (onUploadUIListener != null) {
                onUploadUIListener.updateToolBarBackgroundColor(param);
            }
        }

        public final void closeWithResult() {
            if (!activity.isFinishing()) {
                TGLog.d(TAG, "setResult");
                // RESULT_CANCELED is 0, so the result code is 1, the same value as
                // Activity.RESULT_FIRST_USER and distinct from RESULT_OK (-1).
                activity.setResult(Activity.RESULT_CANCELED + 1);
                activity.finish();
            }
        }

        /**
         * Expects {"title":..., "text":...}. Unparseable or null JSON, or an empty text, returns
         * silently. The title is attached only when non-empty, and the send intent is wrapped in a
         * chooser with no chooser title.
         */
        public final void shareText(String param) {
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(param);
                if (jsonObject == null) {
                    return;
                }
            } catch (Throwable e) {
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
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");

            Intent chooserIntent = Intent.createChooser(intent, null);
            activity.startActivity(chooserIntent);
        }

        /**
         * 根据内部约定的js方法名字调用对应的方法，方法实现与js调用时间在同一个线程内，要进行线程耗时任务的话
         * 注意开启线程执行。
         */
        public final String jsCallFuncImpl(String funcName, String jsFallback, String param) {
            TGLog.i(TAG, "func = " + funcName + ", param = " + param);
            if (StringUtils.equalsIgnoreCase("funcImplemented", funcName)) {
                // Lets the page ask whether a function is supported. With param "setTitle", the
                // result is "1" if JsCallFunName.isJsFun accepts that name and "0" otherwise.
                return JsCallFunName.isJsFun(param) ? "1" : "0";
            } else {
                if (StringUtils.equalsIgnoreCase("inAppPurchase", funcName)) {
                    JSONObject jsonObject = JSON.parseObject(param);
                    String payType = jsonObject.getString("pay_type");
                    // The plan split below runs only when pay_type equals "GooglePay" ignoring
                    // case and GoogleUtils.isGoogleChannel() is true. Any other pay type is only
                    // logged.
                    if (StringUtils.equalsIgnoreCase(payType, "GooglePay") && GoogleUtils.isGoogleChannel()
                    ) {
                        String merchantNumber = jsonObject.getString("merchant_number");
                        String contractPlanId = jsonObject.getString("contract_plan_id");
                        String productIdName = null;
                        String productIdTime = null;
                        if (!StringUtils.isEmpty(contractPlanId) && contractPlanId.contains("|")) {
                            // String.split takes a regex, so the pipe has to be escaped. Example:
                            // "planA|monthly" gives productIdName "planA" and productIdTime
                            // "monthly".
                            String[] strs =  contractPlanId.split("\\|");
                            productIdName = strs[0];// 产品的编号和计划的编号是使用 | 符合拼接的，先根据他判断
                            productIdTime = strs[1];
                        }
                    }else{
                        TGLog.i("WebViewHelper", "payType = " + payType);
                    }
                } else if (StringUtils.equalsIgnoreCase("openWeChatMiniProgram", funcName)) {
                    // 暂不处理
                } else if (StringUtils.equalsIgnoreCase("wechatPay", funcName)) {
                    // 暂不处理
                } else if (StringUtils.equalsIgnoreCase("throughAppNavigatePurchase", funcName)) {
                    // The JSON is parsed on a pool thread rather than the caller's thread. It
                    // reads payType and, for "AliPay" with exact case, the "url" field nested
                    // inside the "url" object.
                    TGThreadPool.execute(() -> {
                        JSONObject jsonObject = JSON.parseObject(param);
                        String payType = jsonObject.getString("payType");
                        TGLog.i("WebViewHelper", "payType = " + payType);
                        if (StringUtils.equals(payType, "AliPay")) {
                            JSONObject url = jsonObject.getObject("url", JSONObject.class);
                            if (url != null) {
                                String payUrl = url.getString("url");
                                TGLog.i("WebViewHelper", "url = " + payUrl);
                                if (!StringUtils.isEmpty(payUrl)) {

                                }
                            }
                        }
                    });
                } else if (StringUtils.equalsIgnoreCase("openPageInBrowser", funcName)) {
                    // 在外部浏览器打开链接
                    TGThreadPool.executeOnUiThread(() -> openPageInBrowser(param));
                } else if (StringUtils.equalsIgnoreCase("openWebview", funcName)) {
                    // Posted to the UI thread. openWebviewWindow reads the target url and the
                    // auto-close flag from param.
                    TGThreadPool.executeOnUiThread(() -> openWebviewWindow(param));
                } else if(StringUtils.equalsIgnoreCase("setBackButton", funcName) || StringUtils.equalsIgnoreCase("setCloseButton", funcName)){
                    // Both setBackButton and setCloseButton come here. getBooleanValue returns
                    // false when "visible" is absent.
                    TGThreadPool.executeOnUiThread(() -> {
                        JSONObject jsonObject = JSON.parseObject(param);
                        setBackButton(jsonObject.getBooleanValue("visible"));
                    });
                } else if ("unregistration".equals(funcName)) {
                    // Runs on the UI thread because unregister finishes the activity.
                    activity.runOnUiThread(this::unregister);
                } else if ("setTitle".equalsIgnoreCase(funcName)) {
                    activity.runOnUiThread(() -> setTitle3(param));
                } else if ("wxShare".equals(funcName)) {
                    TGLog.d(TAG, "wxShare param = " + param);
                } else if ("shareText".equals(funcName)) {
                    activity.runOnUiThread(() -> shareText(param));
                } else if ("closeWebview".equalsIgnoreCase(funcName)) {
                    TGLog.d(TAG, "closeWebview");
                    // A host listener, when set, takes over closing entirely. Only when there is
                    // none does the bridge finish the activity with result code 1.
                    if (clickListener != null) {
                        clickListener.closeWebview();
                    } else {
                        activity.runOnUiThread(this::closeWithResult);
                    }
                } else if("getUserInfo".equals(funcName)){
                    return "";
                }else if ("deviceReset".equals(funcName)){
                    // 暂不处理
                }else if ("updateStatusBarBackgroundColor".equalsIgnoreCase(funcName)) {
                    // This call and the styling calls below are posted with runOnUiThread because
                    // bridge methods are called off the main thread, while the listener changes
                    // views.
                    activity.runOnUiThread(() -> setStatusBarColor(param));
                } else if ("updateStatusBarTextWhite".equalsIgnoreCase(funcName)) {
                    activity.runOnUiThread(() -> updateStatusBarTextWhite(param));
                } else if ("updateToolBarBackgroundColor".equalsIgnoreCase(funcName)) {
                    activity.runOnUiThread(() -> updateToolBarBackgroundColor(param));
                } else if ("updateToolBarTextColor".equalsIgnoreCase(funcName)) {
                    activity.runOnUiThread(() -> updateToolBarTextColor(param));
                } else if ("updateBackBtnWhite".equalsIgnoreCase(funcName)) {
                    activity.runOnUiThread(() -> updateBackBtnWhite(param));
                } else if ("setContentFullScreen".equalsIgnoreCase(funcName)) {
                    activity.runOnUiThread(() -> handleContentFullScreen(param));
                } else if("setNavigationBar".equalsIgnoreCase(funcName)) {
                    activity.runOnUiThread(() -> setNavigationBar(param));
                }
            }
            return null;
        }

        /**
         * Passes the raw colour string to the listener unchanged. An empty param is ignored.
         */
        public final void setStatusBarColor(String param) {
            if (TextUtils.isEmpty(param)) {
                return;
            }
            if (onUploadUIListener != null) {
                onUploadUIListener.updateStatusBarColor(param);
            }
        }

        public final void openWebviewWindow(String params) {
            // Expects {"url":"...","autoCloseCurrentWebview":true}. A missing flag reads as false,
            // and a missing url is passed on as null.
            JSONObject jsonObject = JSON.parseObject(params);
            boolean autoCloseCurrentWebview = jsonObject.getBooleanValue("autoCloseCurrentWebview");
            String url = jsonObject.getString("url");
            TGBusiness.getAppModule().showWebPopWindow(activity, autoCloseCurrentWebview, url);
        }

    }

    /**
     * JsBridge copies this listener when initWeb creates it, so a listener set after initWeb is
     * not seen by the bridge.
     */
    public interface OnWebViewClickListener {
        void closeWebview();
    }

    public void setOnUploadUIListener(OnUploadUIListener onUploadUIListener) {
        this.onUploadUIListener = onUploadUIListener;
    }

    public void setWebUrl(String url) {
        // Must be non-empty before initWeb, which otherwise returns without configuring the
        // WebView. initWeb later rewrites this field with the query parameters added.
        webUrl = url;
    }

    public void setDeviceSettingsInfo(DeviceSettingsInfo info) {
        this.info = info;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public DeviceSettingsInfo getDeviceSettingsInfo() {
        return info;
    }

    public void setTvTitle(TextView tv) {
        titleView = tv;
    }

    public void setContext(Activity context) {
        // Used by both the clients and the bridge. JsBridge copies the value when initWeb runs.
        this.activity = context;
    }

    public String getRedirecUrl() {
        return redirectUrl;
    }

    public void setRedirecUrl(String redirecUrl) {
        this.redirectUrl = redirecUrl;
    }

    public boolean isPayRedirectUrl() {
        return payRedirect;
    }

    public void setOnWebViewClickListener(OnWebViewClickListener webViewClickListener) {
        this.webViewClickListener = webViewClickListener;
    }

    /**
     * Returns false for every URL. shouldOverrideUrlLoading asks it first for URLs that are not
     * payment-app schemes.
     */
    public final boolean isInterceptUrl(String url) {
        return false;
    }

    public final void openUrlExternally(String url) {
        // Launches ACTION_VIEW for the URL with request code 100, and does nothing when activity
        // is null.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if(activity != null) {
            activity.startActivityForResult(intent, 100);
        }
    }

    public void initWeb(boolean withChromeClient, boolean withWebViewClient) {
        // Same as the three-argument form with an opaque background.
        initWeb(withChromeClient, withWebViewClient, false);
    }

    /**
     * @param withChromeClient 是否设置WebChromeClient（标题与选择文件功能）
     * @param withWebViewClient 是否设置WebViewClient
     * @param transparent 是否需要透明的效果
     */
    public void initWeb(boolean withChromeClient, boolean withWebViewClient, boolean transparent) {
        // The order matters: settings, then clients, then the bridge, then URL building, then
        // loadUrl. The interface is registered before the first load so that the first page can
        // already call window.android.
        if (StringUtils.isEmpty(webUrl)) {
            return;
        }
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setAllowFileAccess(true);
        websetting.setBuiltInZoomControls(true);
        // Every load goes to the network instead of the HTTP cache.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        // Fixes text at 100 percent regardless of the system font scale.
        websetting.setTextZoom(100);
        // 启用localStorage
        websetting.setDomStorageEnabled(true);

        websetting.setGeolocationEnabled(true);

        // 启用支持多个打开Window
        websetting.setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.setWebContentsDebuggingEnabled(false);
        websetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        // Allows http subresources to load inside https pages.
        websetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Third-party cookies are off by default for a WebView, so this turns them on for this
        // one.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        if (withChromeClient) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    TGLog.d(TAG, "onReceivedTitle : title = " + title);
                    // Does not check titleLocked, so a page title received here can replace a
                    // title the page set through the bridge.
                    if (!StringUtils.isEmpty(title) && titleView != null) {
                        titleView.setText(title);
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    startFilePicker(filePathCallback);
                    return true;
                }

                // These two methods override no public API. Older WebView versions call them by
                // name, and both route to the same picker.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    startFilePicker(uploadMsg);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                            String capture) {
                    startFilePicker(uploadMsg);
                }


            });
        }

        if (withWebViewClient) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Example sequence: the first finished load of a wechatPayUrl page only sets
                    // needsPayCheck. A second one calls requestPayStatus. Any other URL resets the
                    // flag. Once uninstallWechat is true, this block, including super, is skipped.
                    if (!uninstallWechat) {
                        super.onPageFinished(view, url);
                        if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                            if (needsPayCheck) {
                                requestPayStatus();
                            }
                            needsPayCheck = true;
                        } else {
                            needsPayCheck = false;
                        }
                    }
                    TGLog.i(TAG, "onPageFinished isUninstallWechat = %d, url  :%s，" + " title = %s", uninstallWechat, url, view.getTitle());
                    if (uninstallWechat) {
                        // Clearing the back stack keeps goBack from reaching pages loaded before
                        // this one.
                        view.clearHistory();
                    }
                    // May also clear history and reset payRedirect when the URL returns to the
                    // base page.
                    clearPayHistory(url);
                    TGLog.i(TAG, "onPageFinished url  :%s，" + " title = %s", url, view.getTitle());
                    String title = view.getTitle();
                    currentUrl = url;
                    // The title is captured now but applied one second later on the UI thread.
                    // updateTitle then skips "about:blank" and any title locked by the page.
                    TGThreadPool.executeOnUiThreadDelayed(() -> updateTitle(title), 1000);
                    if (url.toLowerCase().startsWith(intentScheme)) {
                        handleIntentUrl(view, url);
                    }
                    TGLog.i(TAG, "onPageFinished url end");
                }

                public final void updateTitle(String title) {
                    if (titleView != null && !TextUtils.isEmpty(title)) {
                        if (StringUtils.equalsIgnoreCase("about:blank", title)) {
                            return;
                        }
                        // 标题已被页面通过js设置时不再覆盖
                        if (titleLocked) {
                            return;
                        }
                        TGLog.i(TAG, "===== title = %s", title);
                        titleView.setText(title);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    TGLog.i(TAG, "url  :%s", url);
                    clearPayHistory(url);

                    // Matched as a substring anywhere in the URL, query included.
                    if (url.contains("service/pay_redirect")) {
                        payRedirect = true;
                        TGLog.i(TAG, "isPayRedirectUrl 1");
                    }
                    // Covers URLs that contain neither payment-app scheme, compared
                    // case-insensitively.
                    if (!url.toLowerCase().contains(alipayScheme.toLowerCase()) && !url.toLowerCase().contains(weixinScheme.toLowerCase())) {
                        if (isInterceptUrl(url)) {
                            // lineScheme is compared against the lowercased URL as it stands. When
                            // the app is missing, the page steps back and shows a notice dialog.
                            if (url.toLowerCase().contains(lineScheme) && !checkLineInstalled()) {
                                view.goBack();
                                showToast(activity, R.string.line_app_not_installed);
                                return false;
                            }
                            openUrlExternally(url);
                            view.goBack();
                            TGLog.i(TAG, "iview.goBack()");
                        }else if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                            Map<String, String> header = new HashMap<String, String>();
                            header.put("Referer", "http://vendor.example");
                            Uri uri = Uri.parse(url);
                            redirectUrl = uri.getQueryParameter("redirect_url");
                            webView.loadUrl(url, header);
                            return false;
                        } else if (StringUtils.isDownloadUrl(url)) {
                            // Which URLs count as downloads is decided by
                            // StringUtils.isDownloadUrl. They go to whatever app handles
                            // ACTION_VIEW, and nothing happens when activity is null.
                            final Uri uri = Uri.parse(url);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if(activity != null) {
                                activity.startActivity(intent);
                            }
                            return false;
                        } else if (url.toLowerCase().startsWith(intentScheme)) {
                            // Returns handleIntentUrl's result, which is true only when an app, a
                            // fallback page or the store page was opened.
                            return handleIntentUrl(view, url);
                        } else {
                            TGLog.i(TAG, "url =  :%s", url);
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    } else {
                        if (url.toLowerCase().contains(alipayScheme.toLowerCase())) {
                            // When the app is installed, this defers to the default decision and
                            // skips the external launch below.
                            if (AppUtil.checkAliPayInstalled(TGApplicationBase.getApplicationContext())) {
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                        if (url.toLowerCase().contains(weixinScheme.toLowerCase())) {
                            // When the app is missing, it shows a toast, sets uninstallWechat,
                            // steps back and leaves the URL unhandled.
                            if (!AppUtil.checkWeiXinInstalled(TGApplicationBase.getApplicationContext())) {
                                TGToast.showToast(R.string.uninstall_wechat);
                                uninstallWechat = true;
                                view.goBack();
                                return false;
                            }
                        }

                        // Hands the scheme URL to another app and steps back, so the WebView stays
                        // on the page that held the link.
                        openUrlExternally(url);
                        view.goBack();
                        TGLog.i(TAG, "iview.goBack()");
                    }
                    return false;
                }
            });
        }

        String token = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_token");
        // The token is logged only as "empty" or a mask.
        TGLog.i(TAG,"web token :" + (TextUtils.isEmpty(token) ? "empty" : "***"));

        // The page sees this object as window.android. It copies activity and webViewClickListener
        // as they are at this moment.
        webView.addJavascriptInterface(new JsBridge(activity, webViewClickListener), "android");

        // Sets the language on the shared HttpConfigurations before the builder below uses it.
        HttpConfigurations.getInstance().setLanguage(LanguageUtils.getLanguage(null));

        Uri.Builder builder = HttpConfigurations.getInstance().builderWithQueryParameter(webUrl, token);
        webUrl = builder.toString();

        // uriBuilderToString moves any fragment ahead of the query.
        webUrl = uriBuilderToString(builder);
        webUrl = webUrl.replace("//", "/");
        webUrl = webUrl.replace("https:/", "https://");
        webUrl = webUrl.replace("http:/", "http://");

        // The software layer replaces the hardware layer set earlier, so the transparent
        // background is drawn.
        if (transparent) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl(webUrl);
        TGLog.i(TAG, "mWebUrl : " + webUrl);
    }

    public final void clearPayHistory(String url) {
        String subUrl = "";
        int i = url.indexOf("?");
        if (i > 0) {
            subUrl = url.substring(0, i);
        }
        String baseUrl = "";
        i = webUrl.indexOf("?");
        if (i > 0) {
            baseUrl = webUrl.substring(0, i);
        }
        if (StringUtils.isEmpty(baseUrl) || StringUtils.isEmpty(subUrl)) {
            return;
        }
        if (baseUrl.contains(subUrl)) {
            if (!url.toLowerCase().contains(payssionHost)) {
                TGLog.d(TAG, "clearHistory");
                if (webView != null) {
                    webView.clearHistory();
                }
                payRedirect = false;
            }
        }
    }


    public String uriBuilderToString(Uri.Builder builder) {
        Uri uri = builder.build();
        String url = uri.toString();
        if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
            String fragmentStr = "#" + uri.getEncodedFragment();
            url = url.replace(fragmentStr, "");// 先去掉Fragment
            if (fragmentStr.contains("?")) {
                fragmentStr = fragmentStr.concat("&");
            } else {
                fragmentStr = fragmentStr.concat("?");
            }
            url = url.replace("?", fragmentStr);
        }
        return url;
    }

    public String selectH5File(Intent data, ValueCallback valueCallbackFor) {
        // A multi-item ClipData takes precedence and is delivered as a Uri array. Otherwise the
        // data string gives one Uri, and with neither the callback gets null. A null data throws
        // inside the try and is only printed, so the callback is not answered. The return value is
        // always null.
        TGLog.d(TAG, "data = " + data + ", valueCallback = " + valueCallbackFor);
        if (valueCallbackFor == null) {
            return null;
        }

        try {
            Uri uri = null;
            String dataString = data.getDataString();
            TGLog.d(TAG, "dataString = " + dataString);
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                Uri[] uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
                valueCallbackFor.onReceiveValue(uris);
                return null;
            }
            if (dataString != null) {
                uri = Uri.parse(dataString);
                Uri[] uris = {uri};
                TGLog.d(TAG, "results = " + uris);
                valueCallbackFor.onReceiveValue(uris);
            } else {
                valueCallbackFor.onReceiveValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean removeView() {

        TGLog.d(TAG, "removeView" + webView);
        if (webView == null) {
            return false;
        }
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.addJavascriptInterface(null, "");
        webView.clearHistory();

        webView.clearView();
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        TGLog.d(TAG, "destroy");
        return true;
    }

    public void setValueCallback(ValueCallback valueCallbackbackFor) {
        this.valueCallback = valueCallbackbackFor;
    }

    public ValueCallback getValueCallback() {
        return valueCallback;
    }

    public final void startFilePicker(ValueCallback filePathCallback) {
        // Tells the permission listener first, then stores the callback and opens the system
        // picker for images and videos. The literal request code 10 equals REQUEST_PICK_FILE.
        TGLog.i(TAG, "webveiw valueCallback: " + filePathCallback);
        if (permissionListener != null) {
            permissionListener.onPermission(true);
        }
        this.valueCallback = filePathCallback;
        Intent intent = SystemPhotoPickerUtil.buildPickerIntent(new String[]{"image/*", "video/*"});
        TGLog.i(TAG, "startActivityForResult");
        activity.startActivityForResult(intent, 10);
    }

    public String getCurrentUrl() {
        // Holds the URL of the last finished load, or "" before any load.
        return currentUrl;
    }

    public final void requestPayStatus() {
        // Runs a script that returns the page's global server.content. evaluateJavascript then
        // delivers the JSON-encoded result to handlePayResponse on the UI thread.
        webView.evaluateJavascript("javascript:(function() { return server.content; })();", this::handlePayResponse);
    }

    public final void handlePayResponse(String value) {
        // The value is parsed into SignPay. Only errcode 0 with a non-empty openlink is acted on;
        // a missing errcode reads as 0. The two scheme checks are independent, and goBack runs
        // after them whenever openlink is non-empty.
        TGLog.i(TAG, "evaluateJavascript:" + value);
        SignPay signPay = JSON.parseObject(value, SignPay.class);
        if (signPay != null && signPay.errcode == 0) {
            if (!TextUtils.isEmpty(signPay.openlink)) {
                if (signPay.openlink.contains(alipayScheme)) {
                    if (AppUtil.checkAliPayInstalled(TGApplicationBase.getApplicationContext())) {
                        TGToast.showToast(R.string.uninstall_alipay);
                    } else {
                        openUrlExternally(signPay.openlink);
                    }
                }
                if (signPay.openlink.contains(weixinScheme)) {
                    if (!AppUtil.checkWeiXinInstalled(TGApplicationBase.getApplicationContext())) {
                        TGToast.showToast(R.string.uninstall_wechat);
                    } else {
                        openUrlExternally(signPay.openlink);
                    }
                }
                webView.goBack();
            }
        }
    }

    public final boolean handleIntentUrl(WebView view, String url) {
        // First starts a plain ACTION_VIEW for the whole URI if any activity resolves it, without
        // returning. Then, for a case-sensitive "intent:" prefix, it tries the parsed intent, then
        // the page's browser_fallback_url, then the store page. A parse error is logged and gives
        // false.
        TGLog.d(TAG, "intentSchme url = " + url);
        Uri uri = Uri.parse(url);
        PackageManager manager = TGApplicationBase.getApplicationContext().getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (action.resolveActivity(manager) != null) {
            activity.startActivity(action);
        }
        if (url.startsWith("intent:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector makes resolution go through intent filters,
                // and CATEGORY_BROWSABLE limits it to activities that accept browser links.
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(manager) != null) {
                    TGLog.d(TAG, "startActivity intentSchme url = " + url);
                    activity.startActivity(intent);
                    return true;
                }
                // 没有可处理的应用时，加载页面提供的备用地址，否则跳转应用市场
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl);
                    return true;
                }
                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + intent.getPackage()));
                if (intent.resolveActivity(manager) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException e) {
                Log.e("Payssion", "e:" + e.getMessage());
            }
        }
        return false;
    }

    public void showToast(final Context context, final int tipsRes) {
        // Shows a one-button TGAlertDialog with the given message after 500 ms on the UI thread,
        // and does nothing for a null context.
        TGThreadPool.executeOnUiThreadDelayed(()->{
            if (context != null) {
                new TGAlertDialog(context).builder()
                        .setTitle(R.string.dialog_notice)
                        .setMessage(tipsRes)
                        .setPositiveButton(R.string.message_filter_submit, null)
                        .show();
            }
        }, 500);
    }

    public static class NameValue {

        public String name;
        public String value;
    }

    /**
     * fastjson fills these public fields from the JSON keys errcode and openlink. A missing
     * errcode stays 0.
     */
    public static class SignPay {
        public int errcode;
        public String openlink;
    }
}
