package com.tg.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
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

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.welveto.custom.R;
import com.welveto.custom.config.JsCallFunName;
import com.ixdevex.icam.data.device_highlight.bean.HighLightBean;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomepageActivity;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.add.ResetDeviceActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.GoogleBillPayer;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.DateUtils;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.GetSystemMsgUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.SystemPhotoPickerUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.LatestVideo;
import com.tg.data.http.entity.H5MsgBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.loginex.helper.LoginHelper;
import com.tg.wxapi.WXAPIHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Javascript interface
 */
public class WebViewHelper {
    public static final String TAG = "WebViewHelper";
    /**
     * Must be set before initWeb, which does nothing when it is empty. initWeb then replaces it
     * with the token-bearing URL it loads. clearHistoryOnRedirect compares visited pages against
     * that rewritten value.
     */
    public String webUrl;
    /**
     * Set by setWebView or bindJsBridge. removeView destroys it and sets it to null. After that,
     * callH5Function reports "false" and the bridge's back-press check reports the press as not
     * intercepted.
     */
    public WebView webView;
    /**
     * Stays null until bindJsBridge runs. Until then, the outer handleWebviewBackPress answers
     * false and jsCallFunc() does nothing.
     */
    public JsBridge jsBridge;
    /**
     * Set by both setContext and bindJsBridge. Intents are started from it, and it hosts the
     * startActivityForResult calls whose results the host passes back to selectH5File.
     */
    public Activity activity;
    public static final int REQUEST_CODE_GALLERY = 10;
    public static final int REQUEST_CODE_CAMERA = 11;
    public static final int FILE_CHOOSER_REQUEST_CODE = 10;
    /**
     * Filled by openCamera just before the capture intent starts. selectH5File reads it when the
     * result carries no data string, then clears it, so each captured image is delivered at most
     * once.
     */
    public Uri cameraImageUri;

    /**
     * Read only by resetDevice, which passes on its uuid. While it is null, the H5 deviceReset
     * command does nothing.
     */
    protected DeviceSettingsInfo info;
    public DeviceItem deviceItem;//首页点击跳转

    /**
     * Invoked as the last step of onPageFinished, after title, history and intent-scheme handling.
     */
    public OnPageFinishedListener pageFinishedListener;
    /**
     * Replaced with a new instance on every initWeb call, whether or not the page client is
     * installed. shouldOverrideUrlLoading consults it only after every built-in scheme check has
     * passed.
     */
    public PayerMaxSchemeHelper payerMaxSchemeHelper;
    public OnWebViewClickListener webViewClickListener;
    public OnWebViewOpenListener webViewOpenListener;
    /**
     * Receives the H5 "continueBackIntercept" command on the UI thread. When it is null, the
     * command is only logged.
     */
    public OnBackInterceptListener backInterceptListener;
    public OnPageOpenInBrowserListener pageOpenInBrowserListener;
    /**
     * Gets the "label" value of a reportEventToApp command. When it is null, the label is dropped.
     */
    public OnReportEventListener reportEventListener;
    /**
     * Receives page titles from onReceivedTitle, the delayed updateTitle and the H5 setTitle
     * command. Every writer skips the update while this is null.
     */
    public TextView titleView;
    /**
     * 微信支付
     */
    public boolean uninstallWechat = false;
    /**
     * Matched case-insensitively as a substring of loaded URLs. It marks the payment page whose
     * repeated load triggers requestServerContent.
     */
    public final String wechatPayUrl = "https://payapp.weixin.qq.com/papay";
    public final String alipayGatewayUrl = "https://openapi.alipay.com/gateway";
    public final String weixinScheme = "weixin://";
    /**
     * Both shouldOverrideUrlLoading and handlePayResult search URLs for this prefix, which
     * includes the query mark.
     */
    public final String alipayScheme = "alipays://platformapi/startApp?";
    /**
     * Overwritten from the redirect_url query parameter whenever a URL containing wechatPayUrl is
     * intercepted. If that parameter is absent, it becomes null.
     */
    public String redirectUrl = "";
    /**
     * Page URLs on this host never trigger the history clearing in clearHistoryOnRedirect, even
     * when their path matches webUrl.
     */
    public final String payssionHost = "www.payssion.com";
    /**
     * Lowercased URLs are tested with startsWith against this value, both on page finish and on
     * URL override.
     */
    public final String intentScheme = "intent://";
    /**
     * A whitelisted URL containing this text is opened externally only if checkLineInstalled finds
     * the app; otherwise a dialog is shown.
     */
    public final String lineScheme = "line://app";
    /**
     * Set when a finished page matches wechatPayUrl and cleared by any other page. So it is true
     * only if the previous finished page was also a payment page.
     */
    public boolean wechatPayPage = false;

    public String getRedirecUrl() {
        return redirectUrl;
    }

