/*
 * Shows a web page in a full-screen popup activity, with the URL, size, placement and close button
 * taken from intent extras. In device-tip mode it uses the tip layout and, after layout, applies
 * the requested height, margins, centering and corner radius. Otherwise it uses the add-device
 * layout with square corners and a tappable business area. Every exit path (close button, back
 * key, business area tap, or a click reported by the web helper) goes through reportPopupEvent,
 * which reports at most once. onDestroy detaches the helper's listeners and view.
 */
package com.tg.app.activity.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaldefen.view.RoundWebview;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.data.helper.PopupWindowEventReporter;

import com.tg.app.WebViewHelper;

public class AddDeviceHelperActivity extends Activity {

    public final static String KEY_SHOW_CLOSE      = "key_show_close_btn";
    public final static String KEY_WEB_HEIGHT      = "key_web_height";
    public final static String KEY_WEB_MARGIN      = "key_web_margin";
    public final static String KEY_POPUP_POSITION      = "key_popup_position";
    public final static String KEY_POPUP_TRANSPARENT      = "key_popup_transparent";

    public final static String POPUP_POSITION_BOTTOM_BOTTOM      = "bottom";
    public final static String POPUP_POSITION_BOTTOM_CENTER      = "center";

    public final static String KEY_FROM_DEVICE_TIP = "key_from_device_tip";

    public String fromType;
    public int webHeight = 0;
    public boolean showCloseButton = true;
    public int webMargin = 0;
    public String popupPosition = POPUP_POSITION_BOTTOM_BOTTOM;
    public boolean popupTransparent = false;
    /**
     * Set from "extra_is_popup_event"; when false, no exit reports anything.
     */
    public boolean isPopupEvent ;
    /**
     * Guards reportPopupEvent so that several exit paths firing in a row produce one report.
     */
    public boolean hasReported ;
    public String  popupTrackUrl = "";
    public String  popupRawUrl = "";

    /**
     * Filled by the helper's open-in-browser callback; when non-empty it turns the close report
     * into an open report.
     */
    public String pageOpenUrl  = "";


    public final WebViewHelper webViewHelper = new WebViewHelper();

    //web url
    public String webUrl;



    private void onBusinessLayoutClick(View v) {
        reportPopupEvent();

        finish();
    }

