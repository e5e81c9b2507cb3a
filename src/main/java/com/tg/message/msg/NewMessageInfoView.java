/*
 * A message detail panel that inflates its layout and binds its child views in every constructor,
 * then fills them from a MessageDataHolder each time refresh is called. refresh sets the event
 * title, date and time, the download and share rows, the live-view row, and, for display type 300,
 * an embedded map whose lifecycle the host forwards through onPause, onResume, onSaveInstanceState
 * and onDestroy. The host is expected to call setActivity, setMessagePlayerView and
 * setSavedInstanceState before refresh, because dialogs, downloads and the map read those fields.
 * Feedback and correction requests go through TGHttp on an IO thread, and their results are
 * observed on the main thread.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.welveto.custom.R;
import com.google.gson.Gson;
import com.zaldefen.view.SettingItemTextViewEx;
import com.ixdevex.icam.core.widget.dialog.AppDialog;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.UmengEventReporter;
import com.tg.data.http.entity.DeviceBannerBean;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.ShouldAiFeedbackBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Subclasses can change behaviour through getLayoutResID, initOtherView, initOtherViewData and
 * adjustHeight. getLayoutResID and initOtherView run inside the superclass constructor, so an
 * override runs before the subclass's own field initializers have run.
 */
public class NewMessageInfoView extends FrameLayout {

    public static final int DEFAULT_MARGIN_DP = 12;
    /**
     * Tag value for picture-only messages. refresh compares the message tag with it: a match turns
     * the download row into a plain picture download and hides the share and live-view rows.
     */
    public static final String TAG_HOMEWORK = "snapshot";
    public static final String TAG = "NewMessageInfoView";
    public TextView eventTypeTv;
    public TextView dateTv;
    public TextView timeTv;
    public TextView deviceNameTv;
    public View fullVideoLine;
    public ImageView downloadStatusIcon;
    public ImageView downloadArrowIcon;
    protected View msgDescContainer;
    public SettingItemTextViewEx shareServiceItem;
    public SettingItemTextViewEx cloudServiceItem;
    protected View deviceTypeLayout;
    public ImageView backBtn;
    /**
     * Set only by refresh. Most click handlers and request methods dereference it without a null
     * check, so they assume refresh has already been called with a non-null holder.
     */
    protected MessageDataHolder messageDataHolder;
    /**
     * Supplied by setActivity. The feedback dialogs and the similarity dialog are built on it, and
     * showErrorFeedbackDialog does nothing while it is null.
     */
    public Activity activity;

    protected TextView alertSettingTv;
    /**
     * Stops a second video download from starting. It is set to true just before saveVideo and
     * cleared in onDownloadFinish or onFailed.
     */
    public boolean isDownloadingVideo = false;
    public AISimilarityDialogFragment similarityDialog;
    public TGAlertDialog feedbackDialog;
    public EditText uuidEdit;
    public Button nextButton;
    /**
     * Once true, a later download tap only shows a toast. It is never reset in this class, so a
     * new message shown in the same view keeps the flag.
     */
    public boolean downloadSucceeded = false;
    public SettingItemTextViewEx downloadItem;
    public SettingItemTextViewEx navLiveItem;

    public FrameLayout mapContainer;
    /**
     * Created by refresh only for display type 300. Each such refresh destroys and replaces it,
     * and the lifecycle methods below forward to it while it is non-null.
     */
    public IMapView mapView;
    public View topContainer;
    /**
     * Height in pixels, applied as the top margin of topContainer so the top bar sits below the
     * status bar.
     */
    public int statusBarHeight;
    public AppDialog progressDialog;
    /**
     * Computed in refresh with inAMinute. It picks the label of the full-video row and is passed
     * to onClickServeBtn to choose between live view and playback.
     */
    public boolean isLive = false;
    public NewMessagePlayerView playerView;
    /**
     * Passed to mapView.init, so it has to be set before the refresh that creates the map.
     */
    public Bundle savedInstanceState;
    /**
     * Each constructor runs initViews right after super, so all view fields are bound by the time
     * construction ends.
     */
    public NewMessageInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public NewMessageInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewMessageInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Returns true when eventTime minus sdkTime is at most 60. refresh passes the current time in
     * seconds and the event's start timestamp. For example, now 1000 and start 950 gives 50, which
     * is true; start 900 gives 100, which is false. A start later than now gives a negative
     * difference, which also counts as true.
     */
    public static boolean inAMinute(long eventTime ,long sdkTime){
        return eventTime - sdkTime <=60;
    }

