/*
 * Shows message items in a RecyclerView. Each row is a SentryMessageViewHolder that builds a
 * MessageDataHolder for its message and device, then shows a player, an info panel or both,
 * depending on the display type the data holder reports. Binding also asks ServiceStatusHelper for
 * banners, which decide whether the settings row shows and which service tip the bottom panel
 * carries. The download and share buttons open a service dialog when the device lacks storage.
 * Recycling a row calls onDestroy on its holder. Full-screen changes switch orientation, margins
 * and the activity's list scrolling.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.UmengEventReporter;
import com.tg.data.http.entity.DeviceBannerBean;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.R;
import com.tg.message.helper.ServiceStatusHelper;
import com.tg.message.msg.AiSentryMessageInfoView;
import com.tg.message.msg.AiSentryMessagePlayActivity;
import com.tg.message.msg.MessageAIView;
import com.tg.message.msg.MessageDataHolder;
import com.tg.message.msg.NewMessageInfoView;
import com.tg.message.msg.NewMessagePlayerView;
import com.tg.message.msg.TGServiceOpenView;
import com.tg.message.msg.TGServiceOpenViewEx;

import java.util.List;

/**
 * 消息播放适配器
 */
public class SentryMessageViewAdapter extends RecyclerView.Adapter<SentryMessageViewAdapter.SentryMessageViewHolder> {
    public static final String TAG = "NewMessageViewAdapter";
    List<MessageDataBean.ItemsBean> mDatas;
    Activity mContext;
    public DeviceItem deviceItem;
    public int pageType;
    public final View headerView;
    public boolean autoPlay;
    Intent newIntent;

    public SentryMessageViewAdapter(Activity context, List<MessageDataBean.ItemsBean> datas, DeviceItem deviceItemm, int pageType, View headerView, boolean autoPlay) {
        this.mContext = context;
        this.headerView = headerView;
        mDatas = datas;
        this.pageType = pageType;
        this.deviceItem = deviceItemm;
        this.autoPlay = autoPlay;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder, which indexes mDatas directly, is
        // never called while the list is null.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
    }

