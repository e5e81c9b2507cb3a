/*
 * Builds and drives the drawer's account header: it picks one of four header layouts from two
 * style integer resources, inflates it into the given header view, wires its rows to navigation,
 * logout and SDK-exit actions, and sizes and shows a native ad. Logout runs through performLogout,
 * an optional third-party sign-out, logoutInternal, a server logout call and clearSession, which
 * blanks the stored token and opens the launcher. The host must call attach before setDeviceCount
 * or the ad methods, which use views that attach looks up. The showAd and tokenCleared flags stop
 * ad rendering and session clearing from repeating.
 */
package com.tg.app.activity.device.list;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback;
import com.ixdevex.icam.feat.advert.TGNativeAdBean;
import com.ixdevex.icam.feat.advert.TGNativeAdDislikeListener;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.ixdevex.icam.feat.advert_topon.TopOnThirdSDKInit;
import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.access.token.Authentication;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.flutter.engine.FeatureFlutterEngineManager;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.log.collection.AppLogManager;
import com.brirolin.module.login.OverseaLoginManager;
import com.brirolin.module.socket.SocketIoManager;
import com.tg.app.MultiVersionHelper;
import com.tg.app.R;
import com.tg.app.TGSdk;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.account.AboutActivity;
import com.tg.app.activity.account.AccountSettingsActivity;
import com.tg.app.activity.account.ToolBoxActivity;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.util.AppUtils;
import com.tg.app.util.PreconnectionDebugSettings;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.helper.ManualLogoutHelper;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.EmptyBean;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.icam.core.feat.advert.AdvertManager;
import com.tg.loginex.helper.LoginHelper;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.NativeAdHelper;
import com.tg.network.socket.http.TGHttp;
import com.tg.push.PushManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 个人中心（Mine）视图容器
 * 负责 Drawer 中 nav_header_main 布局的 UI 逻辑
 */
public class MineViewContainer {
    public static final String TAG = "MineViewContainer";
    public Activity activity;
    public TextView tvDeviceCount;
    public TGNativeView mMEListNativeAdvert;
    public View mMEListSelfRenderView;
    /**
     * Optional host hooks; every use checks for null, so with no callback the click and loading
     * notifications are skipped.
     */
    public Callback callback;
    /**
     * Set once clearSession has blanked the session and opened the launcher; after that,
     * clearSession calls only hide the loading view.
     */
    public boolean tokenCleared = false;
    /**
     * True after showNativeAd has rendered the ad; loadMeListNativeAd resets it so that the next
     * showNativeAd renders again.
     */
    public boolean showAd = false;

    /**
     * Host hooks: onClickButton follows each header row click and the developer row click,
     * onLogoutStart and showLoadingView open a logout, and hideLoadingView ends it in
     * clearSession.
     */
    public interface Callback {
        void onClickButton();
        void showLoadingView(String msg);
        void hideLoadingView();
        void onLogoutStart();
    }