    /**
     * Returns early, leaving the views unchanged, when the holder, its device item or its event
     * message is null. Otherwise it rebuilds every row's state from scratch, so the same view can
     * be refreshed with another message.
     */
    public void refresh(MessageDataHolder holder) {
        this.messageDataHolder = holder;
        if (messageDataHolder == null) {
            return;
        }
        DeviceItem deviceItem = messageDataHolder.mDeviceItem;
        if (deviceItem == null) {
            return;
        }
        if (messageDataHolder.eventMessage == null) {
            return;
        }

        // getTag() is compared directly, so a null tag would throw here. The homework branch shows
        // a normal arrow with no lock mark.
        if (messageDataHolder.eventMessage.getTag().equals(TAG_HOMEWORK)) {
            downloadItem.setName(R.string.label_download_pic);
            downloadItem.showMarkView(false);
            downloadItem.setRightArrow(R.drawable.ic_brirolin_global_right_arrow_dark_black);
            downloadItem.setRightArrowBackGround(0);
            downloadItem.showArrow(true);

        } else {
            // Cloud storage is checked for the event's own start time. Without it, both rows get a
            // mark view and a lock icon on a rounded background instead of the plain arrow.
            boolean hasCloudStorage = DeviceItemHelper.hasCloudStorage(deviceItem,messageDataHolder.getEventMessage().getStart_time());
            downloadItem.showMarkView(!hasCloudStorage);
            shareServiceItem.showMarkView(!hasCloudStorage);
            if (hasCloudStorage) {
                downloadItem.setRightArrow(R.drawable.ic_brirolin_global_right_arrow_dark_black);
                downloadItem.setRightArrowBackGround(0);
                shareServiceItem.setRightArrow(R.drawable.ic_brirolin_global_right_arrow_dark_black);
                shareServiceItem.setRightArrowBackGround(0);
                downloadItem.showArrow(true);
                shareServiceItem.showArrow(true);
            } else {
                downloadItem.setRightArrow(R.drawable.ic_brirolin_service_lock);
                downloadItem.setRightArrowBackGround(R.drawable.round_btn_background_r5);
                downloadItem.showArrow(true);
                shareServiceItem.showArrow(true);
                shareServiceItem.setRightArrow(R.drawable.ic_brirolin_service_lock);
                shareServiceItem.setRightArrowBackGround(R.drawable.round_btn_background_r5);
            }
        }

        // 设备无存储且无云服务时置灰
        if (!deviceItem.haveStorage && !messageDataHolder.getDeviceItem().isHasCloudSentryServerFlag()) {
            downloadItem.setAlpha(0.5f);
            shareServiceItem.setAlpha(0.5f);
            downloadItem.showArrow(false);
            shareServiceItem.showArrow(false);
        } else {
            // Alpha is restored explicitly because an earlier refresh may have dimmed these rows.
            downloadItem.setAlpha(1.0f);
            shareServiceItem.setAlpha(1.0f);
        }
        if (messageDataHolder.eventMessage.getTag().equals(TAG_HOMEWORK)){
            navLiveItem.setVisibility(View.GONE);
        }else {
            // The live-view row is hidden for simple feed devices, passive doorbells, passive lock
            // bells, and devices whose upgradeStatus is 3.
            navLiveItem.setVisibility(DeviceItemHelper.isSimpleFeedDevice(deviceItem) || DeviceItemHelper.isPassiveDoorBellDevice(deviceItem) || DeviceItemHelper.isPassiveLockBell(deviceItem) ||
                    (deviceItem.upgradeStatus == 3) ?
                    View.GONE : View.VISIBLE);
        }
        int displayType = messageDataHolder.getDisplayType();
        MessageDataBean.ItemsBean eventMessage = messageDataHolder.getEventMessage();
        if (eventMessage == null){
            return;
        }
        // Display type 300 shows the top bar over a translucent background with a white back icon,
        // and hosts a map. Any previous map is destroyed and removed first so repeated refreshes
        // do not stack map views.
        if (displayType == 300) {
            topContainer.setVisibility(VISIBLE);
            findViewById(com.tg.message.R.id.top_bar_alpha_bg).setVisibility(View.VISIBLE);
            fullVideoLine.setVisibility(GONE);
            backBtn.setImageResource(R.drawable.ic_back_btn_white);
            if (mapView != null) {
                mapView.destroy();
                mapContainer.removeView(mapView);
            }
            mapView = TGBusiness.getCarModule().getMapView(getContext(), "map_from_message");
            if (mapView != null) {
                mapContainer.setVisibility(View.VISIBLE);
                mapView.init(savedInstanceState);
                mapContainer.addView(mapView);
                // pos is split on commas and used only when there are exactly three parts: part 0
                // is latitude, part 1 longitude, part 2 direction. For example, "31.2,121.4,90"
                // puts a marker at latitude 31.2 and longitude 121.4 facing 90. A part that does
                // not parse is logged and no marker is drawn.
                String pos = eventMessage.getPos();
                String[] split = pos.split(",");
                if (split.length == 3) {
                    try {
                        double longitude = Double.parseDouble(split[1]);
                        double latitude = Double.parseDouble(split[0]);
                        float direct = Float.parseFloat(split[2]);
                        if (mapView != null) {
                            mapView.showMarker(longitude, latitude, direct);
                        }
                    } catch (NumberFormatException e) {
                        TGLog.i(TAG, "invalid pos: " + pos);
                    }
                }
            }else {
                mapContainer.setVisibility(View.GONE);
            }

        }else if(displayType == 100){
            // Display type 100 keeps the top bar and makes the title bold. The service button
            // appears only when both a button name and a URL are present, and "notice" messages
            // hide the alert-settings link.
            topContainer.setVisibility(VISIBLE);
            eventTypeTv.setTypeface(null, Typeface.BOLD);
            fullVideoLine.setVisibility(GONE);
            if(!TextUtils.isEmpty(eventMessage.getBtnName()) && !TextUtils.isEmpty(eventMessage.getUrl())){
                findViewById(com.tg.message.R.id.service_btn_layout).setVisibility(View.VISIBLE);
                TextView btn = findViewById(com.tg.message.R.id.btn_service);
                btn.setText(eventMessage.getBtnName());
                btn.setOnClickListener(this::onServiceButtonClick);
            }
            if(TextUtils.equals(messageDataHolder.getEventMessage().getMessageType(), "notice")){
                alertSettingTv.setVisibility(View.GONE);
            }
        }else{
            // Any other display type hides the top bar.
            topContainer.setVisibility(GONE);
            fullVideoLine.setVisibility(GONE);

        }
        // The checks from here down only ever hide the full-video row and never make it visible
        // again.
        if (!messageDataHolder.shouldShowFullVideoEntry()) {
            fullVideoLine.setVisibility(GONE);
        }
        if(messageDataHolder.getDeviceItem() != null){
            IAppModule appModule = TGBusiness.getAppModule();
            if (appModule.isLamp(messageDataHolder.getDeviceItem())) {
                fullVideoLine.setVisibility(GONE);
            }else if (appModule.isNoMedia(messageDataHolder.getDeviceItem())) {
                // A no-media device keeps the row only when it has a service.
                if(!DeviceItemHelper.hasServe(messageDataHolder.getDeviceItem())){
                    fullVideoLine.setVisibility(GONE);
                }
            }
        }
        
        // The title is the first non-empty value among summary title, push title, the data's push
        // title and tag name. After those comes the tag message, or the mapped resource string
        // when the tag has a MessageDisplay mapping. If none applies, eventTypeTv keeps its
        // previous text.
        MessageDisplay display = MessageDisplayMapping.get(messageDataHolder.getEventMessage().getTag());
        String label = null;
        if(!TextUtils.isEmpty(eventMessage.getSummaryTitle())){
            label = eventMessage.getSummaryTitle();
        }else if(!TextUtils.isEmpty(eventMessage.getPushTitle())){
            label=eventMessage.getPushTitle();
        }else if(eventMessage.getData() != null && !TextUtils.isEmpty(eventMessage.getData().getPushTitle())){
            label=eventMessage.getData().getPushTitle();
        }
        else if(!TextUtils.isEmpty(eventMessage.getTagName())){
            label=eventMessage.getTagName();
        }
        else if(display != null){
            label = !TextUtils.isEmpty(eventMessage.getTagMsg())?eventMessage.getTagMsg():ResourcesUtil.getString(display.msgLabelResId);
        }
        if(label != null){
            eventTypeTv.setText(label);
        }

        // start_time is split on single spaces. Exactly two parts fill the date and time views;
        // any other count leaves both views unchanged.
        if (!TextUtils.isEmpty(messageDataHolder.getEventMessage().getStart_time())) {
            String[] dateTime;
            dateTime = messageDataHolder.getEventMessage().getStart_time().split(" ");
            if (dateTime.length == 2) {
                dateTv.setText(dateTime[0]);
                timeTv.setText(dateTime[1]);
            }
        }
        deviceNameTv.setText(messageDataHolder.getEventMessage().getNickname());
        if (messageDataHolder.noDeviceInfo()) {
            deviceTypeLayout.setVisibility(GONE);
        }

        // Current seconds are compared with getStartTs, so the row reads "play live" when the
        // event began at most 60 seconds ago.
        isLive = inAMinute(System.currentTimeMillis()/1000, messageDataHolder.getEventMessage().getStartTs());
        ((TextView)this.findViewById(com.tg.message.R.id.full_video_tv)).setText(isLive ? R.string.message_play_live : R.string.message_cloud_service_playback);
        if (messageDataHolder != null && DeviceItemHelper.isLowPowerCar(messageDataHolder.getDeviceItem())) {
            fullVideoLine.setVisibility(GONE);
        }

        // Share is hidden for homework messages and for devices shared with the user. When there
        // is no device item, the holder's own share flag decides instead.
        if (messageDataHolder.eventMessage.getTag().equals(TAG_HOMEWORK)) {
            shareServiceItem.setVisibility(View.GONE);
        } else {
            if (messageDataHolder.getDeviceItem() != null) {
                shareServiceItem.setVisibility(messageDataHolder.getDeviceItem().isShare() ? GONE : VISIBLE);
            } else {
                shareServiceItem.setVisibility(messageDataHolder.getShare() ? GONE : VISIBLE);
            }
        }
        // Subclass hook, run after all base rows are set.
        initOtherViewData();
    }