    public void setCloseButton(boolean shouldShow) {
        findViewById(R.id.iv_view_cancel).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private void onCancelClick(View v) {
        reportPopupEvent();
        finish();
    }

    public void initView() {
        RoundWebview webview = findViewById(R.id.webview);
        webViewHelper.setContext(this);
        webViewHelper.setWebView(webview);
        webViewHelper.setWebUrl(webUrl);
        webViewHelper.setOnPageOpenInBrowserListener(this::onPageOpenInBrowser);
        webViewHelper.setOnWebViewClickListener(this::onWebViewClicked);
        webViewHelper.initWeb(true, true, popupTransparent);

        // Height and margins are read from layout params, so they are applied in posted runnables
        // that run after the views are attached.
        if(StringUtils.equalsIgnoreCase(fromType, KEY_FROM_DEVICE_TIP)){
            webview.post(() -> {
                // 宽高设置
                applyWebHeight(webview);
            });

            // Margins and rounding apply only when a margin is given or the popup is centered.
            if(webMargin != 0 || StringUtils.equalsIgnoreCase(popupPosition,POPUP_POSITION_BOTTOM_CENTER) ){
                RelativeLayout llLayout = findViewById(R.id.ll_layout);
                llLayout.post(() -> applyLayoutMargins(llLayout));

                webview.setRadius((int) DimenUtil.px2dp(this, webMargin));
            }
        }else{
            // 不使用圆角
            webview.setRadius(0);
        }
    }

    private void onWebViewClicked() {
        // Finishing is moved onto the UI thread, whichever thread the helper calls this listener
        // from.
        runOnUiThread(() -> finishWithReport());
    }

    @Override
    public void onBackPressed() {
        reportPopupEvent();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is looked up under KEY_FROM_DEVICE_TIP and also compared with that same
        // string, so tip mode needs that key with that text as its value, in any case.
        fromType = getIntent().getStringExtra(KEY_FROM_DEVICE_TIP);
        if(StringUtils.equalsIgnoreCase(fromType, KEY_FROM_DEVICE_TIP)) {
            setContentView(R.layout.activity_device_tip_helper);
        }else {
            setContentView(R.layout.activity_device_add_helper);
        }

        // Makes the window fill the screen in both directions, whatever size the theme gives it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webUrl = getIntent().getStringExtra(WebBaseActivity.KEY_WEBURL);
        popupPosition = getIntent().getStringExtra(KEY_POPUP_POSITION);
        popupTransparent = getIntent().getBooleanExtra(KEY_POPUP_TRANSPARENT, false);

        isPopupEvent = getIntent().getBooleanExtra("extra_is_popup_event", false);
        popupTrackUrl = getIntent().getStringExtra("extra_popup_track_url");
        popupRawUrl = getIntent().getStringExtra("extra_popup_raw_url");
        if(StringUtils.isEmpty(popupPosition)){
            // A missing or empty position extra falls back to bottom, since the intent read above
            // can return null.
            popupPosition = POPUP_POSITION_BOTTOM_BOTTOM;
        }
        webHeight = getIntent().getIntExtra(KEY_WEB_HEIGHT, 0);
        webMargin = getIntent().getIntExtra(KEY_WEB_MARGIN, 0);

        showCloseButton = getIntent().getBooleanExtra(KEY_SHOW_CLOSE, true);

        // Runs before the click listeners below, which use views from the layout chosen above.
        initView();


        if(!StringUtils.equalsIgnoreCase(fromType, KEY_FROM_DEVICE_TIP)) {
            // device_business_layout is looked up only for the add-device layout.
            findViewById(R.id.device_business_layout).setOnClickListener(this::onBusinessLayoutClick);
        }
        findViewById(R.id.iv_view_cancel).setOnClickListener(this::onCancelClick);

        findViewById(R.id.iv_view_cancel).setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    }


    private void applyLayoutMargins(RelativeLayout llLayout) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) llLayout.getLayoutParams();

        // The same margin goes on all four sides.
        layoutParams.topMargin = webMargin;
        layoutParams.leftMargin = webMargin;
        layoutParams.bottomMargin = webMargin;
        layoutParams.rightMargin = webMargin;
        if(StringUtils.equalsIgnoreCase(popupPosition,POPUP_POSITION_BOTTOM_CENTER)){
            // Centered mode drops the bottom alignment so that CENTER_IN_PARENT alone places the
            // layout.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        llLayout.setLayoutParams(layoutParams);
    }

    private void onPageOpenInBrowser(String url) {
        pageOpenUrl = url;

    }


    private void applyWebHeight(RoundWebview webview) {
        // A height of 0 keeps the layout's own height; any other value is set as pixels, for
        // example 600 gives a 600px tall web view.
        if (webHeight != 0) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) webview.getLayoutParams();

            layoutParams.height = webHeight;

            webview.setLayoutParams(layoutParams);
        }
    }

    private void reportPopupEvent() {
        // The flag is set before reporting, so a later exit in the same session skips it. With a
        // browser-opened page URL it reports an open with that URL; otherwise it reports a close
        // with the raw popup URL.
        if(isPopupEvent && !hasReported){
            hasReported = true;
            if(!StringUtils.isEmpty(pageOpenUrl)){
                PopupWindowEventReporter.reportOpen(this,pageOpenUrl);
            }else {
                PopupWindowEventReporter.reportClose(this,popupRawUrl);
            }
        }
    }

    private void finishWithReport() {
        reportPopupEvent();

        // Skips finish when the activity is already closing, for example after the back key.
        if(!isFinishing()){
            finish();
        }
    }


    @Override
    public void onDestroy() {
        // The listeners are cleared before the view is removed, so no callback reaches this
        // activity during or after teardown.
        webViewHelper.setOnPageOpenInBrowserListener(null);
        webViewHelper.setOnWebViewClickListener(null);
        webViewHelper.removeView();

        super.onDestroy();
    }
}
