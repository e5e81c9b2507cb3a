/*
 * Shows the detail page for one event message. It reads the device and event from the launching
 * intent and gives the intent to MessageDataHolder; once the holder calls back, it shows or hides
 * the player, AI view and info view according to the holder's display type. Separately it requests
 * device banners for the event, and these decide whether the settings item shows and supply
 * service data to the info view. Download, share and live clicks check the holder's device item,
 * then open a confirm dialog, a bottom service dialog or a toast, or navigate through the app
 * module. The soft-decoder flag set in onCreate is cleared in onDestroy under the same device
 * condition.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.blankj.utilcode.util.SizeUtils;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemTextViewEx;
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.appcommon.android.FixMemLeak;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.UmengEventReporter;
import com.tg.data.http.entity.DeviceBannerBean;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.media.MediaDecoderConfig;
import com.tg.message.NoScrollScrollView;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.ServiceStatusHelper;

import java.util.List;

public class NewMessagePlayActivity extends BaseActivity {
    /**
     * Static, so all instances share it; each onCreate overwrites it with the creation time in
     * milliseconds.
     */
    public static long pageStart = 0;
    public static final String TAG_PLAY = "MessagePlay#";

    private static final String TAG_ACTIVITY = TAG_PLAY + "Activity";

    private MessageAIView aiView;
    private NewMessagePlayerView playerView;
    private MessageDataHolder dataHolder;
    /**
     * Read from the "need_blur" extra in onCreate and again in onNewIntent, then passed to
     * playerView.refresh on every fill.
     */
    private boolean needBlur = false;
    /**
     * Taken from the launch intent only. It drives the soft-decoder check and the storage decision
     * for the banner, separately from the holder's device item.
     */
    private DeviceItem deviceItem;
    private BottomAlertDialog alertDialog;
    private DeviceBannerBean messageBanner;
    private DeviceBannerBean serviceBanner;
    private NewMessageInfoView infoView;
    /**
     * May be null. When null, no banner request is made and the analytics reports use an empty
     * uuid.
     */
    private MessageDataBean.ItemsBean eventItem = null;
    private NoScrollScrollView scrollView;
    private SettingItemTextViewEx settingItem;
    private View toolbarView;
    private Activity activity;
    @Override
    public void initView() {

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(com.tg.message.R.layout.activity_message_new_play);

        Intent intent = getIntent();
        deviceItem = intent.getParcelableExtra("ext_device_info");
        getWindow();
        eventItem = intent.getParcelableExtra("ext_event_message");
        // True only for an event whose tag equals "ai_summary", ignoring case; a missing event
        // counts as false.
        boolean isAiSummary = eventItem != null && StringUtils.equalsIgnoreCase(eventItem.getTag(), "ai_summary");
        // With a transparent status bar the content draws under it, which is why initViews pushes
        // the toolbar down by the status bar height.
        StatusBarUtil.setStatusBarTransparent(this);
        if (DeviceItemHelper.isShouldSoftDecoder(deviceItem)) {
            MediaDecoderConfig.getInstance().setUseSystemSoftDecoder(true);
        }
        pageStart = System.currentTimeMillis();
        dataHolder = new MessageDataHolder(this);
        needBlur = intent.getBooleanExtra("need_blur", false);
        // Views are looked up before dataHolder.init because its callback, fillPage, uses
        // playerView, aiView and infoView; serviceStatus also needs infoView.
        initViews(savedInstanceState, isAiSummary);
        dataHolder.init(getIntent(), () -> fillPage());
        serviceStatus();

        View messageInfoView = findViewById(com.tg.message.R.id.layout_message_info);
        // isPaidMessage reads dataHolder.eventMessage, so this check has to follow
        // dataHolder.init; it yields false while that field is still null.
        if (isAiSummary || isPaidMessage()) {
            messageInfoView.setBackgroundResource(R.drawable.ic_shape_message_sentry);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as in onCreate, so the global decoder flag is reset only for devices that
        // set it.
        if (DeviceItemHelper.isShouldSoftDecoder(deviceItem)) {
            MediaDecoderConfig.getInstance().setUseSystemSoftDecoder(false);
        }

        TGLog.i(TAG_ACTIVITY, "onDestroy");
        if (infoView != null) {
            infoView.onDestroy();
        }
        // The player is torn down whether or not it is shown.
        if (playerView != null) {
            playerView.destroy();
        }
        FixMemLeak.fixLeak(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            TGLog.i(TAG_ACTIVITY, "onNewIntent intent = " + intent.getExtras());
        }
        // Only the data holder picks up the new intent. The deviceItem and eventItem fields, and
        // getIntent(), still come from the intent that created the activity. needBlur is re-read.
        if (intent != null) {
            needBlur = intent.getBooleanExtra("need_blur", false);
        }
        // refreshPage just calls fillPage, so the new data is laid out with the same display-type
        // rules.
        dataHolder.init(intent, () -> refreshPage());
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG_ACTIVITY, "onResume");
        // Only display types 200, 400 and 500 make the player visible in fillPage, so only those
        // pages resume playback.
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            playerView.resume();
        }
        if (infoView != null) {
            infoView.onResume();
        }
        EnvironmentProxy.initStatic();
    }

    @Override
    public void onPause() {
        super.onPause();
        TGLog.i(TAG_ACTIVITY, "onPause");
        if (infoView != null) {
            infoView.onPause();
        }
        // Mirrors onResume: a hidden player was never resumed, so it is not paused.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.pause();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (infoView != null) {
            infoView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        // While the player is visible, back handling is left to the player; otherwise the holder
        // closes the page.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.onBackPressed();
        } else {
            dataHolder.finishPage(this);
        }
    }

    /**
     * Prefers the event message's device_id. If that is empty it uses the holder's device item id,
     * or "0" when there is no item. Unparseable text gives 0; for example, an empty id with item
     * id 42 returns 42, and "abc" returns 0. It needs dataHolder.eventMessage to be set.
     */
    public long getDeviceID() {
        String deviceId = dataHolder.eventMessage.getDevice_id();
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = dataHolder.mDeviceItem == null ? "0" : String.valueOf(dataHolder.mDeviceItem.id);
        }
        long id = 0L;
        try {
            id = Long.parseLong(deviceId);
        } catch (NumberFormatException e) {
            // ignore
        }
        return id;
    }

    /**
     * With local AP connect or a LAN device, the device's show_cloud_video flag decides. So does a
     * 4G device that is not a car. Every other device, including a 4G car, returns true.
     */
    private boolean isShowCloud() {
        if (CameraHub.getInstance().isEnableLocalApConnect() || DeviceItemHelper.isLanDevice(dataHolder.getDeviceItem())) {
            return dataHolder.getDeviceItem().show_cloud_video;
        } else if (DeviceItemHelper.is4GDevice(dataHolder.getDeviceItem()) && !DeviceItemHelper.isCar(dataHolder.getDeviceItem())) {
            return dataHolder.getDeviceItem().show_cloud_video;
        } else {
            return true;
        }
    }

    /**
     * Any event whose tag MessageAdapter does not class as free counts as paid; a missing holder
     * or message gives false.
     */
    private boolean isPaidMessage() {
        return dataHolder != null && dataHolder.eventMessage != null && (!MessageAdapter.isFreeMsg(dataHolder.eventMessage.getTag()));
    }

    /**
     * Doorbells without an SD card, and overseas cars, go to a confirm-and-download dialog instead
     * of the app module's serve flow.
     */
    private boolean shouldDirectDownload(DeviceItem deviceItem) {
        return DeviceItemHelper.isDoorBellNotSdCard(deviceItem) || (DeviceItemHelper.isCar(deviceItem) && deviceItem.isOversea());
    }

    private void initViews(Bundle savedInstanceState, boolean isAiSummary) {
        setClickBack(null);
        settingItem = findViewById(com.tg.message.R.id.settings_item);
        playerView = findViewById(com.tg.message.R.id.top_view);
        scrollView = findViewById(com.tg.message.R.id.scrollView);
        playerView.setActivity(this);
        // Entering full screen stops page scrolling, hides the toolbar and settings item, and
        // drops the player's side margins. Leaving restores them with 10dp margins and forces
        // portrait with a light status bar.
        playerView.setFullScreenListener(new NewMessagePlayerView.FullScreenListener() {
            @Override
            public void onFullScreenOn() {
                scrollView.setScrollEnabled(false);
                // toolbarView is assigned later in this method, so by the time the user toggles
                // full screen it is normally set.
                if (toolbarView != null) {
                    settingItem.setVisibility(View.GONE);
                    toolbarView.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                    marginLayoutParams.setMarginStart(0);
                    marginLayoutParams.setMarginEnd(0);
                    playerView.setLayoutParams(marginLayoutParams);
                }
            }

            @Override
            public void onFullScreenOff() {
                scrollView.setScrollEnabled(true);
                if (toolbarView != null) {
                    // Reuses the banner result: the settings item reappears only if the last
                    // banner load found storage.
                    settingItem.setVisibility(hasStorage ? View.VISIBLE : View.GONE);
                    toolbarView.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                    marginLayoutParams.setMarginStart(SizeUtils.dp2px(10));
                    marginLayoutParams.setMarginEnd(SizeUtils.dp2px(10));
                    playerView.setLayoutParams(marginLayoutParams);
                }
                scrollView.setOnTouchListener(null);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                StatusBarUtil.setLightStatusBar(NewMessagePlayActivity.this, true);
            }
        });
        aiView = findViewById(com.tg.message.R.id.ai_view);
        infoView = findViewById(com.tg.message.R.id.bottom_view);
        infoView.setActivity(this);
        infoView.setSavedInstanceState(savedInstanceState);
        infoView.setMessagePlayerView(playerView);
        String tag = getIntent().getStringExtra("ext_device_message_tag");
        if (tag != null) {
            infoView.setTag(tag);
        }
        toolbarView = findViewById(com.tg.message.R.id.toolbar);
        // Starts from the app's own dimension and is replaced by the system status_bar_height when
        // the platform defines one; the result becomes the toolbar's top margin.
        int statusHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int statusBarIdentifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarIdentifier > 0) {
            statusHeight = getResources().getDimensionPixelSize(statusBarIdentifier);
        }
        toolbarView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarView.getLayoutParams();
        layoutParams.topMargin = statusHeight;
        toolbarView.setLayoutParams(layoutParams);
        playerView.setOnVideoReadyListener(() -> onVideoReady());
    }

    private void fillPage() {
        TGLog.i(TAG_ACTIVITY, "fillPage ...");
        // The holder's callback can arrive after the page has started closing, so late results are
        // dropped.
        if (isDestroyed() || isFinishing()) {
            TGLog.i(TAG_ACTIVITY, "fillPage skip.");
            return;
        }

        // 300 and 100 show only the info view; 200 and 500 show the player and the info view; 400
        // shows the player and the AI view and hides the info view. Any other value leaves
        // visibility unchanged.
        switch (dataHolder.getDisplayType()) {
            case 300:
                playerView.setVisibility(View.GONE);
                aiView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
                infoView.refresh(dataHolder);
                break;
            case 200:
            case 500:
                playerView.setVisibility(View.VISIBLE);
                aiView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
                infoView.refresh(dataHolder);
                playerView.refresh(dataHolder, needBlur);
                break;
            case 400:
                playerView.setVisibility(View.VISIBLE);
                aiView.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.GONE);
                // The AI view must receive the holder before refresh, since refresh takes no
                // arguments.
                aiView.setMessagePlayManager(dataHolder);
                aiView.refresh();
                playerView.refresh(dataHolder, needBlur);
                break;
            case 100:
                playerView.setVisibility(View.GONE);
                aiView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
                infoView.refresh(dataHolder);
                // Only type 100 also switches to a light status bar with a fixed light-gray color.
                StatusBarUtil.setLightStatusBar(this, true);
                StatusNavUtils.setStatusBarColor(this, getResources().getColor(R.color.global_customize_fixed_color_light_gray));
                break;
        }
    }

    private void refreshPage() {
        fillPage();
    }

    /**
     * Written only by onDeviceBannersLoaded and read when leaving full screen; it stays false
     * until a banner result says the device has storage.
     */
    private boolean hasStorage = false;

    private void serviceStatus() {
        // 访问banner
        {
            // The banner request is keyed by the event's uuid, tag and start time, so no event
            // means no banner. The click listeners below are attached in every case.
            if (eventItem != null) {
                ServiceStatusHelper.getDeviceBanner(eventItem.getUuid(),
                        "message_detail",
                        eventItem.getTag(),
                        eventItem.getStart_time(), this::onDeviceBannersLoaded);
            }
        }

        // 处理按钮点击事件
        {
            // 视频/截图 下载
            infoView.getDownloadView().setOnClickListener(this::onDownloadClick);

            // 视频/截图 分享
            infoView.getShareServiceView().setOnClickListener(this::onShareClick);

            // 直播按钮
            infoView.getNavLive().setOnClickListener(this::onLiveClick);
        }
    }

    private void onDeviceBannersLoaded(List<DeviceBannerBean> deviceBannerBeans) {

        // A null or empty result hides the settings item and clears hasStorage.
        if (deviceBannerBeans != null && !deviceBannerBeans.isEmpty()) {
            // 寻找对应的 banner 并过滤数据
            {
                // The loop overwrites on each match, so the last banner of each type in the list
                // wins.
                for (DeviceBannerBean deviceBannerBean : deviceBannerBeans) {
                    if (deviceBannerBean.isMessageTipType()) {
                        // 消息提醒
                        this.messageBanner = deviceBannerBean;
                    } else if (deviceBannerBean.isServiceTipType()) {
                        // 云相关信息
                        this.serviceBanner = deviceBannerBean;
                    }
                }
            }

            // 处理消息提醒 banner 信息
            {

                if (this.messageBanner != null) {
                    // Storage is read from the intent's deviceItem, not from the holder's copy.
                    if (deviceItem != null && deviceItem.haveStorage) {
                        hasStorage = true;
                        settingItem.setVisibility(View.VISIBLE);
                    } else {
                        hasStorage = false;
                        settingItem.setVisibility(View.GONE);
                    }
                    // When the list has no message-tip banner, the settings item keeps whatever
                    // visibility it already had.
                    NewMessageInfoView.showDeviceBannerState(this, this.messageBanner, this.settingItem, this::onBannerClick);
                }
            }

            // 更新服务订阅数据
            {

                if (this.serviceBanner != null) {
                    infoView.setDeviceBean(this.serviceBanner, deviceItem);
                }
            }
            // Runs for any non-empty list, even when neither banner type matched.
            infoView.adjustHeight();
        } else {
            hasStorage = false;
            settingItem.setVisibility(View.GONE);
        }
    }


    private void onDownloadClick(View view) {
        // Both reports are sent before any check, so a click is counted even when nothing else
        // happens.
        BadgeHelper.getInstance().reportSpm("MessageDetails_DownloadRecording", eventItem == null ? "" : eventItem.getUuid());
        UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadRecording", eventItem == null ? "" : eventItem.getUuid());
        if (dataHolder == null || dataHolder.mDeviceItem == null) {
            return;
        }
        // 图片下载 提示弹框
        if (dataHolder.eventMessage.getTag().equals("snapshot")) {
            showHomeWorkPicDownloadDialog(getString(R.string.download_image_to_local));
            return;
        }

        // 无云提醒功能，跳转开通页面
        if (!DeviceItemHelper.hasCloudStorage(dataHolder.mDeviceItem, dataHolder.eventMessage.getStart_time())) {
            showOpenDialog();
            return;
        }

        if (dataHolder.getDeviceItem() == null) {
            showToast(R.string.message_device_no_found);
            return;
        }
        DeviceItem deviceItem = dataHolder.getDeviceItem();

        if (shouldDirectDownload(deviceItem)) {
            showHomeWorkPicDownloadDialog(getString(R.string.confirm_download_current));
            return;
        }

        // Reached only by a video event on a device with cloud storage at that time that does not
        // qualify for direct download.
        TGBusiness.getAppModule().onClickServeBtn(this, false, deviceItem, dataHolder.getEventMessage(), false);
    }

    private void onLiveClick(View view) {
        if (dataHolder != null && dataHolder.mDeviceItem != null) {
            DeviceItem deviceItem = dataHolder.mDeviceItem;
            // Overseas cars open the car screen; every other device opens the camera screen. A
            // missing device item does nothing.
            if (DeviceItemHelper.isCar(deviceItem) && deviceItem.isOversea()) {
                TGBusiness.getAppModule().openCarDeviceActivity(this, deviceItem, 1);
            } else {
                TGBusiness.getAppModule().openCameraDevice(this, 1, deviceItem);
            }
        }
    }

    private void onShareClick(View view) {
        BadgeHelper.getInstance().reportSpm("MessageDetails_ShareRecording", eventItem == null ? "" : eventItem.getUuid());
        UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_ShareRecording", eventItem == null ? "" : eventItem.getUuid());
        if (dataHolder == null || dataHolder.mDeviceItem == null) {
            return;
        }

        // 无云提醒功能，跳转开通页面
        if (!dataHolder.mDeviceItem.haveStorage) {
            showOpenDialog();
            return;
        }
        openShare();
    }

    private void onBannerClick(View view) {
        showExpiryDialog();
    }

    private void openShare() {
        long deviceId = 0;
        String uuid = "";

        // Without a holder device item, the id stays 0 and the uuid falls back to the event's
        // uuid; the same fallback applies when the item's uuid is empty.
        DeviceItem deviceItem = dataHolder.getDeviceItem();
        if (deviceItem != null) {
            deviceId = deviceItem.id;
            uuid = deviceItem.uuid;
        }

        if (StringUtils.isEmpty(uuid)) {
            uuid = eventItem.getUuid();
        }
        TGBusiness.getAppModule().shareDevice(this, deviceId, uuid);
    }

    private void showHomeWorkPicDownloadDialog(String message) {
        // Only one confirm dialog at a time; a second request while it is showing is ignored. The
        // snapshot and direct-download paths share it and differ only in the title.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        alertDialog = new BottomAlertDialog.Builder()
                .setTitle(message)
                .setTitleGravity(Gravity.CENTER)
                .setPositiveButton(getString(R.string.brirolin_confirm), this::onPositiveClick)
                .setNegativeButton(getString(R.string.brirolin_cancel), this::onNegativeClick)
                .build();
        alertDialog.show(this, null);
    }

    private void onPositiveClick(BottomAlertDialog dialog) {
        if (infoView != null) {
            // Confirming hands the actual download to the info view.
            infoView.onClickDownload();
        }
        alertDialog.dismiss();
    }

    private void onNegativeClick(BottomAlertDialog dialog) {
        alertDialog.dismiss();
    }

    private BottomFullDialog fullDialog;

    private void showDialog(View view) {
        // A single bottom dialog is kept; a request while it is showing is dropped. It can be
        // cancelled by back or by touching outside.
        if (fullDialog != null && fullDialog.isShowing()) {
            return;
        }
        fullDialog = new BottomFullDialog(this, view);
        fullDialog.setCancelable(true);
        fullDialog.setOnTouchDismiss(false);
        fullDialog.setCanceledOnTouchOutside(true);
        fullDialog.show();
    }

    private void dismissDialog() {
        if (fullDialog != null) {
            fullDialog.dismiss();
        }
    }

    private void showOpenDialog() {
        // A device with neither storage nor the cloud sentry flag gets the not-cloud-ability
        // sheet, whose button only closes it. A 4G device that should not show cloud gets a toast
        // instead. All others get the open-service sheet, whose button leads to the sentry page.
        if (dataHolder != null && dataHolder.getDeviceItem() != null && !dataHolder.getDeviceItem().haveStorage && !dataHolder.getDeviceItem().isHasCloudSentryServerFlag()) {
            View view = LayoutInflater.from(this).inflate(com.tg.message.R.layout.dialog_not_cloud_ability, null);
            view.findViewById(com.tg.message.R.id.tv_open).setOnClickListener(this::onCancelOpenClick);
            showDialog(view);
            return;
        }

        if (DeviceItemHelper.is4GDevice(dataHolder.getDeviceItem()) && !isShowCloud()) {
            Toast.makeText(this, getString(R.string.device_not_support_cloud_service), Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(this).inflate(com.tg.message.R.layout.dialog_open_service, null);
        view.findViewById(com.tg.message.R.id.tv_open).setOnClickListener(this::onOpenSentryClick);
        showDialog(view);
    }

    private void showExpiryDialog() {
        // Opened from a banner click. The uuid for the reports is empty when there is no device
        // item.
        DeviceItem deviceItem = dataHolder == null ? null : dataHolder.getDeviceItem();
        String uuid = deviceItem == null ? "" : deviceItem.uuid;
        BadgeHelper.getInstance().reportSpm("MessageDetails_ExpiryReminder", uuid);
        UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_ExpiryReminder", uuid);

        View view = LayoutInflater.from(this).inflate(com.tg.message.R.layout.layout_open_service, null);
        view.findViewById(com.tg.message.R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        TGServiceOpenView tgServiceOpenView = (TGServiceOpenViewEx) view.findViewById(com.tg.message.R.id.cloud_service_open);
        tgServiceOpenView.getCloudView().setOnClickListener(v -> onCloudServiceClick(deviceItem, v));
        tgServiceOpenView.getSentryView().setOnClickListener(v -> onAiSentryClick(deviceItem, v));
        // 设置不同的开通图标
        if (deviceItem != null) {
            IconEntranceBean cloudItem = deviceItem.findService("CLOUD_SERVICE_STORAGE");
            IconEntranceBean aiItem = deviceItem.findService("CLOUD_SERVICE_AI_SUMMARY");
            tgServiceOpenView.setCloudServiceSupport(cloudItem != null);
            tgServiceOpenView.setAiSentrySupport(aiItem != null);
        }
        showDialog(view);
    }

    private void onCloudServiceClick(DeviceItem deviceItem, View view) {
        // Opens the service page for cloud storage, reports the click, and closes the sheet.
        TGBusiness.getAppModule().openAiCloudServicePage(this, deviceItem, "CLOUD_SERVICE_STORAGE", "MessageDetails_DownloadShareRecording_CloudStorageButton");
        UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadShareRecording_CloudStorageButton", deviceItem == null ? "" : deviceItem.uuid);
        dismissDialog();
    }

    private void onAiSentryClick(DeviceItem deviceItem, View view) {
        // Same as the cloud button, but with an empty service key and the sentry report name.
        TGBusiness.getAppModule().openAiCloudServicePage(this, deviceItem, "", "MessageDetails_DownloadShareRecording_AISentinel");
        UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadShareRecording_AISentinel", deviceItem == null ? "" : deviceItem.uuid);
        dismissDialog();
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void onOpenSentryClick(View view) {
        // getDeviceID supplies the numeric id, with the fallbacks described there; this sheet is
        // not dismissed here.
        TGBusiness.getAppModule().goToSentryServicePageNew(this, dataHolder.eventMessage.getUuid(), getDeviceID(), 2, "", dataHolder.getDeviceItem());
    }

    private void onCancelOpenClick(View view) {
        // The button on the not-cloud-ability sheet only closes it.
        fullDialog.dismiss();
    }

    /**
     * Registered as the player's video-ready listener in initViews, so the info view switches to
     * video download only once playback is ready.
     */
    private void onVideoReady() {
        infoView.switchToVideoDownloadMode();
    }
}