    public void initOtherViewData(){
        TGLog.i(TAG, "initOtherViewData: ");
    }

    /**
     * Layout inflated by initViews. Because initViews runs in the constructor, an override must
     * not depend on subclass fields.
     */
    public int getLayoutResID(){
        return com.tg.message.R.layout.layout_new_message_info;
    }

    /**
     * The status bar height starts from the app's dimension and is replaced by the platform's
     * "status_bar_height" dimension whenever that resource id resolves. topContainer's layout
     * params are cast to RelativeLayout.LayoutParams, so the layout must place it inside a
     * RelativeLayout.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(getLayoutResID(), this);
        // Runs right after inflation and before the base fields are looked up.
        initOtherView();
        AppCompatTextView tvRecognitionError = findViewById(com.tg.message.R.id.tv_recognition_error);
        deviceTypeLayout = findViewById(com.tg.message.R.id.line_device);
        msgDescContainer = findViewById(com.tg.message.R.id.rl_message_desc);
        shareServiceItem = findViewById(com.tg.message.R.id.share_service);
        cloudServiceItem = findViewById(com.tg.message.R.id.cloud_service_item);
        backBtn = findViewById(com.tg.message.R.id.back_btn);
        topContainer = findViewById(com.tg.message.R.id.top_container);
        mapContainer = findViewById(com.tg.message.R.id.map_container);

        downloadItem = findViewById(com.tg.message.R.id.line_download);
        navLiveItem = findViewById(com.tg.message.R.id.navLive);
        navLiveItem.showMarkView(false);
        navLiveItem.showArrow(true);
        navLiveItem.setRightArrow(R.drawable.ic_brirolin_global_right_arrow_dark_black);
        navLiveItem.setRightArrowBackGround(0);
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        topContainer.setLayoutParams(layoutParams);

        tvRecognitionError.setOnClickListener(this::onErrorFeedbackClick);
        backBtn.setOnClickListener(this::onBackClick);
        eventTypeTv = findViewById(com.tg.message.R.id.tv_event_type);
        dateTv = findViewById(com.tg.message.R.id.tv_date);
        timeTv = findViewById(com.tg.message.R.id.tv_time);
        deviceNameTv = findViewById(com.tg.message.R.id.tv_device_name);
        fullVideoLine = findViewById(com.tg.message.R.id.line_full_video);
        downloadStatusIcon = findViewById(com.tg.message.R.id.icon_download_status);
        downloadArrowIcon = findViewById(com.tg.message.R.id.icon_arrow_download);
        fullVideoLine.setOnClickListener(this::onFullVideoClick);
        alertSettingTv = findViewById(com.tg.message.R.id.tv_alert_setting);
        // The link text becomes a clickable span that calls onAlertSettingClick. The
        // LinkMovementMethod set below is what makes the span receive taps.
        if(alertSettingTv != null){
            alertSettingTv.setText( ClickableSpanHelper.getClickableSpanForMessage(alertSettingTv.getText().toString(), this::onAlertSettingClick));
        }
        if(alertSettingTv != null){
            alertSettingTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // During construction messageDataHolder has not been assigned yet, so this check only
        // takes effect if a subclass sets the holder before calling super.
        if (messageDataHolder != null && DeviceItemHelper.isLowPowerCar(messageDataHolder.getDeviceItem())) {
            fullVideoLine.setVisibility(GONE);
        }
    }
    public void initOtherView(){
        TGLog.i(TAG, "initOtherView: ");
        View tvNormalLayout = findViewById(com.tg.message.R.id.normal_message_layout);
    }
    /**
     * Sets a 10dp top margin on the device-info block, and 10dp top and bottom margins on the
     * description block. Only LinearLayout and RelativeLayout params are changed; other param
     * types are left as they are.
     */
    public void adjustViewHeight(){
        // 调整设备信息部分的上边距
        ViewGroup.LayoutParams deviceLayoutParams = deviceTypeLayout.getLayoutParams();
        if (deviceLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceLayoutParams;
            params.topMargin = DimenUtil.dp2px(getContext(), 10);
            deviceTypeLayout.setLayoutParams(params);
        } else if (deviceLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deviceLayoutParams;
            params.topMargin = DimenUtil.dp2px(getContext(), 10);
            deviceTypeLayout.setLayoutParams(params);
        }

        // 调整消息描述部分的上下边距
        if (msgDescContainer != null) {
            ViewGroup.LayoutParams msgDescLayoutParams = msgDescContainer.getLayoutParams();
            if (msgDescLayoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgDescLayoutParams;
                params.topMargin = DimenUtil.dp2px(getContext(), 10);
                params.bottomMargin = DimenUtil.dp2px(getContext(), 10);
                msgDescContainer.setLayoutParams(params);
            } else if (msgDescLayoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgDescLayoutParams;
                params.topMargin = DimenUtil.dp2px(getContext(), 10);
                params.bottomMargin = DimenUtil.dp2px(getContext(), 10);
                msgDescContainer.setLayoutParams(params);
            }
        }
        requestLayout();
    }