    public void setRedirecUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }


    /**
     * alipay url proxy
     */
    public boolean payRedirect = false;

    /**
     * True once a URL containing "service/pay_redirect" has been intercepted. It returns to false
     * only when clearHistoryOnRedirect sees a return to webUrl's path.
     */
    public boolean isPayRedirectUrl() {
        return payRedirect;
    }

    /**
     * Parsed from the page's server.content value by handlePayResult. Only errcode 0 together with
     * a non-empty openlink leads to an app launch.
     */
    public static class SignPay {
        public int errcode;
        public String openlink;
    }

    /**
     * Filled by the getUserInfo command, for example systemVersion as "Android " plus the OS
     * version, and deviceModel as brand and model separated by a space.
     */
    public static class UserInfo2 {
        public String systemVersion;   // Android 11
        public String deviceModel;     // Xiaomi Mi 9
    }

    public interface OnPageFinishedListener {
        void onPageFinished(String url);
    }

    /**
     * Called on the bridge thread by JsBridge.closeWebview when present. When absent, the bridge
     * finishes the activity itself.
     */
    public interface OnWebViewClickListener {
        void closeWebview();
    }

    /**
     * autoClose comes from the H5 field autoCloseCurrentWebview and tells the receiver whether to
     * close the current page after opening the new one.
     */
    public interface OnWebViewOpenListener {
        void openWebview(String url, boolean autoClose);
    }

    /**
     * Notified before the URL is opened in the browser, not instead of it.
     */
    public interface OnPageOpenInBrowserListener {
        void openPageInBrowser(String url);
    }

    /**
     * Receives only non-empty labels parsed from reportEventToApp.
     */
    public interface OnReportEventListener {
        void onReportEventLabel(String label);
    }


    /**
     * Must be called before bindJsBridge, because JsBridge copies the listener when it is
     * constructed; setting it later does not reach an existing bridge.
     */
    public void setOnWebViewClickListener(OnWebViewClickListener webViewClickListener) {
        this.webViewClickListener = webViewClickListener;
    }

    public void setOnWebViewOpenListener(OnWebViewOpenListener webViewOpenListener) {
        this.webViewOpenListener = webViewOpenListener;
    }

    public void setOnPageFinishedListener(OnPageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void setOnBackInterceptListener(OnBackInterceptListener backInterceptListener){
        this.backInterceptListener = backInterceptListener;
    }

    public void setOnPageOpenInBrowserListener(OnPageOpenInBrowserListener pageOpenInBrowserListener) {
        this.pageOpenInBrowserListener = pageOpenInBrowserListener;
    }

    public void setOnReportEventListener(OnReportEventListener reportEventListener) {
        this.reportEventListener = reportEventListener;
    }

    /**
     * Updated on every onPageFinished, so it holds the last fully loaded URL rather than one still
     * loading.
     */
    protected String currentUrl = "";
    /**
     * Every styling command from H5 goes through this listener and silently does nothing while it
     * is null.
     */
    protected OnUploadUIListener onUploadUIListener;
    /**
     * Gets its client from setContext and ends its connection in removeView; the inAppPurchase
     * command uses it in between.
     */
    protected final GoogleBillPayer googleBillPayer = new GoogleBillPayer();

    /**
     * H5 call app (JsBridge)
     */
    public class JsBridge {

        /**
         * This field shadows the outer activity, so bridge methods use the Activity given at
         * construction even if setContext later changes the outer one.
         */
        public Activity activity;
        /**
         * A copy taken at construction, so later calls to setOnWebViewClickListener do not affect
         * this bridge.
         */
        public OnWebViewClickListener clickListener;
        public JsBridge(Activity activity, OnWebViewClickListener webViewClickListener){
            this.activity = activity;
            this.clickListener = webViewClickListener;
        }

        /**
         * close webview activity
         */
        @JavascriptInterface
        public void closeWebview(){
            // Methods marked JavascriptInterface run on a WebView background thread, so finishing
            // the activity is posted to the UI thread. A listener, if set, is called directly on
            // the bridge thread.
            TGLog.d(TAG, "closeWebview");
            if (clickListener != null) {
                clickListener.closeWebview();
            } else {
                activity.runOnUiThread(this::closeSelf);
            }
        }


        @JavascriptInterface
        public void jsCallFunc(final String params) {
            // Expects a JSON object with "funcName", optional "callback" and "param". Because
            // "param" is read with getString, a nested object arrives as its JSON text.
            TGLog.i(TAG, "params = " + params);
            if(StringUtils.isEmpty(params)){
                return;
            }

            // Malformed JSON is logged and the call ends without any reply to the page, as does a
            // parse result of null.
            JSONObject jObject = null;
            try {
                jObject = JSON.parseObject(params);
            }catch (Exception ex){
                TGLog.i(TAG, " jsCallFunc json error= " + ex.getMessage());
            }

            if(jObject == null) {
                return;
            }

            // A missing or empty funcName ends the call before dispatch.
            String funcName = jObject.getString("funcName");
            if (StringUtils.isEmpty(funcName)) {//方法名为空，不处理
                return;
            }
            String callbackFuncName = jObject.getString("callback");
            String funcParams = jObject.getString("param");

            dispatchJsCall(funcName, callbackFuncName, funcParams);
        }

        /**
         * Most names are matched ignoring case, but unregistration, wxShare, goToAppPage,
         * shareText, getUserInfo, deviceReset and reportEventToApp need an exact match. Blocking
         * work goes to TGThreadPool, view work to the UI thread, and the goToAppPage parsing runs
         * on the calling thread.
         */
        public final void dispatchJsCall(String funcName, String callbackFuncName, String funcParams){
            TGLog.i(TAG, "func = " + funcName + ", param = " + funcParams);
            if (StringUtils.equalsIgnoreCase("continueBackIntercept", funcName)) {
                TGLog.i(TAG, "[WebviewBackIntercept] received continueBackIntercept from H5");
                if (backInterceptListener != null) {
                    // Hands control back to the host so it can finish a back press that the page
                    // earlier intercepted.
                    activity.runOnUiThread(backInterceptListener::continueBackIntercept);
                } else {
                    TGLog.i(TAG, "[WebviewBackIntercept] listener is null, ignore continue request");
                }
            } else if (StringUtils.equalsIgnoreCase("funcImplemented", funcName)) {
                JsCallFunName.isJsFun(funcParams);
            } else if (StringUtils.equalsIgnoreCase("inAppPurchase", funcName)) {
                // webview call app pay
                JSONObject jObject = JSON.parseObject(funcParams);
                // Expects pay_type, merchant_number and contract_plan_id. Other pay types, or a
                // build that is not a Google channel, are only logged.
                String payType = jObject.getString("pay_type");
                if (StringUtils.equalsIgnoreCase(payType, "GooglePay") && GoogleUtils.isGoogleChannel()) {
                    String productId = jObject.getString("merchant_number");
                    String orderId = jObject.getString("contract_plan_id");
                    String accessToken = "";
                    // contract_plan_id may pack an order id and a token, split at the first "|".
                    // For example, "A1|tok" gives orderId "A1" and accessToken "tok".
                    if (!StringUtils.isEmpty(orderId) && orderId.contains("|")) {
                        String[] data = orderId.split("\\|");
                        orderId = data[0];
                        accessToken = data[1];
                    }
                    // Uses the client that setContext created; without that call, the query has no
                    // connected billing client.
                    googleBillPayer.onQuerySkuDetailsAsync(orderId, productId, accessToken);
                } else {
                    TGLog.i(TAG, "payType = " + payType);
                }
            } else if (StringUtils.equalsIgnoreCase("openWeChatMiniProgram", funcName)) {
                WXAPIHelper.openWeChatMiniProgram(funcParams);
            } else if (StringUtils.equalsIgnoreCase("wechatPay", funcName)) {
                WXAPIHelper.launchMiniProgram(funcParams);
            } else if (StringUtils.equalsIgnoreCase("throughAppNavigatePurchase", funcName)) {
                // payWithAlipay blocks while the payment sheet is open, so it runs on a pool
                // thread rather than the bridge thread.
                TGThreadPool.execute(() -> payWithAlipay(funcParams));
            } else if(StringUtils.equalsIgnoreCase("openPageInBrowser", funcName)){
                // Opening the browser starts an activity, so it is posted to the UI thread.
                TGThreadPool.executeOnUiThread(() -> openInBrowser(funcParams));
            }else if(StringUtils.equalsIgnoreCase("openWebview", funcName)){
                TGThreadPool.executeOnUiThread(() -> openWebviewPage(funcParams));
            }else if(StringUtils.equalsIgnoreCase("setBackButton", funcName) || StringUtils.equalsIgnoreCase("setCloseButton", funcName)){
                // One handler serves both names; funcName decides whether the back or the close
                // button is toggled.
                TGThreadPool.executeOnUiThread(() -> setNavButtonVisible(funcParams,funcName));
            } else if ("unregistration".equals(funcName)) {//退出登录
                // logout finishes this activity and clears stored credentials on the UI thread.
                activity.runOnUiThread(this::logout);
            } else if ("setTitle".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setTitleText(funcParams));
            } else if ("wxShare".equals(funcName)) {//微信分享,JS接口类型
                TGLog.d(TAG, "wxShare param = " + funcParams);
                WXAPIHelper.shareImg(funcParams, false);
            } else if ("goToAppPage".equals(funcName)) {
                TGLog.d(TAG, "goToAppPage param = " + funcParams);
                JSONObject shareJson = null;
                try {
                    shareJson = JSON.parseObject(funcParams);
                } catch (Throwable e) {
                    TGLog.d(TAG, "goCloudStorage exception = " + e.getMessage());
                }
                if (shareJson == null) {
                    TGLog.d(TAG, "goCloudStorage param shareJson = null");
                    return;
                }
                // Reads param as JSON with a required pageName; a missing or empty pageName ends
                // the command without navigation.
                String pageName = "";
                 if(shareJson.containsKey("pageName")){
                     pageName = shareJson.getString("pageName");
                 }
                 if(pageName == null || pageName.isEmpty()){
                     return;
                 }
                 // The payload key is spelled "playload" by the page and must be read with that
                 // spelling.
                 String playload = "";
                if(shareJson.containsKey("playload")){
                    playload = shareJson.getString("playload");
                }
                // An empty string parses to null, so playloadJson becomes an empty object and
                // every optional field below keeps its default.
                JSONObject playloadJson = JSON.parseObject(playload);
                if (playloadJson == null) {
                    playloadJson = new JSONObject();
                }
                // Defaults are index 0 and empty type, date and data, so each page case below must
                // tolerate them.
                int index = 0;
                if(playloadJson.containsKey("index")){
                    index = playloadJson.getIntValue("index");
                }
                String type = "";
                if(playloadJson.containsKey("type")){
                    type = playloadJson.getString("type");
                }
                String date = "";
                if(playloadJson.containsKey("date")){
                    date = playloadJson.getString("date");
                }
                String data = "";
                if(playloadJson.containsKey("data")){
                    data = playloadJson.getString("data");
                }
                 // A date string that cannot be parsed gives null, which the animal_recognition
                 // branch replaces with today.
                 LocalDate localDate = DateUtils.parseToLocalDateSafe(date);
                switch (pageName) {
                    case "CloudPlayBackPage":
                        // Only type "study-duration" navigates; any other type here is logged and
                        // ignored.
                        if(type != null && type.equals("study-duration")){
                            TGBusiness.getAppModule().goToStudyPage(activity,deviceItem,index);
                            break;
                        }
                        TGLog.e(TAG, "goToAppPage CloudPlayBackPage date = null ");
                        break;
                    case "MessagePage":
                        // Here index is turned into a date; a null result or another type falls
                        // through to the animal_recognition check.
                        if (DateUtils.castToLocalDate(index) != null && type != null && type.equals("incorrect-sitting-posture")) {
                            TGBusiness.getAppModule().goToMessageActivityByType(activity, deviceItem, null,"bad_posture", DateUtils.castToLocalDate(index) );
                            break;
                        }
                        if (type != null && type.equals("animal_recognition")) {
                            // For example, a playload without "date" opens the animal_recognition
                            // list for the current day.
                            if (localDate == null) localDate = LocalDate.now( );
                               TGBusiness.getAppModule().goToMessageActivityByType(activity, deviceItem,null, "animal_recognition" , localDate);
                            break;
                        }
                        TGLog.e(TAG, "goToAppPage MessagePage date = null or formate error");
                        break;
                    case "MP4AlarmMsg":
                        //消息视频
                        if (data == null) {
                            break;
                        }
                        // data holds the JSON of a LatestVideo, which toHighLightBean converts
                        // before the highlight page starts; a malformed value is logged and
                        // nothing opens.
                        try {
                            LatestVideo latestVideo = JSON.parseObject(data, LatestVideo.class);
                            HighLightBean highLightBean = toHighLightBean(latestVideo);
                            HighlightHomepageActivity.start(activity, highLightBean);
                        } catch (JSONException ignored) {
                            TGLog.e(TAG, "goToAppPage MP4AlarmMsg data = null " );
                        }
                        break;
                    case "AiAlarmMsg":
                        if (data == null) {
                            break;
                        }
                        try {
                            // The playload is parsed again to read its nested "record" object.
                            // record stays empty, and parses to null, when the key is missing.
                            JSONObject newPlayloadJson = JSON.parseObject(shareJson.containsKey("playload")? shareJson.getString("playload") : "");
                            String record = "";
                            if(newPlayloadJson != null && newPlayloadJson.containsKey("record")) {
                                record = newPlayloadJson.getString("record");
                            }
                            // The same record JSON is bound to two types: H5MsgBean supplies raw
                            // values, and ItemsBean is the object handed to the message module.
                            H5MsgBean h5MsgBean = JSON.parseObject(record, H5MsgBean.class);
                            MessageDataBean.ItemsBean itemsBean = JSON.parseObject(record, MessageDataBean.ItemsBean.class);
                            if (h5MsgBean == null || itemsBean == null) {
                                TGLog.e(TAG, "goToAppPage AiAlarmMsg record = null " );
                                break;
                            }
                            if (h5MsgBean.getTag() != null) {
                                itemsBean.setTag(h5MsgBean.getTag().tag);
                            }
                                // can_play becomes 1 or 0 for isPay.
                                itemsBean.setIsPay(h5MsgBean.can_play ? 1 : 0);
                                itemsBean.setImage_path(h5MsgBean.image);
                                // time is in seconds. For example, time 100 gives a start of
                                // 100000 ms and an end 30000 ms later, 130000 ms.
                                itemsBean.setStart_time(DateUtil.getStrToTime(h5MsgBean.time * 1000L));
                                itemsBean.setStartTs(h5MsgBean.time);
                                itemsBean.setEnd_time(DateUtil.getStrToTime((h5MsgBean.time * 1000L) + 30000L));
                                itemsBean.setNickname(h5MsgBean.device_name);
                                if (h5MsgBean.summary != null) {
                                    itemsBean.setSummaryTitle(h5MsgBean.summary.title);
                                    itemsBean.setSummaryDesc(h5MsgBean.summary.simple_description);
                                }

                            // The device is looked up by uuid before opening; a record without
                            // uuid opens nothing.
                            if(h5MsgBean.uuid != null){
                                DeviceQuery.INSTANCE.querySingleFull(h5MsgBean.uuid)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<RxResponse<DeviceItem>>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(RxResponse<DeviceItem> deviceItemRxResponse) {
                                                // Only a successful response opens the message item,
                                                // using the looked-up device rather than the stored
                                                // deviceItem.
                                                if (deviceItemRxResponse != null && deviceItemRxResponse.isSuccess) {
                                                    DeviceItem deviceItem = deviceItemRxResponse.content;
                                                    TGBusiness.getMessageModule().onMessageItemClick(activity, itemsBean, deviceItem, null);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                TGLog.i(TAG, "[onError] ");
                                                // Shows a network error toast when the device lookup
                                                // fails.
                                                activity.runOnUiThread(() -> TGToast.showToast(R.string.network_error));
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        } catch (JSONException ignored) {
                            TGLog.e(TAG, "goToAppPage AiAlarmMsg date = null " );
                        }
                        break;
                    default:
                        break;
                }

            } else if ("shareText".equals(funcName)) {
                // Builds and launches a share chooser, which needs the UI thread.
                activity.runOnUiThread(() -> shareText(funcParams));
            } else if ("closeWebview".equalsIgnoreCase(funcName)) {
                closeWebview();
            } else if ("getUserInfo".equals(funcName)) {
                // The version and model strings are built and logged; nothing is sent back to the
                // page.
                UserInfo2 userInfo = new UserInfo2();
                userInfo.systemVersion = String.format("Android %s", GetSystemMsgUtil.getSystemVersion());
                userInfo.deviceModel = String.format("%s %s", GetSystemMsgUtil.getDeviceBrand(), GetSystemMsgUtil.getSystemModel());

                TGLog.i(TAG, "getUserInfo = " + JSON.toJSONString(userInfo));
            } else if ("deviceReset".equals(funcName)) {
                // Runs resetDevice on the UI thread; it does nothing unless device settings were
                // provided.
                activity.runOnUiThread(this::resetDevice);
            } else if ("updateStatusBarBackgroundColor".equalsIgnoreCase(funcName)) {
                // The styling commands pass their raw param text to the matching setter on the UI
                // thread, where onUploadUIListener applies it.
                activity.runOnUiThread(() -> setStatusBarColor(funcParams));
            }else if ("updateStatusBarTextWhite".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setStatusBarTextWhite(funcParams));
            } else if ("updateToolBarBackgroundColor".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setToolBarBackgroundColor(funcParams));
            } else if ("updateToolBarTextColor".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setToolBarTextColor(funcParams));
            } else if ("updateBackBtnWhite".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setBackBtnWhite(funcParams));
            } else if ("setContentFullScreen".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setContentFullScreen3(funcParams));
            } else if ("setNavigationBar".equalsIgnoreCase(funcName)) {
                activity.runOnUiThread(() -> setNavigationBarStyle(funcParams));
            } else if ("downloadImage".equalsIgnoreCase(funcName)) {
                // Decoding and writing the image is done off the UI thread; saveImageToGallery
                // posts its own toasts back.
                TGThreadPool.execute(() -> saveImageToGallery(funcParams));
            } else if ("reportEventToApp".equals(funcName)) {
                TGLog.d(TAG, "reportEventToApp param = " + funcParams);
                // Expects {"label": ...}. Parse errors are logged, and an empty label is ignored.
                if (!StringUtils.isEmpty(funcParams)) {
                    try {
                        JSONObject json = JSON.parseObject(funcParams);
                        if (json != null) {
                            String spm = json.getString("label");
                            if (!StringUtils.isEmpty(spm)) {
                                TGLog.d(TAG, "reportEventToApp spm = " + spm);
                                // 回调给Activity处理，不直接埋点
                                if (reportEventListener != null) {
                                    reportEventListener.onReportEventLabel(spm);
                                }
                            }
                        }
                    } catch (Exception e) {
                        TGLog.e(TAG, "reportEventToApp parse error: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * close current webview activity
         */
        public final void closeSelf() {
            // Result code 1 tells the caller that the page closed itself. The isFinishing check
            // keeps a second close from finishing twice.
            if (!activity.isFinishing()) {
                TGLog.d(TAG, "setResult");
                activity.setResult(1);
                activity.finish();
            }
        }

        @JavascriptInterface
        public void jumpDeviceList(){
            TGLog.i(TAG, "jumpDeviceList");
            if (!activity.isFinishing()) {
                Intent intent = new Intent();
                // CLEAR_TOP removes activities above an existing device list instance before this
                // one finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                final Context applicationContext = TGApplicationBase.getApplicationContext();
                    intent.setClass(applicationContext, DeviceListActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }


        @JavascriptInterface
        public void jumpAddDevice(){
            // Only finishes the activity; no add-device screen is started here.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }


        public final void setToolBarTextColor(String textColor){
            if(!TextUtils.isEmpty(textColor)){
                if(onUploadUIListener != null) {
                    onUploadUIListener.updateToolBarTextColor(textColor);
                }
            }
        }

        public final void setNavButtonVisible(String funcParams, String funcName) {
            // Expects {"visible": true|false}. A missing value leaves the button unchanged, and a
            // null parse result throws from getBoolean.
            JSONObject jObject = JSON.parseObject(funcParams);
            Boolean visible = jObject.getBoolean("visible");
            if (visible == null) {
                return;
            }
            if(StringUtils.equalsIgnoreCase("setBackButton", funcName)){
                ActivityHelper.setBackButton(activity, visible);
            }else{
                ActivityHelper.setCloseButton(activity, visible);
            }

        }

        public final void openInBrowser(String params) {
            // The listener is notified and the URL is still opened by AbAppUtil; an empty url does
            // neither.
            JSONObject jObject = JSON.parseObject(params);
            String url = jObject.getString("url");
            if (!StringUtils.isEmpty(url)) {
                if (pageOpenInBrowserListener != null) {
                    pageOpenInBrowserListener.openPageInBrowser(url);
                }
                AbAppUtil.openServeByBrowser(activity, url);
            }
        }
        /**
         * Accepts backgroundColor and backBtnColor. Any exception, such as an unparsable color, is
         * caught and logged, and a later key is skipped when an earlier one throws.
         */
        public final void setNavigationBarStyle(String params) {
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jObject = JSON.parseObject(params);
                    if (jObject != null) {
                        if (jObject.containsKey("backgroundColor")) {
                            String backgroundColor = jObject.getString("backgroundColor");
                            if (!backgroundColor.isBlank()) {
                                if (onUploadUIListener != null) {
                                    onUploadUIListener.updateToolBarAndToolBarBackgroundColor(backgroundColor);
                                }
                            }
                            TGLog.d(TAG, "setNavigationBar backgroundColor: " + backgroundColor);
                        }

                        if (jObject.containsKey("backBtnColor")) {
                            String backBtnColor = jObject.getString("backBtnColor");
                            if(!TextUtils.isEmpty(backBtnColor)) {
                                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB".
                                // The same text also becomes the toolbar text color.
                                int backBtnColorResult = Color.parseColor(backBtnColor);
                                if(onUploadUIListener != null) {
                                    onUploadUIListener.updateBackBtnColor(backBtnColorResult);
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
        }

        public final void setStatusBarColor(String params) {
            if (!TextUtils.isEmpty(params)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateStatusBarColor(params);
                }
            }
        }

        /**
         * Only the exact text "true" selects white; any other value, including null, selects the
         * non-white style.
         */
        public final void setStatusBarTextWhite(String params) {
            if(onUploadUIListener != null) {
                onUploadUIListener.updateStatusBarTextColor("true".equals(params));
            }
        }

        public final void setToolBarBackgroundColor(String params) {
            if (!TextUtils.isEmpty(params)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateToolBarBackgroundColor(params);
                }
            }
        }

        /**
         * An empty param changes nothing; otherwise only "true" selects white.
         */
        public final void setBackBtnWhite(String params) {
            if (!TextUtils.isEmpty(params)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.updateBackBtnColor("true".equals(params));
                }
            }
        }
        /**
         * Any non-empty value other than "true" turns full screen off.
         */
        public final void setContentFullScreen3(String params) {
            if (!TextUtils.isEmpty(params)) {
                if (onUploadUIListener != null) {
                    onUploadUIListener.setContentFullScreen("true".equals(params));
                }
            }
        }
        /**
         * Setting titleLocked stops the delayed updateTitle in the page client from replacing this
         * text with the page's own title.
         */
        public final void setTitleText(String params) {
            if (!activity.isFinishing() && titleView != null && !TextUtils.isEmpty(params)) {
                titleView.setText(params);
                titleLocked = true;
            }
        }

        /**
         * 退出登录，跳转到登录页面
         */
        public final void logout() {
            // The activity finishes before the stored flags, password, username, user id and token
            // are cleared, and the login screen is started last.
            if (!activity.isFinishing()) {
                activity.finish();

                PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login", false);
                PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login_type", false);
                PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_user_password", "");
                PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", "");
                LoginHelper.saveLastLoginChannel("");
                PreferenceUtil.setInt(activity, "pre_user_id", 0);

                HttpConfigurations.getInstance().setUserToken("");
                TGApplicationBase.getInstance().putGlobalObject("TGApp_token", "");
                PreferenceUtil.setString(TGApplicationBase.getApplication().getBaseContext(), "pre_token", "");
                TGLog.d("TG_", "jsCallFuncImpl");
                ActivityHelper.startLoginActivity(activity);
            }


        }

        /**
         * H5 重置设备
         */
        public final void resetDevice() {
            // The intent is built with flags but only passed on when info is set; without info
            // nothing happens.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(activity, ResetDeviceActivity.class);
            if (info != null) {
                String deviceUuid = info.uuid;
                ActivityHelper.jump2ResetDeviceActivity(activity, deviceUuid, intent);
            }
        }

        /**
         * Expects {"url", "autoCloseCurrentWebview"}; a missing boolean reads as false. A
         * registered listener takes precedence over the built-in pop-up window.
         */
        public final void openWebviewPage(String params){
            try{
                JSONObject jObject = JSON.parseObject(params);
                if(jObject == null){
                    return;
                }
                boolean autoClose = jObject.getBooleanValue("autoCloseCurrentWebview");
                String webUr = jObject.getString("url");
                if (webViewOpenListener != null) {
                    webViewOpenListener.openWebview(webUr, autoClose);
                } else {
                    // 如果是Camera界面打开Webview，自动关闭Webview
                    Activity lastActivity = TGApplicationBase.getAppLifecycleCallbacks().getLastActivity();
                    // Forces auto-close when the most recent activity is the camera screen,
                    // overriding the page's value.
                    if (lastActivity instanceof CameraViewActivity) {
                        autoClose = true;
                    }
                    ActivityHelper.showWebPopWindow(
                            activity, autoClose,
                            webUr
                    );
                }
            }catch (Exception e){
                TGLog.w(TAG, "openWebview failed: " + e.getClass().getSimpleName());
            }
        }



        /**
         * Expects {"payType":"AliPay","url":{"url":orderInfo}}. payV2 blocks until the user
         * finishes. A resultStatus of "9000" is logged as success and anything else as failure;
         * nothing is reported back to the page.
         */
        public final void payWithAlipay(String params) {
            JSONObject jsonObject = JSON.parseObject(params);
            String payType = jsonObject.getString("payType");
            TGLog.i(TAG, "payType = " + payType);
            if (StringUtils.equals(payType, "AliPay")) {
                JSONObject urlObj = jsonObject.getObject("url", JSONObject.class);
                if (urlObj != null) {
                    String orderInfo = urlObj.getString("url");
                    TGLog.i(TAG, "url = " + orderInfo);
                    if (!StringUtils.isEmpty(orderInfo)) {
                        PayTask alipay = new PayTask(activity);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        if (result != null) {
                            String resultStatus = result.get("resultStatus");
                            TGLog.i(TAG, "resultStatus = " + resultStatus);
                            if (StringUtils.equals(resultStatus, "9000")) {
                                TGLog.i(TAG, "resultStatus = suc");
                            } else {
                                TGLog.i(TAG, "resultStatus = fail");
                            }

                        }
                    }
                }
            }
        }



        /**
         * Needs a non-empty "text"; "title" is optional. Malformed JSON ends the call silently.
         */
        public final void shareText(String params) {
            JSONObject shareJson = null;
            try {
                shareJson = JSON.parseObject(params);
            } catch (Throwable e) {
                return;
            }
            if (shareJson == null) {
                return;
            }

            String title = shareJson.containsKey("title")? shareJson.getString("title") : "";
            String subTitle = shareJson.containsKey("text")? shareJson.getString("text") : "";
            if (!TextUtils.isEmpty(subTitle)) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (!TextUtils.isEmpty(title)) {
                    shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, subTitle);
                shareIntent.setType("text/plain");
                Intent chooserIntent = Intent.createChooser(shareIntent, null);
                activity.startActivity(chooserIntent);
            }
        }


        /**
         * Asks the H5 page whether it intercepts the back press
         * @param  callback receives whether the page intercepted it
         */
        private void handleWebviewBackPress(OnBackPressResultListener callback) {
            // With no WebView there is no page to ask, so the press is reported as not
            // intercepted.
            if (webView == null) {
                TGLog.i(TAG, "[WebviewBackIntercept] WebView is null, not intercepted");
                callback.onResult(false);
                return;
            }
            TGLog.i(TAG, "[WebviewBackIntercept] calling window.__handleWebviewBackPress");
            try {
                // Calls the page's window.__handleWebviewBackPress if it exists. Any missing
                // function or script error returns null, so the app handles the back press itself.
                final String js = "(function(){try{if(typeof window.__handleWebviewBackPress==='function'){return window.__handleWebviewBackPress();}return null;}catch(e){return null;}})();";
                webView.evaluateJavascript(js, value -> {
                    // evaluateJavascript passes a JSON-encoded result, so only a JS true or 1
                    // counts; null, false or a string such as "yes" do not.
                    boolean intercepted = ("true".equals(value) || "1".equals(value));
                    TGLog.i(TAG, "[WebviewBackIntercept] JavaScript executed, result: " + value + ", intercepted: " + intercepted);
                    callback.onResult(intercepted);
                });
            } catch (Throwable e) {
                TGLog.e(TAG, "[WebviewBackIntercept] JavaScript error, not intercepted: " + e.getMessage());
                callback.onResult(false);
            }
        }

           /**
            * Expects {"base64": data}. Every failure path, including a missing key or an
            * exception, shows the failure toast on the UI thread.
            */
           public final void saveImageToGallery(String params) {
               try {

                   JSONObject jObject = JSON.parseObject(params);
                   if (jObject == null || !jObject.containsKey("base64")) {
                       TGLog.e(TAG, "downloadImage: invalid param format");
                       activity.runOnUiThread(() -> TGToast.showToast(R.string.picture_saved_failed));
                       return;
                   }
                   String base64Data = jObject.getString("base64");

                   // A return of 0 is treated as success and shows the saved toast; any other
                   // value shows the failure toast.
                   int msgId = ImageUtils.saveBase64ImageToGallery(activity, base64Data);

                   activity.runOnUiThread(() -> {
                       if (msgId == 0) {
                           TGToast.showToast(R.string.alert_sound_custom_save_completed);
                       } else {
                           TGToast.showToast(R.string.picture_saved_failed);
                       }
                   });
               } catch (Exception e) {
                   TGLog.e(TAG, "downloadImage error: " + e.getMessage());
                   activity.runOnUiThread(() -> TGToast.showToast(R.string.picture_saved_failed));
               }
           }


    }

    /**
     * Gets true when the H5 page handled the back press, so the host should not close the page.
     */
    public interface OnBackPressResultListener {
        void onResult(boolean intercepted);
    }
    public interface OnBackInterceptListener {
        void continueBackIntercept();
    }


    /**
     * Reported before a picker or camera opens: true when it will open, false when camera
     * permission is still missing.
     */
    public interface OnPermissionListener {
        void onPermission(boolean granted);
    }

    /**
     * Implemented by the host screen to apply colors and layout sent by H5. The String color
     * values are passed through exactly as the page sent them.
     */
    public interface OnUploadUIListener {
        void updateToolBarTextColor(String textColor);
        void updateStatusBarColor(String color);
        void updateStatusBarTextColor(boolean white);
        void updateToolBarBackgroundColor(String color);
        void updateToolBarAndToolBarBackgroundColor(String color);
        void updateBackBtnColor(boolean white);
        void updateBackBtnColor(int backgroundColor);
        void setContentFullScreen(boolean fullScreen);
    }

    /**
     * update title
     *
     * @param tvTitle TextView ele
     */
    public void setTvTitle(TextView tvTitle) {
        this.titleView = tvTitle;

    }


    /**
     * set info
     *
     * @param info
     */
    public void setDeviceSettingsInfo(DeviceSettingsInfo info) {
        // Needed by resetDevice; it stays null until this is called.
        this.info = info;
    }

    public DeviceSettingsInfo getDeviceSettingsInfo() {
        return info;
    }


    /**
     * set context
     *
     * @param act Activity context
     */
    public void setContext(Activity act) {
        // Also creates the billing client, so call it once before any inAppPurchase command.
        // removeView ends the connection.
        this.activity = act;
        googleBillPayer.createClient(act);
    }

    /**
     * set HomeDeviceItem
     *
     * @param homeDeviceItem
     */
    public void setDeviceItem(@Nullable DeviceItem homeDeviceItem) {
        this.deviceItem = homeDeviceItem;
    }


    public void setOnUploadUIListener(OnUploadUIListener onUploadUIListener) {
        this.onUploadUIListener = onUploadUIListener;
    }

    /**
     * init webview, support WebChromeClient or WebViewClient
     *
     * @param useChromeClient use WebChromeClient
     * @param useViewClient   use WebViewClient
     */
    public void initWeb(boolean useChromeClient, boolean useViewClient) {
        // Same as the three-argument version with the opaque WebView background kept.
        initWeb(useChromeClient, useViewClient, false);
    }

    /**
     * init webview
     *
     * @param useChromeClient use WebChromeClient
     * @param useViewClient   use WebViewClient
     * @param useTransparentBg use transparent webview background color
     */
    public void initWeb(boolean useChromeClient, boolean useViewClient, boolean useTransparentBg) {
        // Needs webUrl and webView set beforehand; an empty webUrl leaves the view unconfigured
        // and unbound.
        if (StringUtils.isEmpty(webUrl)) {
            return;
        }

        // JavaScript and DOM storage are needed for the H5 bridge and page state. File access and
        // geolocation are also enabled for the loaded pages.
        WebSettings webSetting = webView.getSettings();
        //开启js执行
        webSetting.setJavaScriptEnabled(true);
        //开启访问文件权限
        webSetting.setAllowFileAccess(true);
        //缩放操作
        webSetting.setBuiltInZoomControls(true); //support zoom
        // Pages are always fetched from the network, so server-side H5 changes show on the next
        // load.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //scale size
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        // A fixed 100 percent text zoom keeps the system font scale from enlarging page text.
        webSetting.setTextZoom(100);
        //should support local storage
        webSetting.setDomStorageEnabled(true);
        //开启访问地理位置权限
        webSetting.setGeolocationEnabled(true);
        //enable js open more window
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //close debug
        WebView.setWebContentsDebuggingEnabled(false);

        // The hardware layer set next may be replaced by a software layer when a transparent
        // background is requested.
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置启用硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Allows http resources inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets payment and login pages embedded from other domains keep their cookies in this
            // view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (useChromeClient) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                    TGLog.d(TAG, "onReceivedTitle : title = " + title);
                    // Blank titles are ignored. This handler does not check titleLocked, so a
                    // received title replaces any text shown before.
                    if (StringUtils.isEmpty(title)) {
                        return;
                    }

                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }

                // Android 5.0+ 文件上传支持
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // Pages that request capture go to the camera, and all others go to the
                    // gallery picker.
                    if (fileChooserParams.isCaptureEnabled()) {
                        openCamera(filePathCallback);
                    } else {
                        openImagePicker(filePathCallback);
                    }
                    // Returning true means the app now owns filePathCallback. The WebView opens no
                    // other chooser until that callback receives a value.
                    return true; // true for open
                }

                // These two overloads override no public WebChromeClient method; both route to the
                // same gallery picker.
                public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                    openImagePicker(uploadMsg);
                }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                    openImagePicker(uploadMsg);
                }
            });
        }

        this.payerMaxSchemeHelper = new PayerMaxSchemeHelper(activity);
        if (useViewClient) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Tracks repeated loads of the WeChat payment page. The first finish on it
                    // sets wechatPayPage; a second consecutive finish calls requestServerContent.
                    // Any other page resets the flag. All of this is skipped once WeChat was found
                    // missing.
                    if (!uninstallWechat) {
                        super.onPageFinished(view, url);
                        if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                            if (wechatPayPage) {
                                requestServerContent();
                            }
                            wechatPayPage = true;
                        } else {
                            wechatPayPage = false;
                        }
                    }
                    TGLog.i(TAG, "onPageFinished isUninstallWechat = %d, url  :%s， title = %s", uninstallWechat, url, view.getTitle());
                    // After WeChat was found missing, the history is cleared on every finished
                    // page so back does not return into the payment flow. Nothing in this class
                    // resets uninstallWechat.
                    if (uninstallWechat) {
                        view.clearHistory();
                    }
                    // Returning to webUrl's path clears the history and resets payRedirect.
                    clearHistoryOnRedirect(url);
                    TGLog.i(TAG, "onPageFinished url  :%s， title = %s", url, view.getTitle());
                    String title = view.getTitle();
                    currentUrl = url;
                    // The title is applied 1000 ms later so it reflects a title the page sets
                    // after load, unless setTitleText has locked it.
                    TGThreadPool.executeOnUiThreadDelayed(() -> updateTitle(title), 1000);
                    if(url.toLowerCase().startsWith(intentScheme)){
                        handleIntentScheme(view, url);
                    }
                    if (pageFinishedListener != null) {
                        pageFinishedListener.onPageFinished(url);
                    }
                    TGLog.i(TAG, "onPageFinished url end");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    TGLog.i(TAG, "url  :%s", url);
                    clearHistoryOnRedirect(url);
                    // Sets the flag that isPayRedirectUrl reports.
                    if (url.contains("service/pay_redirect")) {
                        payRedirect = true;
                        TGLog.i(TAG, "isPayRedirectUrl 1");
                    }

                    boolean isWeiXin = url.toLowerCase().contains(weixinScheme.toLowerCase());
                    boolean isAliPay = url.toLowerCase().contains(alipayScheme.toLowerCase());
                    if (isAliPay || isWeiXin) {
                        // If Alipay is installed, the default handling is used. Otherwise, for an
                        // Alipay URL, the else branch below starts a view intent and steps back.
                        if (isAliPay && AppUtil.checkAliPayInstalled(TGApplicationBase.getApplicationContext())) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        // If WeChat is missing, a toast is shown, uninstallWechat is set and the
                        // view steps back; otherwise the URL goes to an external app and the view
                        // leaves the scheme page.
                        if (isWeiXin && !AppUtil.checkWeiXinInstalled(TGApplicationBase.getApplicationContext())) {
                            TGToast.showToast(R.string.uninstall_wechat);
                            uninstallWechat = true;
                            view.goBack();
                            return false;
                        } else {
                            startViewIntent(url);
                            view.goBack();
                            TGLog.i(TAG, "iview.goBack()");
                            return false;
                        }
                    }

                    // Whitelisted URLs open in an external app, and the WebView steps back off the
                    // link.
                    if (isInWhitelist(url)) {
                        if (url.toLowerCase().contains(lineScheme) && !checkLineInstalled()) {
                            view.goBack();
                            showToast(activity, R.string.line_app_not_installed);
                            return false;
                        }
                        startViewIntent(url);

                        view.goBack();
                        TGLog.i(TAG, "iview.goBack()");
                        return false;
                    }

                    // Captures redirect_url and reloads the page with an explicit Referer header.
                    // The return value is false although loadUrl was already called.
                    if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", "http://vendor.example");
                        Uri uri = Uri.parse(url);
                        redirectUrl = uri.getQueryParameter("redirect_url");
                        webView.loadUrl(url, extraHeaders);
                        return false;
                    }

                    // Download links are given to an external ACTION_VIEW handler.
                    if (StringUtils.isDownloadUrl(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        if (activity != null) {
                            activity.startActivity(intent);
                        }
                        return false;
                    }

                    if (url.toLowerCase().startsWith(intentScheme)) {
                       return  handleIntentScheme(view, url);
                    }

                    // Returning true stops the WebView from loading the URL because the helper has
                    // already handled it.
                    if (payerMaxSchemeHelper.shouldOverrideUrlLoadingInner(view, url)) {
                        return true;
                    }

                    TGLog.i(TAG, "url =  :%s", url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Skips empty titles and "about:blank", and respects titleLocked so a title set by
                // H5 wins.
                public final void updateTitle(String title) {
                    if (titleView != null && !TextUtils.isEmpty(title) && !StringUtils.equalsIgnoreCase("about:blank", title)) {
                        if (!titleLocked) {
                            TGLog.i(TAG, "===== title = %s", title);
                            titleView.setText(title);
                        }
                    }
                }

            });
        }
        // The stored token is appended to webUrl below. The log shows only whether a token is
        // present.
        String token = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_token");
        TGLog.i(TAG, "web token :" + (TextUtils.isEmpty(token) ? "empty" : "***"));

        //add javascript-android interface
        bindJsBridge(activity, webView);
        // The current app language is set before the builder creates the query parameters, so the
        // page receives it.
        HttpConfigurations.getInstance().setLanguage(LanguageUtils.getLanguage(null));
        Uri.Builder builder = HttpConfigurations.getInstance().builderWithQueryParameter(webUrl, token);

        webUrl = builder.toString();
        // Moves the fragment ahead of the query before the slash clean-up below.
        webUrl = uriBuilderToString(builder);
        webUrl = webUrl.replace("//", "/");
        webUrl = webUrl.replace("https:/", "https://");
        webUrl = webUrl.replace("http:/", "http://");

        // A transparent background needs a software layer, which replaces the hardware layer set
        // earlier.
        if(useTransparentBg) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl(webUrl);
        TGLog.i(TAG, "mWebUrl : " + webUrl);
    }

    /**
     * Despite its name, it shows a one-button alert dialog 500 ms later on the UI thread, and only
     * if context is non-null.
     */
    public void showToast(Context context, int resId) {
        TGThreadPool.executeOnUiThreadDelayed(() -> {
            if (context != null) {
                new TGAlertDialog(context)
                        .builder()
                        .setTitle(R.string.dialog_notice)
                        .setMessage(resId)
                        .setPositiveButton(R.string.message_filter_submit, null)
                        .show();
            }
        }, 500);
    }

    /**
     * createTime is in seconds and is multiplied by 1000 for Date. The bean gets a full timestamp,
     * an "HH:mm" time and an "MM/dd" day, all in the default locale and time zone.
     */
    public final HighLightBean toHighLightBean(LatestVideo video) {
        Date dateObject = new Date(video.getCreateTime() * 1000L);
        SimpleDateFormat dayFormatter = new SimpleDateFormat("MM/dd", Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return new HighLightBean(
                timestampFormatter.format(dateObject),
                timeFormatter.format(dateObject),
                dayFormatter.format(dateObject),
                video.getCoverImg(),
                video.getTitle(),
                video.getVideoURL(),
                video.getDeviceName()
        );
    }

    public String uriBuilderToString(Uri.Builder builder) {
        Uri uri = builder.build();

        String urlString = uri.toString();
        String fragment = uri.getEncodedFragment();

        if (!TextUtils.isEmpty(fragment)) {
            fragment = '#' + fragment;
            return urlString
                    .replace(fragment, "")
                    .replace("?", fragment.contains("?") ? fragment + "&" : fragment + "?");
        }
        return urlString;
    }
    /**
     * Replaces the stored activity and webView and registers a new bridge as window.android. The
     * bridge copies webViewClickListener at this point.
     */
    public void bindJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        jsBridge = new JsBridge(activity, this.webViewClickListener);
        this.webView.addJavascriptInterface(this.jsBridge, "android");
    }

    /**
     * Lets the host replace the pending file-chooser callback that selectH5File needs.
     */
    public void setValueCallback(ValueCallback value) {
        this.fileCallback = value;
    }

    public ValueCallback getValueCallback() {
        return fileCallback;
    }

    /**
     * Entry point for the host's back key; the result arrives asynchronously through the listener.
     */
    public void handleWebviewBackPress(OnBackPressResultListener listener) {
        if (jsBridge == null) {
            TGLog.i(TAG, "[WebviewBackIntercept] WebService is null, not intercepted");
            listener.onResult(false);
            return;
        }
        jsBridge.handleWebviewBackPress(listener);
    }

    // Sends a sample AiAlarmMsg goToAppPage call through the bridge
    public void jsCallFunc() {
        // Does nothing until bindJsBridge has created the bridge.
        if (jsBridge != null) {
            jsBridge.jsCallFunc("{\"funcName\":\"goToAppPage\",\"param\":{\"pageName\":\"AiAlarmMsg\",\"playload\":{\"record\":{\"device_id\":14627147,\"uuid\":\"6CJA44L5P6Y8\",\"can_play\":true,\"device_name\":\"\u5ba0\u7269\u5582\u98df\u5668\",\"id\":\"6CJA44L5P6Y8:ai_summary:1755764559\",\"image\":\"https://storage.vendor.example/6CJA44L5P6Y8/2025/08/21/16/22-39.jpg?X-Amz-Algorithm=AWS4-HMAC-SHA256&X-Amz-Credential=<ACCESS_KEY_ID>%2F20250821%2Fcn-guangzhou%2Fs3%2Faws4_request&X-Amz-Date=20250821T082331Z&X-Amz-Expires=604800&X-Amz-SignedHeaders=host&X-Amz-Signature=<SIGNATURE>\",\"ossid\":\"27\",\"ossid_video\":\"27\",\"summary\":{\"detail_description\":\"\u56fe\u50cf\u4e2d\u65e0\u5ba0\u7269\u4e3b\u4f53\u76ee\u6807\uff0c\u4e5f\u65e0\u4eba\u4e0e\u5ba0\u7269\u7684\u4e92\u52a8\u76f8\u5173\u5185\u5bb9\uff0c\u4f59\u7cae\u68c0\u6d4b\u65e0\u3002\",\"event_tag\":\"body\",\"risk_level\":\"\u6b63\u5e38\",\"simple_description\":\"\u65e0\u5ba0\u7269\u4e3b\u4f53\u76ee\u6807\uff0c\u4f59\u7cae\u65e0\u3002\",\"tags\":[],\"title\":\"\u65e0\u5ba0\u7269\u573a\u666f\"},\"tag\":{\"extra\":{\"addr\":\"\",\"humidity\":\"\",\"pos\":\"\",\"similarity_degree\":\"\",\"subclass\":\"\",\"temperature\":\"\"},\"icon\":\"https://media.vendor.example/icon/16311@2x.png\",\"msg\":\"AI\u54e8\u5175\",\"name\":\"AI\u54e8\u5175\",\"tag\":\"ai_summary\"},\"thumbnail\":\"https://storage.vendor.example/6CJA44L5P6Y8/2025/08/21/16/22-39.jpg?X-Amz-Algorithm=AWS4-HMAC-SHA256&X-Amz-Credential=<ACCESS_KEY_ID>%2F20250821%2Fcn-guangzhou%2Fs3%2Faws4_request&X-Amz-Date=20250821T082331Z&X-Amz-Expires=604800&X-Amz-SignedHeaders=host&X-Amz-Signature=<SIGNATURE>\",\"time\":1755764559}}}}");
        }
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * 设置WebView
     *
     * @param webView
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Reads the page's global server.content as JSON text; an error or an undefined value reaches
     * handlePayResult as "null".
     */
    public final void requestServerContent() {
        webView.evaluateJavascript("javascript:(function() { return server.content; })();",
                this::handlePayResult);
    }

    /**
     * Reads errcode and openlink from the page's payment data. An openlink with the Alipay or
     * WeChat scheme leads to a toast or startViewIntent, and the WebView then goes back one page.
     */
    public final void handlePayResult(String value) {
        TGLog.i(TAG, "evaluateJavascript:" + value);
        SignPay signPay = JSON.parseObject(value, SignPay.class);

        if (signPay != null && signPay.errcode == 0 && !TextUtils.isEmpty(signPay.openlink)) {
            String openLink = signPay.openlink;

            if (openLink.contains(alipayScheme)) {
                if (AppUtil.checkAliPayInstalled(TGApplicationBase.getApplicationContext())) {
                    TGToast.showToast(R.string.uninstall_alipay);
                } else {
                    startViewIntent(openLink);
                }
            }

            if (openLink.contains(weixinScheme)) {
                if (!AppUtil.checkWeiXinInstalled(TGApplicationBase.getApplicationContext())) {
                    TGToast.showToast(R.string.uninstall_wechat);
                } else {
                    startViewIntent(openLink);
                }
            }

            webView.goBack();
        }
    }

    public final void clearHistoryOnRedirect(String url) {
        String normalUrl = "";
        int index = url.indexOf("?");
        if (index > 0) {
            normalUrl = url.substring(0, index);
        }

        String tmpUrlContent = "";
        int indexTmp = webUrl.indexOf("?");
        if (indexTmp > 0) {
            tmpUrlContent = webUrl.substring(0, indexTmp);
        }
        if (!StringUtils.isEmpty(tmpUrlContent) && !StringUtils.isEmpty(normalUrl)
                && tmpUrlContent.contains(normalUrl) && !url.toLowerCase().contains(payssionHost.toLowerCase())) {
            TGLog.d(TAG, "clearHistory");
            webView.clearHistory();
            payRedirect = false;
        }
    }



    public String getCurrentUrl() {
        return currentUrl;
    }

    //----------------- 以下支持打开文件选择器 ------------------
    public ValueCallback fileCallback;
    /**
     * The pending callback is stored in fileCallback and must later get exactly one value through
     * selectH5File, or the page cannot open another chooser.
     */
    public final void openImagePicker(ValueCallback<Uri[]> values) {
        TGLog.i(TAG, "webview valueCallback: " + values);
        if (permissionListener != null) {
            permissionListener.onPermission(true);
        }

        this.fileCallback = values;
        // Both image and video types are offered in the picker.
        Intent intent = SystemPhotoPickerUtil.buildPickerIntent(new String[]{"image/*", "video/*"});
        TGLog.i(TAG, "startActivityForResult");
        activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Without camera permission, a request is started and the callback gets null immediately,
     * which cancels this chooser; the user has to tap again after granting.
     */
    public final void openCamera(ValueCallback<Uri[]> values) {
        TGLog.i(TAG, "webview openCamera: " + values);
        if (!PermissionUtil.isCameraCapturePermissionGranted(activity)) {
            String msgEnable = ResourcesUtil.getString(R.string.enable_permission_camera);
            String msgNo = ResourcesUtil.getString(R.string.no_storage_permission);
            if (permissionListener != null) {
                permissionListener.onPermission(false);
            }
            final PermissionUtil permissionUtil = new PermissionUtil(activity);
            permissionUtil.checkCameraCapturePermission(() -> {}, msgEnable, msgNo);
            values.onReceiveValue(null);
            TGLog.i(TAG, "webview openCamera: no permission");
            return;
        }

        if (permissionListener != null) {
            permissionListener.onPermission(true);
        }
        this.fileCallback = values;
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 创建临时图片文件（适配 Android 10+ 的分区存储）
            ContentValues cv = new ContentValues();
            // The timestamp in the title keeps each capture distinct.
            cv.put(MediaStore.Images.Media.TITLE, "camera_image_" + System.currentTimeMillis());
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // 获取图片保存 Uri（适配 Android 10+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 (Q) on, an empty MediaStore entry is inserted and its Uri
                // becomes the camera's output target.
                cameraImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            } else {
                // Older versions write to a file in the external cache directory, shared through
                // the FileProvider with authority package name plus ".fileprovider".
                cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(activity.getExternalCacheDir(), "camera_image_" + System.currentTimeMillis() + ".jpg"));
            }

            // With EXTRA_OUTPUT set, the camera writes the image to cameraImageUri and usually
            // returns no data Uri, which selectH5File relies on.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            TGLog.e(TAG, "openCamera error: " + e.getMessage());
            // If building the capture intent fails, the chooser is cancelled so the WebView is not
            // left waiting.
            values.onReceiveValue(null);
        }
    }
    /**
     * Delivers exactly one value to values: the captured image, every clip item, the single data
     * Uri or null. Any exception also delivers null. It always returns null.
     */
    public String selectH5File(Intent data, ValueCallback values) {
        TGLog.d(TAG, "data = " + data + ", valueCallback = " + values);
        if (values == null) {
            return null;
        }

        try {
            // 处理文件选择结果
            String dataString = data != null ? data.getDataString() : null;
            TGLog.d(TAG, "dataString = " + dataString);

            // 检查是否是拍照结果
            if (activity != null && cameraImageUri != null && (data == null || dataString == null)) {
                // No data string with a pending cameraImageUri means the result came from
                // openCamera, so the prepared Uri is delivered.
                TGLog.d(TAG, "处理拍照结果: " + cameraImageUri);
                Uri[] results = new Uri[]{cameraImageUri};
                values.onReceiveValue(results);
                cameraImageUri = null; // 清空临时 Uri
                return null;
            }

            // Multi-select results arrive as ClipData; each item's Uri is passed on in order.
            ClipData clip = data != null ? data.getClipData() : null;
            Uri[] uris = null;
            if (clip != null) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
                values.onReceiveValue(uris);
                return null;
            }

            // 优先处理 dataString（本地相册选择的结果）
            if (dataString != null) {
                // A single pick gives one Uri; no data means the user cancelled, so the chooser
                // gets null.
                Uri uri = Uri.parse(dataString);
                Uri[] results = new Uri[]{uri};
                TGLog.d(TAG, "处理相册选择结果: " + results);
                values.onReceiveValue(results);
            } else {
                TGLog.d(TAG, "返回空结果");
                values.onReceiveValue(null); // 传入 null 以取消操作
            }
        } catch (Exception e) {
            TGLog.e(TAG, "处理文件选择结果异常: " + e.getMessage());
            e.printStackTrace();
            values.onReceiveValue(null); // 传入 null 以取消操作
        }
        return null;
    }

    // detach and destroy the webview
    public boolean removeView() {
        // Ends the billing connection first, then detaches the view from its parent before
        // stopping and destroying it. The view must not be used after this returns true.
        TGLog.d(TAG, "removeView" + webView);
        googleBillPayer.endConn();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            // JavaScript is disabled and the view is reset to a blank page before destroy, so no
            // bridge calls or page scripts run during teardown.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.addJavascriptInterface(null, "");
            webView.clearHistory();
            webView.clearView();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
            // Cleared so later calls to callH5Function or the back-press check see no WebView.
            webView = null;
            TGLog.d(TAG, "destroy");
            return true;
        }
        return false;
    }

    public void setOnPermissionListener(OnPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Told whether a picker or camera will open; nothing is reported while this is null.
     */
    public OnPermissionListener permissionListener;

    /**
     * Calls window[functionName](payload) in the page. The name becomes a JSON string literal, and
     * the payload becomes its JSON form. The callback receives "true" when the function existed,
     * and "false" when it did not, threw, or there is no view or name.
     */
    public void callH5Function(String functionName, Object payload, ValueCallback<String> callback) {
        WebView view = webView;
        if (view == null || StringUtils.isEmpty(functionName)) {
            if (callback != null) {
                callback.onReceiveValue("false");
            }
            return;
        }

        String script = "(function(){try{var fn=window["
                + JSON.toJSONString(functionName)
                + "];if(typeof fn==='function'){fn("
                + JSON.toJSONString(payload)
                + ");return true;}return false;}catch(e){return false;}})();";

        Runnable runnable = () -> view.evaluateJavascript(script, callback);
        // evaluateJavascript has to run on the UI thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            TGThreadPool.executeOnUiThread(runnable);
        }
    }

    /**
     * Set by the H5 setTitle command; while true, updateTitle after page load leaves the title
     * alone.
     */
    public boolean titleLocked = false;

    /**
     * Scans the installed packages for the app's package name. Any failure in the scan is logged
     * and counts as not installed.
     */
    public boolean checkLineInstalled() {
        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            return false;
        }
        try {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (PackageInfo p : packages) {
                    if (TextUtils.equals("jp.naver.line.android", p.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            TGLog.i(TAG, "checkLineInstalled: e = " + e);
        }

        return false;
    }

    /**
     * Substring test against the lowercased URL, so a whitelist entry with capital letters never
     * matches; an empty list means nothing is whitelisted.
     */
    public final boolean isInWhitelist(String url) {
        List<String> list = TGGlobalConfigHelper.getInstance().getWhitelist();
        if (list.isEmpty()) {
            return false;
        }

        for (int i = 0; i < list.size(); ++i) {
            String item = list.get(i);
            TGLog.i(TAG, "url = " + item);
            if (url.toLowerCase().contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code 100 marks these launches in onActivityResult; nothing starts when activity is
     * null.
     */
    public final void startViewIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);

        if (activity != null) {
            activity.startActivityForResult(intent,100);
        }
    }

    /**
     * First tries a plain ACTION_VIEW for the URL. For an "intent:" URL it then tries the parsed
     * intent, restricted to browsable targets with component and selector removed, then
     * browser_fallback_url, then the store page of the intent's package.
     */
    public final boolean handleIntentScheme(WebView view, String url) {
        TGLog.d(TAG, "intentSchme url = " + url);
        Uri uri = Uri.parse(url);
        PackageManager pm = TGApplicationBase.getApplicationContext().getPackageManager();
        // This first launch does not return; the intent: handling below still runs after it.
        Intent appIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (appIntent.resolveActivity(pm) != null) {
            activity.startActivity(appIntent);
        }

        if (url.startsWith("intent:")) {
            try {
                // Removing the component and selector and adding BROWSABLE limits the parsed
                // intent to activities that accept browsable links, not any named component.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(pm) != null) {
                    TGLog.d(TAG, "startActivity intentSchme url = " + url);
                    activity.startActivity(intent);
                    return true;
                }

                // A fallback URL is loaded in this WebView instead of opening an app.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl);
                    return true;
                }

                // The store link is built from the package named in the intent URL; when no store
                // app handles it, nothing opens.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + intent.getPackage()));
                if (marketIntent.resolveActivity(pm) != null) {
                    activity.startActivity(marketIntent);
                    return true;
                }
            } catch (URISyntaxException e) {
                Log.e("Payssion", "e:" + e.getMessage());
            }
        }
        // false lets the caller's WebView handle the URL itself, for example when parsing fails or
        // no target was found.
        return false;
    }
}