    public MineViewContainer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the layout chosen by getLayoutResId into headerView and wires it. With attachToRoot
     * true, inflate returns headerView itself, so the lookups below search the whole header. If
     * both the Activity inflater and the application inflater throw, it returns early and
     * tvDeviceCount and the ad view fields stay unset. A navViewWidth of 0 is replaced by a width
     * derived from the screen before the ad load.
     */
    public void attach(ViewGroup headerView, int navViewWidth) {
        View view = null;
        try {
            // First try with Activity context
            view = activity.getLayoutInflater().inflate(getLayoutResId(), headerView, true);
        } catch (Exception e) {
            TGLog.e(TAG, "Failed to inflate layout, trying fallback: " + e.getMessage(), e);
            // Retries with an inflater from the application context when the Activity inflater
            // throws.
            try {
                // Fallback: try with ApplicationContext
                LayoutInflater appInflater = LayoutInflater.from(activity.getApplicationContext());
                view = appInflater.inflate(getLayoutResId(), headerView, true);
            } catch (Exception e2) {
                TGLog.e(TAG, "Fallback inflate also failed: " + e2.getMessage(), e2);
                // Still return to prevent crash, but log the error
                return;
            }
        }
        
        if (view == null) {
            TGLog.e(TAG, "rootView is null after inflate, cannot continue");
            return;
        }
        
        // Shows the username saved under pre_username; performLogout blanks this value after a
        // third-party sign-out.
        TextView tvPhone = view.findViewById(R.id.text_phone);
        if (tvPhone != null) {
            tvPhone.setText(PreferenceUtil.getString(activity, "pre_username"));
        }
        
        RelativeLayout accountRl = view.findViewById(R.id.rl_nav_header_account);
        RelativeLayout toolRl = view.findViewById(R.id.rl_nav_header_tool);
        RelativeLayout helpRl = view.findViewById(R.id.rl_nav_header_help);
        RelativeLayout aboutRl = view.findViewById(R.id.rl_nav_header_about);
        RelativeLayout exitRl = view.findViewById(R.id.rl_nav_header_logout);
        RelativeLayout exitSdkRl = view.findViewById(R.id.rl_nav_header_exit_sdk);

        tvDeviceCount = view.findViewById(R.id.device_count);

        mMEListNativeAdvert = view.findViewById(R.id.native_ad_view);
        mMEListSelfRenderView = view.findViewById(R.id.self_render_view);

        View.OnClickListener navClickListener = v -> handleNavClick(v);
        // All rows share one listener, and onNavViewClick tells them apart by view id.
        accountRl.setOnClickListener(navClickListener);
        toolRl.setOnClickListener(navClickListener);
        helpRl.setOnClickListener(navClickListener);
        aboutRl.setOnClickListener(navClickListener);
        exitRl.setOnClickListener(navClickListener);
        
        // The SDK-exit row only gets a listener when the app runs as an initialized SDK; otherwise
        // it is removed from the layout.
        if (TGSdk.getInstance().isInitSdk()) {
            exitSdkRl.setOnClickListener(navClickListener);
        } else {
            exitSdkRl.setVisibility(View.GONE);
        }

        // Developer Service entry is kept hidden in every case
        RelativeLayout developerRl = view.findViewById(R.id.rl_nav_header_developer);
        if (developerRl != null) {
            developerRl.setVisibility(View.GONE);
            if (!LanguageUtils.isSimChinese(activity)) {
                if (GoogleUtils.isGoogleChannel()) {
                    developerRl.setVisibility(View.GONE);
                } else {
                    developerRl.setVisibility(View.GONE);
                }
            }
            developerRl.setOnClickListener(v -> onDeveloperServiceClick(v));
        }
        
        updateHibirdLogoVisibility(view);

        // Example with a 1080 px wide screen at density 3: (1080 - 300) * 9 / 16 = 438 after
        // integer division, plus 109 dp = 327 px, gives 765 px.
        if (navViewWidth == 0) {
            navViewWidth = (ScreenUtils.getScreenWidth() - DimenUtil.dp2px(TGApplicationBase.getApplication(), 100)) * 9 / 16;
            navViewWidth = navViewWidth + DimenUtil.dp2px(TGApplicationBase.getApplication(), 100 + 9);
        }
        loadMeListNativeAd(navViewWidth, null);
    }

    public boolean isShowAd() {
        return showAd;
    }

    /**
     * Clears showAd so that the next showNativeAd renders again. When the ad helper allows the
     * me-page ad, this starts loading it at the given width. Otherwise the ad view is hidden, and
     * the no-ad text, if the self-render layout has it, reports a click event instead. The ad view
     * fields must already be set by attach.
     */
    public void loadMeListNativeAd(int navViewWidth, TGAdvertEventCallback callback) {
        showAd = false;
        if (AdHelper.getInstance().showMePageNativeAd()) {
            AdHelper.getInstance().loadMePageNativeAd(activity, callback, navViewWidth,false);
        } else {
            mMEListNativeAdvert.setVisibility(View.GONE);
            final NoAdTextView noAdText = mMEListSelfRenderView.findViewById(R.id.noAdText);
            if (noAdText != null) {
                noAdText.setOnNoAdClickListener(() -> BadgeHelper.getInstance().reportSpm("My_Ad_Free"));
            }
        }
    }