    /**
     * Empty hook. setDeviceBean calls it after the cloud-service banner may have changed size.
     */
    public void adjustHeight(){
    }

    /**
     * The host must forward its lifecycle here, because the map view has no other link to the
     * activity lifecycle.
     */
    public void onPause() {
        if (mapView != null) {
            mapView.pause();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.resume();
        }
    }

    /**
     * Also dismisses the feedback dialog so it is not left attached to a finishing activity.
     */
    public void onDestroy() {
        if (mapView != null) {
            mapView.destroy();
        }
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
        }
    }

    /**
     * Lets the map store its state in the host's bundle, which is later given back through
     * setSavedInstanceState.
     */
    public void onSaveInstanceState(Bundle saveInstanceState) {
        if (mapView != null) {
            mapView.saveInstanceState(saveInstanceState);
        }
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Finishes the hosting screen when the context is an Activity; otherwise the tap does nothing.
     */
    public final void onBackClick(View view) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public final void onErrorFeedbackClick(View v) {
        showErrorFeedbackDialog();
    }

    /**
     * Shows a dialog with no buttons that cannot be cancelled, and closes it after 1300 ms on the
     * main looper. The isShowing check avoids dismissing a dialog that is already gone.
     */
    public final void showFeedbackSuccessDialog() {
        final int delayTime = 1300;
        String title = ResourcesUtil.getString(R.string.text_3q_feedback);
        String message = ResourcesUtil.getString(R.string.text_feedback_success);
        TGAlertDialog dialog = new TGAlertDialog(activity)
                .builder(com.module.appcommon.R.layout.layout_feedback_success_dialog, false)
                .setCancelable(false)
                .setTitle(title)
                .noButtons()
                .setMessage(message);
        dialog.show();
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }, delayTime);
    }

    /**
     * Sends the current message's uuid with a fixed remark. Without a message nothing is sent.
     */
    public final void onReportErrorConfirm(View v) {
        if (messageDataHolder != null && messageDataHolder.getEventMessage() != null) {
            MessageDataBean.ItemsBean itemsBean = messageDataHolder.getEventMessage();
            submitMsgFeedback(itemsBean.getUuid(), "Android识别有误反馈");
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when uuid is empty. The content field holds the whole event message serialized
     * by Gson, or an empty string when there is no message. All three callbacks show the same
     * thank-you dialog, so the user sees it on success, on a response error and on any other
     * error.
     */
    public final void submitMsgFeedback(final String uuid, String remark) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        String content = "";
        if (messageDataHolder != null && messageDataHolder.getEventMessage() != null) {
            MessageDataBean.ItemsBean messageBean = messageDataHolder.getEventMessage();
            Gson gson = new Gson();
            content = gson.toJson(messageBean);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("remark", remark == null ? "" : remark);
        params.put("content", content != null ? content : "");

        // The request runs on an IO thread and the callbacks on the main thread, which is why they
        // can open dialogs directly.
        TGHttp.getInstance().postMsgFeedback(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {

                    @Override
                    public void onSuccess(EmptyBean mode) {
                        showFeedbackSuccessDialog();
                    }

                    @Override
                    public void onOtherError(String error) {
                        showFeedbackSuccessDialog();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        super.onResponseError(errorCode, errorInfo);
                        showFeedbackSuccessDialog();
                    }
                });
    }

    /**
     * Temperature and humidity tags (tempL, tempH, humidL, humidH) open the temperature-humidity
     * settings; every other tag opens notification settings. With no device item a network-error
     * toast is shown. getContext() is cast to Activity, so the view must live in an Activity.
     */
    public final void onAlertSettingClick(View v) {
        if (messageDataHolder.getDeviceItem() != null) {
            IAppModule appModule = TGBusiness.getAppModule();
            if (messageDataHolder.getEventMessage() == null){
                return;
            }
            if (TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "tempL")
                ||TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "tempH")
                ||TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "humidL")
                ||TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "humidH")){
                appModule.jump2TemperatureHumidityActivity((Activity) getContext(), messageDataHolder.getDeviceItem(), messageDataHolder.getDeviceSettingsInfo());
            }else {
                appModule.jump2NotificationActivity((Activity) getContext(), messageDataHolder.getDeviceItem(), messageDataHolder.getDeviceSettingsInfo());
            }
        } else {
            TGToast.showToast(R.string.network_error);
        }
    }

    public final void onFullVideoClick(View v) {
        onServeClick();
    }

    public final void onServiceButtonClick(View v) {
        onServeClick();
    }

    /**
     * Both the full-video row and the service button end up here. A message with a URL opens the
     * serve player only when its type is "notice", parsing device_id as a long; a URL with any
     * other type does nothing. A message without a URL needs a device item and calls
     * onClickServeBtn, passing isLive.
     */
    public final void onServeClick() {
    if(messageDataHolder.getEventMessage() != null){
        if (messageDataHolder.getEventMessage() != null
                && !TextUtils.isEmpty(messageDataHolder.getEventMessage().getUrl())) {
            if (TextUtils.equals(messageDataHolder.getEventMessage().getMessageType(), "notice")) {
                        TGBusiness.getAppModule().openServePlay(
                                (Activity)     getContext(),
                                messageDataHolder.getEventMessage().getUrl(),
                                Long.parseLong(messageDataHolder.getEventMessage().getDevice_id()),
                                messageDataHolder.getEventMessage().getUuid(),
                                0,
                                1
                        );
                    }
        }else {
        if (messageDataHolder.getDeviceItem() == null) {
            TGToast.showToast(R.string.message_device_no_found);
            return;
        }
        TGBusiness.getAppModule().onClickServeBtn(
                (Activity) getContext(),isLive,
                messageDataHolder.getDeviceItem(),
                messageDataHolder.getEventMessage(),false);
    }

    }
    }

    /**
     * Hook that only logs here.
     */
    public void switchToVideoDownloadMode() {
        TGLog.i(TAG, "[switchToVideoDownloadMode] ");
    }

    /**
     * Posts to the icon's message queue, so it can be called from a background download callback.
     */
    public void updateDownloadStatus(boolean isSuccess) {
        TGLog.i(TAG, "updateDownloadStatus: " + isSuccess);
        if (downloadStatusIcon != null) {
            downloadStatusIcon.post(() -> {
                showDownloadStatusIcon(isSuccess);
            });
        }
    }



    /**
     * Replaces the arrow with a success or failure icon. It touches views directly, so it must run
     * on the UI thread.
     */
    public final void showDownloadStatusIcon(boolean isSuccess) {

        if (isSuccess) {
            downloadStatusIcon.setImageResource(R.drawable.brirolin_ic_global_success);
        } else {
            downloadStatusIcon.setImageResource(R.drawable.brirolin_ic_global_failed);
        }
        downloadStatusIcon.setVisibility(VISIBLE);
        downloadArrowIcon.setVisibility(GONE);
    }

    public void onClickDownload() {
        saveMedia();
    }

    /**
     * Without legacy storage permission it starts the permission request and returns; the grant
     * callback is empty, so the user has to tap again. Paid messages download the video through
     * the player. Other messages save the cover image, and repeated taps after success only show a
     * toast.
     */
    public final void saveMedia() {
        if (!PermissionUtil.isLegacyStoragePermissionGranted(getContext())) {
            String deniedInfoStorage = getContext().getString(R.string.no_storage_permission_to_finish);
            String deniedSettingInfoStorage = getContext().getString(R.string.enable_permission_storage);
            PermissionUtil permissionUtil = new PermissionUtil(getContext());
            permissionUtil.checkLegacyStoragePermission(() -> {

            }, deniedInfoStorage, deniedSettingInfoStorage);
            TGLog.i(TAG, "saveCoverToSdCard: no permission");
            return;
        }

        TGLog.i(TAG, "[download] isVideoDownloadMode = " + isDownloadingVideo);
        TGLog.i(TAG, "[download] isPay = " + messageDataHolder.isPay());
        TGLog.i(TAG, "[download] isDownloadSuccess = " + downloadSucceeded);
        if(messageDataHolder.isPay()) {
            if (downloadSucceeded) {
                Toast.makeText(getContext(), R.string.download_record_succeed, Toast.LENGTH_SHORT).show();
                return;
            } else if (isDownloadingVideo) {
                Toast.makeText(getContext(), R.string.video_is_downloading, Toast.LENGTH_SHORT).show();
                return;
            }
            // With no player view the paid path returns without feedback.
            if(playerView != null){
                isDownloadingVideo = true;
                playerView.pause();
                // The listener shares isDownloadingVideo with this view. startDownload opens the
                // progress dialog, and both finish paths hide it and resume playback.
                playerView.saveVideo(new NewMessagePlayerView.DownloadFinishListener() {
                    @Override
                    public void onDownloadFinish(boolean isSucceed) {
                        TGLog.i(TAG, "[download] isDownloading = " + isDownloadingVideo);
                        // A finish that arrives after the flag is cleared, for example after
                        // onFailed, is ignored.
                        if (!isDownloadingVideo) {
                            return;
                        }
                         // The toast and status update are posted to the player's queue so they
                         // run on the UI thread.
                         playerView.post(()->{
                             onSaveResult(isSucceed);
                         });
                        isDownloadingVideo = false;
                        if (progressDialog != null) {
                            progressDialog.hide();
                        }
                        playerView.resume();
                    }

                    @Override
                    public void startDownload() {
                        showProgressDialog();
                    }

                    @Override
                    public void onFailed() {
                        // Resets state and resumes playback without showing a failure toast.
                        isDownloadingVideo = false;
                        if (progressDialog != null) {
                            progressDialog.hide();
                        }
                        playerView.resume();
                    }

                    // Success marks the download done and switches the row icon; failure only
                    // shows a toast, so the user can retry.
                    public final void onSaveResult(boolean isSucceed) {
                        TGLog.i(TAG, "[download] isSucceed = " + isSucceed);
                        if (isSucceed) {
                            downloadSucceeded = true;
                            updateDownloadStatus(true);
                            Toast.makeText(getContext(), R.string.download_record_succeed,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.video_is_download_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return;
        }else if (downloadSucceeded) {
            Toast.makeText(getContext(), R.string.label_picture_been_saved, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // saveCover returns whether the cover was written. A null player view counts as a failure.
        if(playerView != null && playerView.saveCover()){
            downloadSucceeded = true;
            updateDownloadStatus(true);
            Toast.makeText(getContext(), R.string.label_picture_been_saved, Toast.LENGTH_SHORT)
                    .show();
        }else{
            Toast.makeText(getContext(), R.string.video_is_download_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Won't open a second dialog while one is showing, and needs activity. Confirm sends the
     * recognition-error feedback; cancel has no listener and just closes the dialog.
     */
    public void showErrorFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }
        if (activity == null) {
            return;
        }

        String title = ResourcesUtil.getString(R.string.text_submit_feedback);
        String message = ResourcesUtil.getString(R.string.text_report_img_video_to_us);
        String confirmLabel = ResourcesUtil.getString(R.string.message_sure);
        String cancelLabel = ResourcesUtil.getString(R.string.brirolin_cancel);

        feedbackDialog = new TGAlertDialog(activity).builder(
                com.module.appcommon.R.layout.dialog_custom_style7, true,false, 1f,1f);
        feedbackDialog.setCancelable(false);
        feedbackDialog.setTitle(title);
        feedbackDialog.setMessage(message);
        feedbackDialog.setPositiveButton(confirmLabel, this::onReportErrorConfirm);
        feedbackDialog.setNegativeButton(cancelLabel, null);
        feedbackDialog.show();
    }

    /**
     * Uses activity's framework FragmentManager, so activity must be set. The views are wired in
     * initSimilarityDialogView once the fragment reports its view.
     */
    public final void showSimilarityDialog() {
        similarityDialog = AISimilarityDialogFragment.newInstance();
        similarityDialog.setBlurDialogListener(this::initSimilarityDialogView);
        similarityDialog.show(activity.getFragmentManager(), "name");
    }

    /**
     * The next button stays disabled until the uuid field has at least one character, and its
     * state is updated after every edit.
     */
    public final void initSimilarityDialogView(View view) {
        nextButton = view.findViewById(com.tg.message.R.id.btn_scan_qrcode_next);
        setButtonEnable(nextButton, false);
        uuidEdit = view.findViewById(com.tg.message.R.id.edt_scan_qrcode_uuid);
        FontUtil.SetEditTextHintFontSize(uuidEdit, 14);
        uuidEdit.setTextIsSelectable(true);

        nextButton.setOnClickListener(this::onSubmitCorrectClick);
        uuidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                boolean enable;
                if (s != null) {
                    int len = s.toString().length();
                    enable = len > 0;
                } else {
                    enable = false;
                }
                setButtonEnable(nextButton, enable);
            }
        });
    }

    /**
     * The typed text is sent as the corrected label, together with the message's uuid and image
     * path.
     */
    public final void onSubmitCorrectClick(View v) {
        String correctUuid = uuidEdit.getText().toString();
        MessageDataBean.ItemsBean itemsBean = messageDataHolder.getEventMessage();
        reportCorrect(itemsBean.getUuid(), itemsBean.getImage_path(), correctUuid);
    }

    /**
     * The dialog is created once and reused by later downloads. Back-cancelling it resumes the
     * player through onProgressDialogCancel.
     */
    public final void showProgressDialog() {
        if(progressDialog == null){
            progressDialog = new MsgVideoDownloadProgressDialog(getContext());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setDimBehind(false);
            progressDialog.setGravity(Gravity.BOTTOM);
            progressDialog.setOnCancelListener(this::onProgressDialogCancel);
        }
        progressDialog.show();
    }

    /**
     * Only resumes playback; the download flags are left as they are.
     */
    public final void onProgressDialogCancel(DialogInterface dialog) {
        if(playerView != null){
            playerView.resume();
        }
    }

    /**
     * Posts the original uuid, image path and the user's label. On success a toast is shown on the
     * UI thread and the similarity dialog is closed. Both error callbacks log and close the dialog
     * without a toast.
     */
    public void reportCorrect(final String currentUuid, final String imagePath, final String correctUuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", currentUuid);
        params.put("image_path", imagePath);
        params.put("label", correctUuid);

        TGHttp.getInstance().reportCorrect(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {

                    @Override
                    public void onSuccess(EmptyBean mode) {
                        TGThreadPool.executeOnUiThread(() -> showFeedbackToast());
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.i(TAG, "onOtherError: error = " + error);
                        if (similarityDialog != null) {
                            similarityDialog.dismiss();
                            similarityDialog = null;
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.i(TAG, "onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        if (similarityDialog != null) {
                            similarityDialog.dismiss();
                            similarityDialog = null;
                        }
                    }

                    public final void showFeedbackToast() {
                        TGToast.showToast(R.string.feedback_birdfeeder);
                        if (similarityDialog != null) {
                            similarityDialog.dismiss();
                            similarityDialog = null;
                        }
                    }
                });
    }

    /**
     * The cloud-service row is shown only for a non-null banner of the service-tip type. Its click
     * opens the cloud storage page and reports an analytics event. adjustHeight runs in every
     * case.
     */
    public void setDeviceBean(DeviceBannerBean deviceBannerBean, DeviceItem item) {
        if (deviceBannerBean != null && deviceBannerBean.isServiceTipType()) {
            cloudServiceItem.setVisibility(VISIBLE);
            showDeviceBannerState(activity, deviceBannerBean,cloudServiceItem,v->{
               onCloudServiceClick(item,v);
            });
        }
        adjustHeight();
    }

    public final void onCloudServiceClick(DeviceItem item, View v) {
        // The page is opened for the holder's device item, while the analytics event uses the uuid
        // of the item passed in, and only when that item is non-null.
        TGBusiness.getAppModule().openAiCloudServicePage(activity, messageDataHolder.getDeviceItem(), "CLOUD_SERVICE_STORAGE", "MessageDetails_CloudStorageExtendUsage");
        if (item != null) {
            UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_CloudStorageExtendUsage", item.uuid);
        }
    }

    /**
     * Styles a setting row from banner data. Each colour string goes through Color.parseColor; an
     * invalid one is logged and only that style is skipped. An empty button text falls back to the
     * extended-storage string. rich_text_msg, when present, replaces both msg and msg_color.
     */
    public static void showDeviceBannerState(Context context, DeviceBannerBean deviceBannerBean, SettingItemTextViewEx v, OnClickListener listener) {
        if (!StringUtils.isEmpty(deviceBannerBean.view_bg_color)) {
            try {
                int colorInt = Color.parseColor(deviceBannerBean.view_bg_color);
                v.setItemBackground(context,R.drawable.global_rounded_btn_background_fff6e9_r10 ,colorInt, colorInt);
            } catch (IllegalArgumentException e) {
                TGLog.d(TAG,"IllegalArgumentException:"+e.getLocalizedMessage());
            }
        }
        if (!StringUtils.isEmpty(deviceBannerBean.button_bg_color)) {
            try {
                int colorInt = Color.parseColor(deviceBannerBean.button_bg_color);
                v.setContentBackground(context, R.drawable.global_rounded_btn_background_r20, colorInt, colorInt);
            } catch (IllegalArgumentException e) {
                TGLog.d(TAG,"IllegalArgumentException:"+e.getLocalizedMessage());
            }
        }
        if (!StringUtils.isEmpty(deviceBannerBean.icon)) {
            // The icon size is adjusted only after the image at the URL has loaded into a non-null
            // drawable.
            v.setLeftArrowUrl(deviceBannerBean.icon, ((drawable) -> {
                if(drawable != null){
                    v.setLeftArrowSize();
                }
            }));
        }
        String button_text = deviceBannerBean.button_text;
        if(StringUtils.isEmpty(button_text)){
            button_text = ResourcesUtil.getString(R.string.extended_storage);
        }
        v.setContent(button_text);
        v.showContent(true);
        if(StringUtils.isEmpty(deviceBannerBean.rich_text_msg)){
            if (!StringUtils.isEmpty(deviceBannerBean.msg)) {
                v.setName(deviceBannerBean.msg);
                v.showMarkView(false);
            }
            if (!StringUtils.isEmpty(deviceBannerBean.msg_color)) {
                try {
                    v.setNameColor(Color.parseColor(deviceBannerBean.msg_color));
                } catch (IllegalArgumentException e) {
                    TGLog.d(TAG,"IllegalArgumentException:"+e.getLocalizedMessage());
                }
            }
        }else{
            v.setRichText(deviceBannerBean.rich_text_msg);
        }

        if (!StringUtils.isEmpty(deviceBannerBean.button_color)) {
            try {
                int colorInt = Color.parseColor(deviceBannerBean.button_color);
                v.setContentTextColor(colorInt);
                v.setRightArrowColor(colorInt);
            } catch (IllegalArgumentException e) {
                TGLog.d(TAG,"IllegalArgumentException:"+e.getLocalizedMessage());
            }
        }
        if(listener != null){
            v.setOnClickListener(listener);
        }
    }

    /**
     * Does nothing without a request id. It sends device and request ids, and every callback is
     * empty, so the response does not change this view.
     */
    public final void requestShouldAiFeedback() {
        MessageDataBean.ItemsBean messageBean = messageDataHolder.getEventMessage();
        if (messageBean == null || TextUtils.isEmpty(messageBean.getRequestid())) {
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("device_id", messageBean.getDevice_id());
        params.put("request_id", messageBean.getRequestid());

        TGHttp.getInstance().shouldAiFeedback(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {

                    @Override
                    public void onSuccess(EmptyBean mode) {

                    }

                    @Override
                    public void onOtherError(String error) {

                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {

                    }
                });
    }

    /**
     * Sends whether the AI result was right. sub_tag is used as the tag when non-empty, otherwise
     * the main tag. Values are Objects so that accurate stays a boolean. The callbacks do not
     * update the view.
     */
    public void postAiFeedback(boolean isRight) {
        MessageDataBean.ItemsBean messageBean = messageDataHolder.getEventMessage();
        if (messageBean == null || TextUtils.isEmpty(messageBean.getRequestid())) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", messageBean.getDevice_id());
        if (!TextUtils.isEmpty(messageBean.getSub_tag())) {
            params.put("tag", messageBean.getSub_tag());
        } else {
            params.put("tag", messageBean.getTag());
        }
        params.put("image_path", messageBean.getImage_path());
        params.put("request_id", messageBean.getRequestid());
        params.put("ossid", messageBean.getOssId());
        params.put("accurate", isRight);

        TGHttp.getInstance().postAiFeedback(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ShouldAiFeedbackBean>() {
                    @Override
                    public void onOtherError(String error) {

                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        super.onResponseError(errorCode, errorInfo);
                    }

                    @Override
                    public void onSuccess(ShouldAiFeedbackBean mode) {

                    }
                });
    }

    /**
     * A disabled button is shown at 0.4 alpha and an enabled one at full opacity.
     */
    static public void setButtonEnable(@NonNull Button button, boolean enable) {
        button.setEnabled(enable);
        if (enable) button.setAlpha(1.0f);
        else button.setAlpha(0.4f);
    }


    /**
     * True when top2 lies above the bottom edge of the first block. For example, top1 100 with
     * height1 50 gives an edge at 150: top2 120 is overlapping, and top2 150 is not, since
     * touching edges do not count.
     */
    public boolean isTopOverlapping(int top1, int height1, int top2) {
        TGLog.i(TAG, "isTopOverlapping: top1 = " + top1 + ", height1 = " + height1 + ", top2 = " + top2);
        return top2 < top1 + height1;
    }

    public SettingItemTextViewEx getShareServiceView() {
        return shareServiceItem;
    }

    public SettingItemTextViewEx getDownloadView(){
        return downloadItem;
    }
    public SettingItemTextViewEx getNavLive() {
        return navLiveItem;
    }

    public void setMessagePlayerView(NewMessagePlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * With a device item, the ad shows only when the device has no cloud sentry server. Without
     * one, a null holder shows the ad, and otherwise the holder decides, called with false.
     */
    public boolean shouldShowCloudServiceAd(){
        DeviceItem item = messageDataHolder!=null? messageDataHolder.getDeviceItem():null;
        if(item != null){
            return !DeviceItemHelper.isHasCloudSentryServer(item);
        }else{
            return messageDataHolder==null || messageDataHolder.shouldShowCloudServiceAd(false);
        }
    }

}