    /**
     * Only logs the extras and keeps the intent in newIntent. It does not pass the intent on to
     * any holder.
     */
    public void newIntent(Intent intent) {
        if (intent != null) {
            TGLog.i(TAG, "onNewIntent intent = " + intent.getExtras());
        }
        this.newIntent = intent;
    }
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull SentryMessageViewHolder holder, int position) {
        // Both branches pass deviceItem through, so a null adapter device reaches bind as null.
        MessageDataBean.ItemsBean itemsBean = mDatas.get(position);
        if (deviceItem != null) {
            holder.bind(itemsBean, deviceItem);
        } else {
            holder.bind(itemsBean, null);
        }
    }

    @NonNull
    @Override
    public SentryMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so that the RecyclerView's layout params apply. attachToRoot is
        // false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_play_item, parent, false);
        // Every holder gets the adapter's activity, pageType (as its display mode), shared header
        // view and autoPlay flag. These values are fixed when the holder is created.
        return new SentryMessageViewHolder(itemView, mContext, pageType, headerView, autoPlay);
    }

    @Override
    public void onViewRecycled(@NonNull SentryMessageViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the bottom panel, and the player if it is visible, when a row is recycled. Without
        // this, a reused holder could start its next bind with a player still running.
        holder.onDestroy();
    }

    /**
     * Owns one message row. bind creates a new data holder, which calls back into fillPage. Banner
     * results arrive later through bindBanners. Views and full-screen listeners are wired once in
     * initViews and then survive every rebind.
     */
    public static class SentryMessageViewHolder extends RecyclerView.ViewHolder {
        public static final String HOLDER_TAG_PREFIX = "NewMessageViewHolder#";
        public static final String ACTIVITY_TAG = HOLDER_TAG_PREFIX + "Activity";

        public Activity activity;
        public int displayMode = 0;
        public MessageDataBean.ItemsBean messageBean = null;
        public DeviceItem deviceItem;
        public MessageDataHolder dataHolder;

        public BottomFullDialog bottomDialog;
        public boolean storageEnabled = false;
        public DeviceBannerBean serviceTipBean;
        public DeviceBannerBean messageTipBean;
        public SettingItemTextViewEx settingItemView;
        public NewMessagePlayerView topView;
        public View controlsView;
        public MessageAIView aiView;
        public AiSentryMessageInfoView bottomView;

        public boolean autoPlay;

        public SentryMessageViewHolder(@NonNull View itemView, Activity activity, int displayMode, View headerView, boolean autoPlay) {
            super(itemView);
            // One header view is shared by all holders. When it is null, the full-screen listener
            // skips the visibility and margin changes.
            controlsView = headerView;
            this.autoPlay = autoPlay;

            initViews(itemView, activity, displayMode);
        }

        /**
         * If local AP connection is enabled or the device is on the LAN, the result follows the
         * device's show_cloud_video flag. The same holds for 4G devices that are not cars. Any
         * other device counts as available. For example, a 4G car with local AP off and not on the
         * LAN returns true.
         */
        private boolean isCloudVideoAvailable() {
            boolean available;
            if (CameraHub.getInstance().isEnableLocalApConnect() || DeviceItemHelper.isLanDevice(dataHolder.getDeviceItem())) {
                available = dataHolder.getDeviceItem().show_cloud_video;
            } else if (DeviceItemHelper.is4GDevice(dataHolder.getDeviceItem()) && !DeviceItemHelper.isCar(dataHolder.getDeviceItem())) {
                available = dataHolder.getDeviceItem().show_cloud_video;
            } else {
                available = true;
            }
            return available;
        }

        /**
         * These static getters let the anonymous FullScreenListener read holder fields at call
         * time, so it always sees the values from the latest bind.
         */
        public static MessageDataHolder getDataHolder(SentryMessageViewHolder holder) {
            return holder.dataHolder;
        }

        public static SettingItemTextViewEx getSettingItemView(SentryMessageViewHolder holder) {
            return holder.settingItemView;
        }

        public static boolean isStorageEnabled(SentryMessageViewHolder holder) {
            return holder.storageEnabled;
        }

        public static NewMessagePlayerView getTopView(SentryMessageViewHolder holder) {
            return holder.topView;
        }

        public static View getControlsView(SentryMessageViewHolder holder) {
            return holder.controlsView;
        }

        private void showOpenServiceDialog() {

            // If the holder or device is missing, or the device has storage, the open-service
            // dialog appears and its button leads to the sentry service page. A known device
            // without storage gets a dialog whose button only closes it.
            if (dataHolder == null || dataHolder.getDeviceItem() == null || dataHolder.getDeviceItem().haveStorage) {
                View root = LayoutInflater.from(activity).inflate(R.layout.dialog_open_service, null);
                root.findViewById(R.id.tv_open).setOnClickListener(this::onOpenServiceClick);
                showDialog(root);
            } else {
                View root = LayoutInflater.from(activity).inflate(R.layout.dialog_not_cloud_ability, null);
                root.findViewById(R.id.tv_open).setOnClickListener(this::onCloseClick);
                showDialog(root);
            }
        }

        /**
         * Runs as the banner request's callback. A null or empty list hides the settings row and
         * clears storageEnabled. Otherwise the last banner of each type wins. Banners are kept in
         * fields until the next bind, so one from an earlier call stays if a later list lacks that
         * type.
         */
        private void bindBanners(List<DeviceBannerBean> beans) {
            if (beans == null || beans.isEmpty()) {
                settingItemView.setVisibility(View.GONE);
                storageEnabled = false;
                return;
            }

            for (DeviceBannerBean deviceBannerBean : beans) {
                if (deviceBannerBean.isMessageTipType()) {
                    messageTipBean = deviceBannerBean;
                } else if (deviceBannerBean.isServiceTipType()) {
                    serviceTipBean = deviceBannerBean;
                }
            }

            if (messageTipBean != null) {

                // The row's visibility follows the device held by dataHolder, not the deviceItem
                // field set in bind and updated by updateDeviceItem.
                if (dataHolder.mDeviceItem != null && dataHolder.mDeviceItem.haveStorage) {
                    settingItemView.setVisibility(View.VISIBLE);

                    storageEnabled = true;
                } else {
                    settingItemView.setVisibility(View.GONE);
                    storageEnabled = false;
                }

                // A click on the message-tip banner opens the cloud-service choice dialog through
                // onBannerClick.
                NewMessageInfoView.showDeviceBannerState(activity, messageTipBean, settingItemView, this::onBannerClick);
            }
            if (serviceTipBean != null) {
                bottomView.setDeviceBean(serviceTipBean, deviceItem);
            }
            // The bottom panel's height is recalculated for every non-empty list, even when
            // neither tip type was found.
            bottomView.adjustHeight();
        }

        private void dismissDialog() {
            if (null != bottomDialog) {
                bottomDialog.dismiss();
            }
        }

        private void onDownloadClick(View view) {

            // Downloading needs a device. A device without storage gets the service dialog
            // instead, and a missing data-holder device gets a toast.
            if (deviceItem == null) return;
            if (!deviceItem.haveStorage) {
                showOpenServiceDialog();
                return;
            }

            if (dataHolder.getDeviceItem() == null) {
                TGToast.showToast(com.welveto.custom.R.string.message_device_no_found);
                return;
            }
            TGBusiness.getAppModule().onClickServeBtn(activity, false, dataHolder.getDeviceItem(), dataHolder.getEventMessage(), false);
        }

        private void showCloudServiceDialog() {
            View root = LayoutInflater.from(activity).inflate(R.layout.layout_open_service, null);
            root.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
            // Both options in the dialog are wired first. Without a device, their support flags
            // are left at the view's defaults.
            TGServiceOpenView serviceOpenView = (TGServiceOpenViewEx) root.findViewById(R.id.cloud_service_open);
            serviceOpenView.getCloudView().setOnClickListener(this::onCloudStorageClick);
            serviceOpenView.getSentryView().setOnClickListener(this::onAiSentryServiceClick);

            if (deviceItem != null) {
                // Each option is marked as supported only when the device lists the matching
                // service key.
                IconEntranceBean tfServiceBean = deviceItem.findService("CLOUD_SERVICE_STORAGE");
                IconEntranceBean airService = deviceItem.findService("CLOUD_SERVICE_AI_SUMMARY");
                serviceOpenView.setCloudServiceSupport(tfServiceBean != null);
                serviceOpenView.setAiSentrySupport(airService != null);
            }
            showDialog(root);
        }

        public final void onCloudStorageClick(View view) {
            // The analytics event is reported only when there is a device. The dialog is closed in
            // either case.
            TGBusiness.getAppModule().openAiCloudServicePage(activity, deviceItem, "CLOUD_SERVICE_STORAGE", "MessageDetails_DownloadShareRecording_CloudStorageButton");
            if (deviceItem != null) UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadShareRecording_CloudStorageButton", deviceItem.uuid);
            dismissDialog();
        }

        /**
         * Runs once, from the constructor. Anything wired here outlives every bind, so listeners
         * read the holder's fields when they fire rather than capturing values.
         */
        public final void initViews(View itemView, Activity activity, int displayMode) {
            this.activity = activity;
            this.displayMode = displayMode;
            settingItemView = itemView.findViewById(R.id.settings_item);
            this.topView = itemView.findViewById(R.id.top_view);
            topView.setIsAiSentry(true);
            topView.setActivity(this.activity);
            this.aiView = itemView.findViewById(R.id.ai_view);
            this.bottomView = itemView.findViewById(R.id.bottom_view);
            bottomView.setActivity(this.activity);
            bottomView.setSavedInstanceState(null);
            bottomView.setMessagePlayerView(topView);

            // When the player reports that its video is ready, the bottom panel switches to its
            // download mode.
            topView.setOnVideoReadyListener(this::onVideoReady);

            topView.setFullScreenListener(new NewMessagePlayerView.FullScreenListener() {
                @Override
                public void onFullScreenOff() {
                    if (null != controlsView) {
                        // When leaving full screen, the settings row comes back only if the last
                        // banner result enabled storage, and the player gets its 10dp side margins
                        // back.
                        getSettingItemView(SentryMessageViewHolder.this).setVisibility(isStorageEnabled(SentryMessageViewHolder.this) ? View.VISIBLE : View.GONE);
                        getControlsView(SentryMessageViewHolder.this).setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams mPlayLayoutParams = (ViewGroup.MarginLayoutParams) getTopView(SentryMessageViewHolder.this).getLayoutParams();
                        mPlayLayoutParams.setMarginStart(SizeUtils.dp2px(10));
                        mPlayLayoutParams.setMarginEnd(SizeUtils.dp2px(10));
                        getTopView(SentryMessageViewHolder.this).setLayoutParams(mPlayLayoutParams);
                    }
                    // Portrait orientation and a light status bar are restored. Scrolling on the
                    // hosting activity's list is then set to false.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    StatusBarUtil.setLightStatusBar(activity, true);
                    if (activity instanceof AiSentryMessagePlayActivity) {
                        ((AiSentryMessagePlayActivity) activity).setRecyclerViewScrollable(false);
                    }
                }

                @Override
                public void onFullScreenOn() {
                    if (null != controlsView) {
                        getSettingItemView(SentryMessageViewHolder.this).setVisibility(View.GONE);
                        getControlsView(SentryMessageViewHolder.this).setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams mPlayLayoutParams = (ViewGroup.MarginLayoutParams) getTopView(SentryMessageViewHolder.this).getLayoutParams();
                        mPlayLayoutParams.setMarginStart(0);
                        mPlayLayoutParams.setMarginEnd(0);
                        getTopView(SentryMessageViewHolder.this).setLayoutParams(mPlayLayoutParams);
                    }
                    // Landscape is requested only for devices that are not vertical. Vertical
                    // devices keep their current orientation in full screen.
                    if (!DeviceItemHelper.isVerticalDevice(getDataHolder(SentryMessageViewHolder.this).getDeviceItem())) {
                        if (activity != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }

                    if (activity instanceof AiSentryMessagePlayActivity) {
                        ((AiSentryMessagePlayActivity) activity).setRecyclerViewScrollable(true);
                    }
                }
            });
        }

        /**
         * Only replaces the activity reference. Views wired in initViews keep the activity they
         * were given there.
         */
        public void setActivity2(Activity activity) {
            this.activity = activity;
        }

        public final void onVideoReady() {
            bottomView.switchToVideoDownloadMode();
        }

        /**
         * Uses the message's device_id first, then deviceItem.id, then "0" when there is no
         * device. Text that cannot be parsed gives 0. For example, an empty device_id with
         * deviceItem.id 42 returns 42, and device_id "abc" returns 0. messageBean must be set, and
         * onDestroy clears it.
         */
        public final long getDeviceId() {
            String deviceIdStr = messageBean.getDevice_id();
            if (StringUtils.isEmpty(deviceIdStr)) {
                deviceIdStr = deviceItem == null ? "0" : String.valueOf(deviceItem.id);
            }

            try {
                return Long.parseLong(deviceIdStr);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void onNewIntent(Intent intent) {
            if (intent != null) {
                TGLog.i(ACTIVITY_TAG, "onNewIntent intent = " + intent.getExtras());
            }
            // Reinitialises the data holder created by the last bind from the intent, then
            // refreshes the page. It needs a prior bind, because dataHolder starts out null.
            dataHolder.init(intent, ()->{
                refreshPage();
            });
        }

        public void bind(MessageDataBean.ItemsBean itemsBean, DeviceItem deviceItem) {
            this.messageBean = itemsBean;
            this.deviceItem = deviceItem;
            // Banner state and the settings row are reset before the new request. Otherwise a
            // previous message's banners could show while the new ones load.
            messageTipBean = null;
            serviceTipBean = null;
            storageEnabled = false;
            settingItemView.setVisibility(View.GONE);
            // A fresh data holder is made for each bind, and fillPage runs from its init callback
            // rather than right away.
            this.dataHolder = new MessageDataHolder(activity);
            dataHolder.init(activity, displayMode, itemsBean, deviceItem, () -> {
                fillPage();
            });
            dataHolder.setOnDeviceItemChange(new MessageDataHolder.DeviceItemChangeListener() {
                @Override
                public void onDeviceItemChange(DeviceItem item) {
                    updateDeviceItem(item);
                }
            });
            // Runs after dataHolder is assigned, because a banner callback reads
            // dataHolder.mDeviceItem.
            bindEvents();
        }

        public final void refreshPage() {
            fillPage();
        }

        public void onDestroy() {
            TGLog.i(ACTIVITY_TAG, "onDestroy");
            // Clearing messageBean makes any banner reply still pending for this row fail the
            // identity check in bindEvents, so that reply is dropped.
            messageBean = null;

            if (null != bottomView) {
                bottomView.onDestroy();
            }

            // The player is destroyed only while it is visible. Pause and resume follow the same
            // rule.
            if (topView.getVisibility() == View.VISIBLE) {
                topView.destroy();
            }
        }

        public final void onCloseClick(View view) {
            bottomDialog.dismiss();
        }

        public void onResume2() {
            if (null != topView && topView.getVisibility() == View.VISIBLE) {
                topView.resume();
            }
            if (null != bottomView) {
                bottomView.onResume();
            }
            EnvironmentProxy.initStatic();
        }

        public void updateDeviceItem(DeviceItem item) {
            deviceItem = item;
        }

        public final void onOpenServiceClick(View view) {
            // For a 4G device whose cloud video is unavailable, a toast is shown and nothing is
            // opened.
            if (DeviceItemHelper.is4GDevice(getDataHolder(SentryMessageViewHolder.this).getDeviceItem())) {
                //该4G设备功能关闭
                if (!isCloudVideoAvailable()) {
                    Toast.makeText(activity, activity.getString(com.welveto.custom.R.string.device_not_support_cloud_service), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            TGBusiness.getAppModule().goToSentryServicePageNew(activity, messageBean.getUuid(), getDeviceId(), 2, "", deviceItem);
        }

        /**
         * When the player is visible it handles back. Otherwise the data holder finishes the page.
         */
        public void onBackPressed() {
            if (topView.getVisibility() == View.VISIBLE) {
                topView.onBackPressed();
            } else {
                dataHolder.finishPage(activity);
            }
        }

        public void onPause2() {
            TGLog.i(ACTIVITY_TAG, "onPause");

            if (null != bottomView) {
                bottomView.onPause();
            }

            if (topView.getVisibility() == View.VISIBLE) {
                topView.pause();
            }
        }

        private void fillPage() {
            TGLog.i(ACTIVITY_TAG, "fillPage ...");
            // Data callbacks can arrive after the screen closes, so filling stops once the
            // activity is gone or finishing.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                TGLog.i(ACTIVITY_TAG, "fillPage skip.");
                return;
            }
            int displayType = dataHolder.getDisplayType();

            Log.d(ACTIVITY_TAG, displayType + " ");

            // Types 300 and 100 show only the bottom panel. Type 400 shows only the player and
            // also feeds aiView, which stays hidden. Types 200 and 500 show the player and the
            // bottom panel. Any other type leaves visibility unchanged.
            if (displayType == 300) {
                topView.setVisibility(View.GONE);
                aiView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);


                bottomView.refresh(dataHolder);


            } else if (displayType == 100) {
                topView.setVisibility(View.GONE);
                aiView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);

                bottomView.refresh(dataHolder);
            } else if (displayType == 400) {
                topView.setVisibility(View.VISIBLE);
                aiView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);

                aiView.setMessagePlayManager(dataHolder);
                aiView.refresh();

                topView.refresh(dataHolder, autoPlay);
            } else if (displayType == 200
                    || displayType == 500) {


                topView.setVisibility(View.VISIBLE);
                aiView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);

                bottomView.refresh(dataHolder);

                topView.refresh(dataHolder, autoPlay);
            }
        }

        private void bindEvents() {
            if (messageBean != null) {
                // The requested message is captured so that a reply arriving after a rebind or
                // onDestroy, when messageBean has changed, is ignored.
                MessageDataBean.ItemsBean requestedBean = messageBean;
                ServiceStatusHelper.getDeviceBanner(messageBean.getUuid(), "message_detail", messageBean.getTag(), messageBean.getStart_time(), beans -> {
                    if (requestedBean == messageBean) {
                        bindBanners(beans);
                    }
                });
            }

            // The listeners are set again on every bind, which replaces those of the previous
            // message.
            bottomView.getDownloadView().setOnClickListener(this::onDownloadClick);
            bottomView.getShareServiceView().setOnClickListener(this::onShareClick);
            bottomView.getNavLive().setOnClickListener(this::onNavLiveClick);
        }

        private void onBannerClick(View view) {
            showCloudServiceDialog();
        }

        private void onShareClick(View view) {
            // Sharing has the same guard as downloading: it needs a device, and a device without
            // storage gets the service dialog.
            if (deviceItem == null) return;
            if (!deviceItem.haveStorage) {
                showOpenServiceDialog();
                return;
            }

            shareDevice2();
        }

        private void shareDevice2() {
            long deviceId = 0;
            String deviceUuid = "";
            // Id and uuid come from the data holder's device. Without one, the id is 0. An empty
            // uuid falls back to the message's uuid.
            DeviceItem currentItem = dataHolder.getDeviceItem();
            deviceId = currentItem == null ? 0 : currentItem.id;
            deviceUuid = currentItem == null ? "" : currentItem.uuid;
            if (StringUtils.isEmpty(deviceUuid)) {
                deviceUuid = messageBean.getUuid();
            }
            TGBusiness.getAppModule().shareDevice(activity, deviceId, deviceUuid);
        }

        private void onNavLiveClick(View view) {
            // The click does nothing until the data holder has a device.
            if (dataHolder != null && dataHolder.mDeviceItem != null) {
                TGBusiness.getAppModule().openCameraDevice(view.getContext(), 1, dataHolder.mDeviceItem);
            }
        }

        private void onAiSentryServiceClick(View view) {
            TGBusiness.getAppModule().openAiCloudServicePage(activity, deviceItem, "", "MessageDetails_DownloadShareRecording_AISentinel");
            if (deviceItem != null) UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadShareRecording_AISentinel", deviceItem.uuid);
            dismissDialog();
        }

        private void showDialog(View root) {
            // A second tap while a dialog is showing is ignored, so dialogs don't stack. The
            // dialog can be dismissed with back or by touching outside it.
            if (bottomDialog != null && bottomDialog.isShowing()) return;
            bottomDialog = new BottomFullDialog(activity, root);
            bottomDialog.setCancelable(true);
            bottomDialog.setOnTouchDismiss(false);
            bottomDialog.setCanceledOnTouchOutside(true);
            bottomDialog.show();
        }

        public final void onCancelClick(View view) {
            dismissDialog();
        }
    }

}