    /**
     * Routes a header row click by its id. The logout row only opens a confirmation dialog, and
     * the logout itself runs from the confirm button through onLogoutClick. onClickButton fires
     * after every branch, including ids that match none, and before the dialog is answered.
     */
    public void onNavViewClick(View v) {
        int viewId = v.getId();
        
        if (viewId == R.id.rl_nav_header_account) {
            Intent ti = new Intent(activity, AccountSettingsActivity.class);
            activity.startActivity(ti);
        } else if (viewId == R.id.rl_nav_header_tool) {
            Intent ti = new Intent(activity, ToolBoxActivity.class);
            activity.startActivity(ti);
        } else if (viewId == R.id.rl_nav_header_help) {
            Intent intent = new Intent();
            intent.putExtra("key_weburl", "#/pages/help/index");
            intent.putExtra("ext_cloud_service_type", 0);
            intent.setClass(activity, CloudServiceActivity.class);
            activity.startActivity(intent);
            // Uploads logs silently under the side-menu feedback tag when help opens.
            AppLogManager.getInstance().uploadSilence("side-menu-feedback");
        } else if (viewId == R.id.rl_nav_header_about) {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
        } else if (viewId == R.id.rl_nav_header_logout) {
            new TGAlertDialog(activity)
                    .builder()
                    .setTitle(activity.getString(com.welveto.custom.R.string.notice))
                    .setMessage(com.welveto.custom.R.string.text_sure_logout)
                    .setPositiveButton(activity.getString(com.welveto.custom.R.string.brirolin_confirm), this::onLogoutClick)
                    .setNegativeButton(activity.getString(com.welveto.custom.R.string.brirolin_cancel), v1 -> { })
                    .show();
        } else if (viewId == R.id.rl_nav_header_exit_sdk) {
            // Notifies the SDK host and closes this activity to leave the device list.
            TGSdk.getInstance().notifyMessage(4, "devicelist");
            activity.finish();
        }
        
        if (callback != null) {
            callback.onClickButton();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    public void setDeviceCount(int count) {
        // The number is put in front of the localized suffix, so a count of 3 gives "3" followed
        // by the suffix text.
        tvDeviceCount.setText(count + activity.getResources().getString(com.welveto.custom.R.string.personal_devices_count));
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    /**
     * Renders the loaded me-page ad only when the interval check for the placement key passes and
     * the ad has not been rendered since the last load. A width of zero or less falls back to the
     * screen width minus 100 dp. The image width is the ad width less 20 dp, and the image height
     * is 9/16 of that: with 780 px at density 3 the image is 720 px wide and 405 px high. A null
     * ad bean is still passed to the helper, only without a dislike listener.
     */
    public void showNativeAd(int navViewWidth) {
        if (NativeAdHelper.showAdItemFromInterval(activity, "YOUR_ME_PAGE_PLACEMENT_ID")) {
            if (!showAd) {
                showAd = true;
                int adWidth = navViewWidth <= 0 ? (ScreenUtils.getScreenWidth() - DimenUtil.dp2px(TGApplicationBase.getApplication(), 100)) : navViewWidth;
                applyNativeAdSize(adWidth);
                int imageWidth = adWidth - DimenUtil.dp2px(TGApplicationBase.getApplication(), 20);
                int mDrawViewHeight = imageWidth * 9 / 16;
                TGNativeAdBean bean = AdHelper.getInstance().getMePageNativeAd();
                if (bean != null) {
                    bean.setAdDislikeListener(new TGNativeAdDislikeListener("me_page") {
                        @Override
                        public void onAdCloseButtonClick(@NonNull String placementId, AdInfo adInfo) {
                            TGLog.i("TGAdvertLog_NativeAdHelper", "native ad start to render ad-uuid " + placementId);
                            // Records the close time under the same key the interval check uses,
                            // then hides both ad views.
                            NativeAdHelper.saveRemoveItemTime(activity, "YOUR_ME_PAGE_PLACEMENT_ID");
                            mMEListNativeAdvert.setVisibility(View.GONE);
                            mMEListSelfRenderView.setVisibility(View.GONE);
                        }
                    });
                }
                AdHelper.getInstance().showMePageNativeAdvert(activity, bean, mMEListNativeAdvert, mMEListSelfRenderView, imageWidth, mDrawViewHeight);
            }
        }
    }

    public final void onLogoutClick(View view) {
        performLogout();
    }

    public final void handleNavClick(View v) {
        onNavViewClick(v);
    }

    /**
     * Opens the developer service URL from global config under the localized title; an empty or
     * null URL only shows a toast. onClickButton fires in both cases.
     */
    public final void onDeveloperServiceClick(View v) {
        String url = TGGlobalConfigHelper.getInstance().getDeveloperServiceUrl();
        if (!TextUtils.isEmpty(url)) {
            UriUtil.openServePlayImpl(activity, new Intent(), url, v.getContext().getString(com.welveto.custom.R.string.brirolin_developer_service), 0);
        } else {
            TGToast.showToast("URL为空");
        }
        if (callback != null) {
            callback.onClickButton();
        }
    }

    /**
     * Both the finish path and the error path of the server logout call this, so the tokenCleared
     * guard lets the reset and the launcher jump run once, while hideLoadingView runs on every
     * call. The ad config goes back to its default JSON and all cached ads are dropped before the
     * session is blanked.
     */
    public final void clearSession() {
        if (!tokenCleared) {
            AdGlobalConfig.getInstance().setRequireAd(false);
            AdGlobalConfig.getInstance().initAdConfigFromDefaultJson(activity);
            AdvertManager.INSTANCE.clearAllAdvert();
            AdHelper.getInstance().clearAdBean();
            // The token is blanked in the HTTP layer, the global store and the stored login (as
            // LogoutDialogHelper.performLogout ends it) before the launcher is opened, so the
            // launcher goes on to the login screen.
            HttpConfigurations.getInstance().setUserToken("");
            TGApplicationBase.getInstance().putGlobalObject("TGApp_token", "");
            PreferenceUtil.setInt(activity, "pre_user_id", 0);
            PreferenceUtil.setBoolean(activity, "pre_auto_login", false);
            PreferenceUtil.setBoolean(activity, "pre_auto_login_type", false);
            PreferenceUtil.setString(activity, "pre_token", "");
            Authentication.INSTANCE.clear();
            
            MultiVersionHelper.gotoLauncher(activity);
            tokenCleared = true;
        }
        if (callback != null) {
            callback.hideLoadingView();
        }
    }

    /**
     * Adds a debug panel for the preconnection count. It does this only when AppUtils.is5gcamApp
     * is true and the header has a RelativeLayout with the id first_area; otherwise nothing
     * changes. The panel is placed below the developer row.
     */
    public final void addPreconnectDebugPanel(View rootView) {
        if (!AppUtils.is5gcamApp(activity)) {
            return;
        }
        View first = rootView.findViewById(R.id.first_area);
        if (!(first instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout rl = (RelativeLayout) first;
        LinearLayout panel = new LinearLayout(activity);
        // The generated id lets the SDK-exit row point a BELOW rule at the panel.
        panel.setId(View.generateViewId());
        panel.setOrientation(LinearLayout.VERTICAL);
        int p = DimenUtil.dp2px(activity, 16);
        panel.setPadding(p, p, p, p);

        TextView title = new TextView(activity);
        title.setText("预连接数量（调试）");
        title.setTextSize(14);
        panel.addView(title);

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine(true);
        editText.setHint("0–7，0 为关闭");
        editText.setText(String.valueOf(PreconnectionDebugSettings.getCount(activity)));
        row.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button confirm = new Button(activity);
        confirm.setText("确定");
        row.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.addView(row);

        TextView hint = new TextView(activity);
        hint.setText("保存后重启 App，按在线设备顺序生效");
        hint.setTextSize(12);
        panel.addView(hint);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.rl_nav_header_developer);
        rl.addView(panel, lp);

        // Keep exit SDK below debug panel when both exist
        View exitSdk = rootView.findViewById(R.id.rl_nav_header_exit_sdk);
        // RelativeLayout rules resolve only among siblings, so the exit row is moved below the
        // panel only when it is a direct child of the same layout.
        if (exitSdk != null && exitSdk.getParent() == rl) {
            RelativeLayout.LayoutParams exitLp = (RelativeLayout.LayoutParams) exitSdk.getLayoutParams();
            exitLp.addRule(RelativeLayout.BELOW, panel.getId());
            exitSdk.setLayoutParams(exitLp);
        }

        confirm.setOnClickListener(v -> saveDebugPreconnectCount(editText, v));
    }

    /**
     * Accepts only whole numbers from 0 to 7: "8", "-1", "" or "2.5" put an error on the field and
     * save nothing. The launch intent is checked before saving, so no value is stored when the app
     * cannot be restarted. After a successful save the app relaunches so that the new count
     * applies from startup.
     */
    public final void saveDebugPreconnectCount(EditText editText, View anchor) {
        String raw = editText.getText().toString().trim();
        int count;
        try {
            count = Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            editText.setError("请输入 0–7 的整数");
            return;
        }
        if (count < 0 || count > 7) {
            editText.setError("请输入 0–7 的整数");
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            TGToast.showToast("无法重启 App");
            return;
        }
        if (!PreconnectionDebugSettings.saveCount(activity, count)) {
            TGToast.showToast("保存失败，请重试");
            return;
        }
        TGLog.i(TAG, "[list-preconnect] debug limit saved=" + count + ", restarting app");
        // Relaunches the app and kills the current process.
        com.blankj.utilcode.util.AppUtils.relaunchApp(true);
    }

    /**
     * Shows the logo only when AppHelper.isHibirds() is true; a layout without the logo view is
     * left as it is.
     */
    public final void updateHibirdLogoVisibility(View rootView) {
        final boolean isHibird = AppHelper.isHibirds();
        View hibirdLogo = rootView.findViewById(R.id.hibirdLogo);
        if (hibirdLogo == null) {
            return;
        }
        hibirdLogo.setVisibility(isHibird ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the ad container. The width is viewWidth, and the height is 9/16 of the image width
     * (viewWidth less 20 dp) plus 109 dp: 780 px at density 3 gives 720 * 9 / 16 = 405, plus 327,
     * for 732 px. Side margins come from the ad SDK's value in dp and are set only for the four
     * layout param types checked below; any other type keeps its margins.
     */
    public final void applyNativeAdSize(int viewWidth) {
        ViewGroup.LayoutParams flParam = mMEListNativeAdvert.getLayoutParams();
        ViewParent viewParent = mMEListNativeAdvert.getParent();
        int margin = DimenUtil.dp2px(activity, TopOnThirdSDKInit.INSTANCE.getMineViewMargin(mMEListNativeAdvert));
        flParam.width = viewWidth;
        int imageWidth = viewWidth - DimenUtil.dp2px(TGApplicationBase.getApplication(), 20);
        flParam.height = imageWidth * 9 / 16 + DimenUtil.dp2px(TGApplicationBase.getApplication(), 100 + 9);
        TGLog.i("TGAdvertLog_NativeAdHelper", "width = " + viewWidth + ", height = "+flParam.height + "， param = "+flParam + ", viewParent = "+viewParent);
        if (flParam instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) flParam).leftMargin = margin;
            ((LinearLayout.LayoutParams) flParam).rightMargin = margin;
        } else if (flParam instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) flParam).leftMargin = margin;
            ((FrameLayout.LayoutParams) flParam).rightMargin = margin;
        } else if (flParam instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) flParam).leftMargin = margin;
            ((RelativeLayout.LayoutParams) flParam).rightMargin = margin;
        } else if (flParam instanceof RecyclerView.LayoutParams) {
            ((RecyclerView.LayoutParams) flParam).leftMargin = margin;
            ((RecyclerView.LayoutParams) flParam).rightMargin = margin;
        }
        // Setting the params again makes the parent lay the view out with the new size.
        mMEListNativeAdvert.setLayoutParams(flParam);
    }

    /**
     * Maps the two style integers to a header layout. Drawer style 0 gives standard or fill for
     * me-page style 0 or 1, and drawer style 1 gives clean or button. Any other pair, such as 0
     * and 2 or 2 and 0, falls back to the clean layout.
     */
    public final int getLayoutResId() {
        int homeDrawerStyle = activity.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_home_page_style);
        int mePageStyle = activity.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_mine_page_style);
        
        if (homeDrawerStyle == 0) {
            if (mePageStyle == 0) return R.layout.nav_header_main_standard;
            if (mePageStyle == 1) return R.layout.nav_header_main_fill;
        } else if (homeDrawerStyle == 1) {
            if (mePageStyle == 0) return R.layout.nav_header_main_clean;
            if (mePageStyle == 1) return R.layout.nav_header_main_button;
        }
        return R.layout.nav_header_main_clean;
    }

    /**
     * Starts a logout: it marks the logout as manual, tells the host, clears the chat session and
     * the stored device types, and shows the loading view. For the three third-party login
     * channels it first signs out of that provider and, in the completion runnable, blanks the
     * saved username before logoutInternal. Any other channel, an empty one included, goes
     * straight to logoutInternal and keeps the saved username.
     */
    public final void performLogout() {
        ManualLogoutHelper.markManualLogoutStarted("MineViewContainer.logout");
        if (callback != null) {
            callback.onLogoutStart();
        }
        FeatureFlutterEngineManager.clearChatLocalSessionAndCache();
        if (callback != null) {
            callback.showLoadingView(activity.getString(com.welveto.custom.R.string.logging_out));
        }
        DeviceTypeStorage.clearAllDevice(activity);
        String lastChannel = LoginHelper.getLastLoginChannel();
        TGLog.i(TAG, "logout: lastChannel = " + lastChannel);
        if ("LOGIN_CHANNEL_FACEBOOK".equals(lastChannel)) {
            OverseaLoginManager.logoutFacebook(activity, new Runnable() {
                @Override
                public void run() {
                    PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", "");
                    logoutInternal();
                }
            });
        } else if ("LOGIN_CHANNEL_GOOGLE".equals(lastChannel)) {
            OverseaLoginManager.logoutGoogle(activity, new Runnable() {
                @Override
                public void run() {
                    PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", "");
                    logoutInternal();
                }
            });
        } else if ("LOGIN_CHANNEL_LINE".equals(lastChannel)) {
            OverseaLoginManager.logoutLine(activity, new Runnable() {
                @Override
                public void run() {
                    PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", "");
                    logoutInternal();
                }
            });
        } else {
            logoutInternal();
        }
    }

    /**
     * Tears down the socket connection and all device and camera holders, and clears the saved
     * login channel and the global token. It then calls the server logout with the push channel
     * and device id, where the push id falls back to "0" when no push service is available. The
     * request runs on an io thread and reports on the main thread, so clearSession opens the
     * launcher from the UI thread.
     */
    public final void logoutInternal() {
        TGLog.i(TAG, "logoutInternal: ");
        SocketIoManager.destroyConnection(activity);
        LoginHelper.saveLastLoginChannel("");
        DeviceFacadeHub.getInstance().removeAll();
        CameraHub.getInstance().removeAll();
        
        final HashMap<String, String> map = new HashMap<>();
        map.put("push_channel", "aliyun");
        String pushId = PushManager.managerService() != null ? PushManager.managerService().getDeviceId() : "0";
        map.put("push_id", pushId);
        TGApplicationBase.getInstance().putGlobalObject("TGApp_token", "");
        
        TGHttp.getInstance().logout(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    // onFinish and onOtherError both call clearSession, while onSuccess only logs,
                    // so local cleanup rests on these two callbacks rather than on a successful
                    // response.
                    @Override
                    public void onFinish() {
                        clearSession();
                    }

                    @Override
                    public void onOtherError(String errorMsg) {
                        clearSession();
                    }

                    @Override
                    public void onSuccess(EmptyBean emptyBean) {
                        TGLog.i(TAG, "API call onSuccess");
                    }
                });
    }
}
