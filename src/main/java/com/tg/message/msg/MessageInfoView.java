/*
 * A FrameLayout that inflates the message detail panel and fills it from a MessageDataHolder
 * passed to refresh. refresh picks one of three layouts by display type: 300 shows a map marker
 * and address, 100 shows a notice with an optional service button, and any other value shows a
 * picture or video download row. It then sets the event label, date, time and device row, and
 * either parses bird similarity data and asks for wiki names or asks the server whether to offer
 * AI feedback. The click handlers read dataHolder, so they assume refresh has already run.
 * setActivity and setSavedInstanceState must be called before refresh or before the similarity
 * dialog opens, and the host forwards its lifecycle calls to the map through onPause, onResume,
 * onSaveInstanceState and onDestroy.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.statistics.BrirolinBizEventReport;
import com.brirolin.module.statistics.BrirolinBizStatisticsConstants;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.ShouldAiFeedbackBean;
import com.tg.data.http.entity.SimilarityBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageInfoView extends FrameLayout {

    public static final String LOG_TAG = "_MessagePlay#MessageInfoView";

    public static final int PREVIEW_LIMIT = 12;

    public MessagePlayerView playerView;
    /**
     * Decides whether downloadCover saves the video or the cover image. switchToVideoDownloadMode
     * sets it to true, and nothing shown here sets it back to false.
     */
    public boolean isVideoDownloadMode = false;
    /**
     * Becomes true only after a successful result in updateDownloadResult. From then on
     * onDownloadClick returns at once and switchToVideoDownloadMode leaves the label alone; a
     * failed result leaves it false so the user can retry.
     */
    public boolean downloadDone = false;

    /**
     * Both timestamps are in seconds, and a gap of up to 60 counts as live. For example, now 1000
     * and snapshot 950 give 50, so the result is true; a snapshot of 939 gives 61, so it is false.
     * A snapshot later than now gives a negative gap and also returns true.
     */
    public static boolean inAMinute(long nowTs, long snapshotTs) {
        return (nowTs - snapshotTs) <= 60;
    }

    /**
     * Set in refresh from the event start time. It picks the full-video label and is passed to
     * onClickServeBtn.
     */
    public boolean isLive = false;
    // 通用
    public Activity activity;
    public IMapView mapView;
    /**
     * Passed to mapView.init when refresh builds a map for display type 300, so it must be set
     * before that refresh.
     */
    public Bundle savedInstanceState;
    /**
     * Holds the status bar height in pixels, worked out in initViews and used as the top margin of
     * the top bar.
     */
    public int statusBarHeight;
    public View topContainer;
    public ImageView backButton;
    public FrameLayout mapContainer;
    public AISimilarityView similarityView;
    public View cloudServiceAdView;
    /**
     * Holds the open correction dialog. showSimilarityDialog sets it, and each outcome of
     * reportCorrect dismisses it and sets it back to null.
     */
    public AISimilarityDialogFragment similarityDialog;

    // 消息标题
    public TextView messageDetailText;
    public TextView eventTypeText;
    public ImageView aiIcon;
    public TextView dateText;
    public TextView timeText;
    public View addressLine;
    public TextView addressText;

    // AI 反馈
    public View aiFeedbackView;
    public View aiFeedbackYes;
    public View aiFeedbackNo;

    // 设备
    public ImageView deviceIcon;
    public TextView deviceNameText;
    public View deviceLine;

    // 下载Video
    public View downloadLine;
    public TextView downloadTypeText;
    public ImageView arrowDownloadIcon;
    public View fullVideoLine;
    public ImageView downloadStatusIcon;

    // 通知设置
    public TextView alertSettingText;

    // 数据
    public MessageDataHolder dataHolder;

    /**
     * Each constructor calls initViews straight after super, so every view field is bound before
     * any other method can run.
     */
    public MessageInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public MessageInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MessageInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The map exists only after a refresh with display type 300. Until then this method and the
     * three lifecycle forwards below do nothing.
     */
    public void onDestroy() {
        if (mapView != null) {
            mapView.destroy();
        }
    }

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

    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.saveInstanceState(outState);
        }
    }

    /**
     * Order matters here, because several later steps override the visibility set by earlier ones.
     * The full-video row is the clearest case: the low-power car check at the end wins over every
     * earlier rule.
     */
    public void refresh(MessageDataHolder holder) {
        this.dataHolder = holder;

        // This branch only makes the ad visible and never hides it. The view statistic is reported
        // on every refresh that shows the ad.
        if (holder.shouldShowCloudServiceAd()) {
            BrirolinBizEventReport.reportEvent(getContext(),
                    BrirolinBizStatisticsConstants.Message_Detail_Cloud_Service_Ad_View_Count);
            cloudServiceAdView.setVisibility(VISIBLE);
            cloudServiceAdView.setOnClickListener(v -> onCloudServiceAdClick(holder, v));
        }

        int displayType = holder.getDisplayType();

        MessageDataBean.ItemsBean eventMessage = holder.getEventMessage();
        // With no event message, only the ad setup above takes effect; every field below keeps
        // whatever an earlier refresh put there.
        if (eventMessage == null) {
            return;
        }

        // Display type 300 is the map layout: the top bar, a white back icon and a map, while the
        // download, full-video and AI feedback rows are hidden.
        if (displayType == 300) {
            topContainer.setVisibility(VISIBLE);
            MessageInfoView.this.findViewById(com.tg.message.R.id.top_bar_alpha_bg).setVisibility(VISIBLE);
            messageDetailText.setVisibility(VISIBLE);
            fullVideoLine.setVisibility(GONE);

            downloadLine.setVisibility(GONE);
            aiFeedbackView.setVisibility(GONE);

            messageDetailText.setVisibility(GONE);
            backButton.setImageResource(R.drawable.ic_back_btn_white);

            // Destroys and removes the previous map first, so that repeated refreshes do not stack
            // several maps in the container.
            if (mapView != null) {
                mapView.destroy();
                mapContainer.removeView(mapView);
            }
            // The car module may return no map view. In that case the container is hidden, and the
            // pause, resume and destroy forwards stay no-ops.
            mapView = TGBusiness.getCarModule().getMapView(getContext(), "map_from_message");
            if (mapView != null) {
                mapContainer.setVisibility(VISIBLE);
                mapView.init(savedInstanceState);

                mapContainer.addView(mapView);
                String pos = eventMessage.getPos();

                // pos must hold exactly three comma-separated numbers: latitude, longitude, then
                // speed. For example, "31.2,121.5,40" puts a marker at lat 31.2, lng 121.5 with
                // speed 40. A null pos or any other field count skips the marker, and a field that
                // fails to parse is only logged.
                String[] poses = pos == null ? new String[0] : pos.split(",");
                if (poses.length == 3) {
                    try {
                        double lng = Double.parseDouble(poses[1]);
                        double lat = Double.parseDouble(poses[0]);
                        float speed = Float.parseFloat(poses[2]);

                        if (mapView != null) {
                            mapView.showMarker(lng, lat, speed);
                        }
                    } catch (NumberFormatException e) {
                        TGLog.i(LOG_TAG, "invalid pos: " + pos);
                    }
                }
            } else {
                mapContainer.setVisibility(GONE);
            }

            // The address row appears only when the message has a non-empty address; otherwise it
            // is hidden.
            if (!TextUtils.isEmpty(eventMessage.getAddr())) {
                addressLine.setVisibility(VISIBLE);

                addressText.setText(eventMessage.getAddr());
            } else {
                addressLine.setVisibility(GONE);
            }
        } else if (displayType == 100) {
            topContainer.setVisibility(VISIBLE);
            messageDetailText.setVisibility(VISIBLE);
            messageDetailText.setTypeface(null, Typeface.BOLD);
            eventTypeText.setTypeface(null, Typeface.BOLD);

            fullVideoLine.setVisibility(GONE);

            downloadLine.setVisibility(GONE);
            aiFeedbackView.setVisibility(GONE);

            if (!TextUtils.isEmpty(eventMessage.getTagMsg())) {
                messageDetailText.setText(eventMessage.getTagMsg());
            } else {
                messageDetailText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(eventMessage.getBtnName()) && !TextUtils.isEmpty(eventMessage.getUrl())) {
                findViewById(com.tg.message.R.id.service_btn_layout).setVisibility(VISIBLE);
                TextView btnServe = findViewById(com.tg.message.R.id.btn_service);
                btnServe.setText(eventMessage.getBtnName());
                btnServe.setOnClickListener(this::onServeClick);
            }

            // For messages of type "notice" the alert-setting link is hidden. Nothing here makes
            // it visible again.
            if (TextUtils.equals(dataHolder.getEventMessage().getMessageType(), "notice")) {
                alertSettingText.setVisibility(GONE);
            }
        } else {
            // For any other display type, the top bar is hidden and the download row starts with
            // the picture label. switchToVideoDownloadMode may later change that label to the
            // video label.
            topContainer.setVisibility(GONE);
            messageDetailText.setVisibility(GONE);
            fullVideoLine.setVisibility(VISIBLE);

            downloadLine.setVisibility(VISIBLE);

            aiFeedbackView.setVisibility(GONE);

            downloadTypeText.setText(R.string.label_download_pic);
        }

        // Full-video row rules, applied in order: the holder flag can hide it, a lamp device
        // forces it visible, and a no-media device without a serve hides it.
        if (!holder.shouldShowFullVideoEntry()) {
            fullVideoLine.setVisibility(GONE);
        }


        if (holder.getDeviceItem() != null) {
            IAppModule appModule = TGBusiness.getAppModule();
            if (appModule.isLamp(holder.getDeviceItem())) {
                fullVideoLine.setVisibility(VISIBLE);
            } else if (appModule.isNoMedia(holder.getDeviceItem()) && !DeviceItemHelper.hasServe(holder.getDeviceItem())) {
                fullVideoLine.setVisibility(GONE);
            }
        }

        // Looks up per-tag display settings; the result is null for an unmapped tag.
        MessageDisplay display = MessageDisplayMapping.get(holder.getEventMessage().getTag());

        // The first AI icon value comes from the message flag. When tagName is empty and the tag
        // is mapped, display.isAi replaces it.
        aiIcon.setVisibility(eventMessage.isIs_ai_tag() ? VISIBLE : GONE);

        // The device icon comes from the stored device type for the message uuid: car, then lock
        // or bell, and the camera icon for anything else.
        String deviceType = DeviceTypeStorage.readDeviceType(getContext(), eventMessage.getUuid());
        if (DeviceTypeHelper.isCar(deviceType)) {
            deviceIcon.setImageResource(R.drawable.ic_brirolin_global_icon_message_device_type_car);
        } else if (DeviceTypeHelper.isLockBell(deviceType)) {
            deviceIcon.setImageResource(R.drawable.ic_brirolin_global_icon_message_device_type_lock);
        } else {
            deviceIcon.setImageResource(R.drawable.ic_brirolin_global_icon_message_device_type_ipc);
        }

        // Label precedence: tagName first, then tagMsg, then the mapped label resource. The last
        // two apply only when the tag is mapped; if it is unmapped and tagName is empty, the label
        // keeps its old text.
        if (!TextUtils.isEmpty(eventMessage.getTagName())) {
            eventTypeText.setText(eventMessage.getTagName());
        } else {
            if (display != null) {
                if (!TextUtils.isEmpty(eventMessage.getTagMsg())) {
                    eventTypeText.setText(eventMessage.getTagMsg());
                } else {
                    eventTypeText.setText(display.msgLabelResId);
                }
                aiIcon.setVisibility(display.isAi ? VISIBLE : GONE);
            }
        }

        // 日期、时间，格式：yyyy-MM-dd HH:mm:ss
        if (!TextUtils.isEmpty(holder.getEventMessage().getStart_time())) {
            // The start time is split at its one space. The date part has its dashes replaced by
            // dots and the time part is used as it is. A string with any other number of spaces
            // leaves both fields unchanged.
            String[] times = holder.getEventMessage().getStart_time().split(" ");
            if (times != null && times.length == 2) {
                String date = times[0].replace("-", ".");
                dateText.setText(date);
                timeText.setText(times[1]);
            }
        }

        deviceNameText.setText(holder.getEventMessage().getNickname());

        // The device row is only ever hidden here. A later refresh with device info does not show
        // it again.
        if (holder.noDeviceInfo()) {
            deviceLine.setVisibility(GONE);
        }
        // The current millisecond clock is divided by 1000 so it matches startTs, which is treated
        // as seconds.
        isLive = inAMinute(System.currentTimeMillis() / 1000, holder.getEventMessage().getStartTs());
        TextView fullVideoLabelText = MessageInfoView.this.findViewById(com.tg.message.R.id.full_video_tv);
        fullVideoLabelText.setText(isLive ? R.string.message_play_live : R.string.message_cloud_service_playback);

        // Similarity display and AI feedback never appear together: feedback is checked only when
        // initSimilarity returns false.
        if (!initSimilarity()) {
            checkAiFeedback();
        }

        // A "tumble" tag, matched without regard to case, recolours the label and the whole panel
        // background.
        if (StringUtils.equalsIgnoreCase(eventMessage.getTag(), "tumble")) {
            eventTypeText.setTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
            setBackgroundColor(ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_tumble));
        }

        // Runs last so that a low-power car always hides the full-video row, whatever the earlier
        // rules decided.
        if (dataHolder != null && DeviceItemHelper.isLowPowerCar(dataHolder.getDeviceItem())) {
            // 低功耗设备 屏蔽视频播放
            fullVideoLine.setVisibility(GONE);
        }
    }

    /**
     * Sends the user-entered label for this message's image. The dialog is dismissed and cleared
     * on every outcome, and only success shows a toast.
     */
    public void reportCorrect(String uuid, String imgPath, String newTag) {
        HashMap<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("uuid", uuid);
        paramHashMap.put("image_path", imgPath);
        paramHashMap.put("label", newTag);

        TGHttp.getInstance().reportCorrect(paramHashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    public void onSuccess(EmptyBean emptyBean) {
                        TGThreadPool.executeOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TGToast.showToast(R.string.feedback_birdfeeder);
                                if (similarityDialog != null) {
                                    similarityDialog.dismiss();
                                    similarityDialog = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.i(LOG_TAG, "onOtherError: error = " + error);
                        if (similarityDialog != null) {
                            similarityDialog.dismiss();
                            similarityDialog = null;
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.i(LOG_TAG, "onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        if (similarityDialog != null) {
                            similarityDialog.dismiss();
                            similarityDialog = null;
                        }
                    }
                });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMessagePlayerView(MessagePlayerView messagePlayerView) {
        this.playerView = messagePlayerView;
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Does nothing without a request id. The tag sent is sub_tag when it is non-empty and tag
     * otherwise; accurate carries the user's yes or no.
     */
    public void postAiFeedback(final boolean isAccurate) {
        MessageDataBean.ItemsBean eventMessage = dataHolder.getEventMessage();
        if (eventMessage == null || TextUtils.isEmpty(eventMessage.getRequestid())) {
            return;
        }

        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("device_id", eventMessage.getDevice_id());
        if (!TextUtils.isEmpty(eventMessage.getSub_tag())) {
            paramHashMap.put("tag", eventMessage.getSub_tag());
        } else {
            paramHashMap.put("tag", eventMessage.getTag());
        }
        paramHashMap.put("image_path", eventMessage.getImage_path());
        paramHashMap.put("request_id", eventMessage.getRequestid());
        paramHashMap.put("ossid", eventMessage.getOssId());
        paramHashMap.put("accurate", isAccurate);

        TGHttp.getInstance().postAiFeedback(paramHashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ShouldAiFeedbackBean>() {
                    @Override
                    public void onSuccess(ShouldAiFeedbackBean shouldAiFeedbackBean) {
                        Log.i("asdasdasdsadsdds", "onSuccess: content = " + shouldAiFeedbackBean);
                        // On success the feedback row is hidden and a toast matching the answer is
                        // shown. The error callbacks only log, so the row stays visible and the
                        // user can answer again.
                        aiFeedbackView.post(() -> showResult(isAccurate));
                    }

                    @Override
                    public void onOtherError(String error) {
                        Log.i("asdasdasdsadsdds", "onOtherError: error = " + error);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        super.onResponseError(errorCode, errorInfo);
                        Log.i("asdasdasdsadsdds", "onResponseError: errorCode = " + errorCode);
                        Log.i("asdasdasdsadsdds", "onResponseError: errorInfo = " + errorInfo);
                    }

                    public final void showResult(boolean isAccurate) {
                        aiFeedbackView.setVisibility(GONE);
                        if (isAccurate) {
                            TGToast.showToast(R.string.label_feedback_been_submit);
                        } else {
                            TGToast.showToast(R.string.label_feedback_been_submit_2);
                        }
                    }
                });
    }

    /**
     * The mode flag is set even after a download has finished, but the label changes only while
     * downloadDone is false.
     */
    public void switchToVideoDownloadMode() {
        TGLog.i(LOG_TAG, "[switchToVideoDownloadMode] ");
        isVideoDownloadMode = true;
        if (downloadDone) {
            TGLog.i(LOG_TAG, "[switchToVideoDownloadMode] ignore because download before.");
        } else {
            downloadTypeText.post(() -> showDownloadVideoLabel());
        }
    }

    /**
     * The update is posted to the icon's message queue, so it runs on the UI thread even when the
     * caller is not on it.
     */
    public void updateDownloadStatus(boolean success) {
        TGLog.i(LOG_TAG, "updateDownloadStatus: " + success);
        if (downloadStatusIcon != null) {
            downloadStatusIcon.post(() -> updateDownloadResult(success));
        }
    }

    /**
     * Finishes the host screen only when this view's context is an Activity; otherwise the click
     * does nothing.
     */
    public final void onBackClick(View v) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public final void onFeedbackYesClick(View view) {
        postAiFeedback(true);
    }

    public final void onFeedbackNoClick(View view) {
        postAiFeedback(false);
    }

    public final void onServeClick(View v) {
        handleServeAction();
    }

    /**
     * Applies only to a "bird" tag, matched without regard to case, that has similarityDegree or
     * subclass; similarityDegree is used when present. Each comma-separated item must be
     * name_score. For example, "sparrow_92,finch_5" gives two rows and the names [sparrow, finch],
     * while an item like "blue_jay_80" splits into three parts and is skipped. The method returns
     * true even when no item parses, which hides the view and still suppresses the AI feedback
     * check.
     */
    public final boolean initSimilarity() {
        MessageDataBean.ItemsBean itemsBean = dataHolder.getEventMessage();
        if (itemsBean != null && StringUtils.equalsIgnoreCase(itemsBean.getTag(), "bird")
                && (!StringUtils.isEmpty(itemsBean.getSimilarityDegree()) || !StringUtils.isEmpty(itemsBean.getSubclass()))) {
            String similarityDegree = itemsBean.getSimilarityDegree();
            if (StringUtils.isEmpty(similarityDegree)) {
                similarityDegree = itemsBean.getSubclass();
            }
            List<SimilarityBean> similarityList = null;
            String[] split = similarityDegree.split(",");
            List<String> birdList = new ArrayList<>();
            if (split != null) {
                similarityList = new ArrayList<>();
                for (int i = 0; i < split.length; ++i) {
                    // 每项格式：名称_相似度
                    String[] data = split[i].split("_");
                    if (data == null || data.length != 2) {
                        continue;
                    }
                    SimilarityBean bean = new SimilarityBean();
                    bean.setName(data[0]);
                    birdList.add(data[0]);
                    bean.setProgress(data[1]);
                    similarityList.add(bean);
                }
                similarityView.setSimilarityList(similarityList);
                similarityView.setVisibility(similarityList.size() != 0 ? View.VISIBLE : View.GONE);
            }

            fetchWikiUrl(birdList);

            return true;
        } else {
            similarityView.setVisibility(View.GONE);
        }

        return false;
    }

    /**
     * Skips the request when there are no names. The device id falls back to "0" without a device
     * item. The map is converted to a fastjson JSONObject so the name list can be added as a JSON
     * array, and only the success callback is handled: the returned map goes to
     * similarityView.setName.
     */
    public final void fetchWikiUrl(List<String> birdList) {
        if (birdList == null || birdList.size() <= 0) {
            return;
        }
        HashMap<String, Object> paramHashMap = new HashMap<>();
        DeviceItem item = dataHolder.getDeviceItem();
        paramHashMap.put("device_id", String.valueOf(item == null ? 0L : item.id));

        JSONObject paramJson = JSON.parseObject(JSON.toJSONString(paramHashMap));
        paramJson.put("birds", birdList);
        TGHttp.getInstance().getWikiUrl(paramJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<HashMap<String, String>>() {
                    @Override
                    public void onSuccess(HashMap<String, String> content) {
                        TGLog.d("content = " + content);
                        similarityView.setName(content);
                    }
                });
    }

    /**
     * Temperature and humidity tags (tempL, tempH, humidL, humidH) open the temperature and
     * humidity screen, and every other tag opens notification settings. Both casts require the
     * context to be an Activity. Without a device item, a network error toast is shown.
     */
    public final void onAlertSettingClick(View v) {
        if (dataHolder.getDeviceItem() != null) {
            IAppModule appModule = TGBusiness.getAppModule();
            if (dataHolder.getEventMessage() == null) {
                return;
            }
            if (TextUtils.equals(dataHolder.getEventMessage().getTag(), "tempL") || TextUtils.equals(dataHolder.getEventMessage().getTag(), "tempH")
                    || TextUtils.equals(dataHolder.getEventMessage().getTag(), "humidL") || TextUtils.equals(dataHolder.getEventMessage().getTag(), "humidH")) {
                appModule.jump2TemperatureHumidityActivity((Activity) getContext(), dataHolder.getDeviceItem(), dataHolder.getDeviceSettingsInfo());
            } else {
                appModule.jump2NotificationActivity((Activity) getContext(), dataHolder.getDeviceItem(), dataHolder.getDeviceSettingsInfo());
            }
        } else {
            TGToast.showToast(R.string.network_error);
        }
    }

    public final void onInaccurateClick(View v) {
        showSimilarityDialog();
    }

    /**
     * Takes the new label from the dialog's text field. That field exists only after
     * initDialogView has run, and the submit button stays disabled while the field is empty.
     */
    public final void onSubmitCorrectClick(View v) {
        String newTag = uuidEditText.getText().toString();

        MessageDataBean.ItemsBean eventMessage = dataHolder.getEventMessage();

        reportCorrect(eventMessage.getUuid(), eventMessage.getImage_path(), newTag);
    }

    /**
     * Once a save has succeeded, further taps are ignored.
     */
    public final void onDownloadClick(View view) {
        if (downloadDone) {
            return;
        }

        downloadCover();
    }

    /**
     * These two belong to the correction dialog's view, not to this layout. initDialogView binds
     * them each time the dialog builds its view.
     */
    public EditText uuidEditText;
    public Button scanNextButton;

    /**
     * A disabled button is drawn at 40% opacity and an enabled one at full opacity.
     */
    public static void setButtonEnable(@NonNull Button button, boolean isEnable) {
        button.setEnabled(isEnable);
        button.setAlpha(isEnable ? 1.0f : 0.4f);
    }

    /**
     * Inflates the layout into this view, then binds every view and attaches the click listeners.
     * The constructors call it, so each view field is set before refresh can run.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(com.tg.message.R.layout.layout_message_info, this);
        similarityView = findViewById(com.tg.message.R.id.ai_similarity);
        cloudServiceAdView = findViewById(com.tg.message.R.id.cloud_service_ad_view);
        deviceLine = findViewById(com.tg.message.R.id.line_device);
        addressLine = findViewById(com.tg.message.R.id.line_address);
        addressText = findViewById(com.tg.message.R.id.tv_address);

        aiFeedbackView = findViewById(com.tg.message.R.id.ai_feedback_view);
        aiFeedbackYes = findViewById(com.tg.message.R.id.ai_feedback_yes);
        aiFeedbackNo = findViewById(com.tg.message.R.id.ai_feedback_no);

        aiFeedbackYes.setOnClickListener(this::onFeedbackYesClick);
        aiFeedbackNo.setOnClickListener(this::onFeedbackNoClick);

        backButton = findViewById(com.tg.message.R.id.back_btn);
        topContainer = findViewById(com.tg.message.R.id.top_container);
        mapContainer = findViewById(com.tg.message.R.id.map_container);

        similarityView.getInaccurate().setOnClickListener(this::onInaccurateClick);

        // Starts from the app's own dimension. If the platform's status_bar_height resource exists
        // (id > 0), its pixel size replaces it.
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(id);
        }

        // The cast assumes the top bar sits inside a RelativeLayout in the inflated layout; any
        // other parent type throws ClassCastException.
        RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        topBarParams.topMargin = statusBarHeight;
        topContainer.setLayoutParams(topBarParams);

        backButton.setOnClickListener(this::onBackClick);

        messageDetailText = findViewById(com.tg.message.R.id.tv_message_detail);
        eventTypeText = findViewById(com.tg.message.R.id.tv_event_type);

        aiIcon = findViewById(com.tg.message.R.id.icon_ai);
        dateText = findViewById(com.tg.message.R.id.tv_date);
        timeText = findViewById(com.tg.message.R.id.tv_time);

        deviceIcon = findViewById(com.tg.message.R.id.icon_device);
        deviceNameText = findViewById(com.tg.message.R.id.tv_device_name);

        downloadLine = findViewById(com.tg.message.R.id.line_download);
        downloadTypeText = findViewById(com.tg.message.R.id.download_type_tv);

        fullVideoLine = findViewById(com.tg.message.R.id.line_full_video);
        downloadStatusIcon = findViewById(com.tg.message.R.id.icon_download_status);
        arrowDownloadIcon = findViewById(com.tg.message.R.id.icon_arrow_download);
        fullVideoLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFullVideoClick(MessageInfoView.this);
            }
        });
        downloadLine.setOnClickListener(this::onDownloadClick);

        alertSettingText = findViewById(com.tg.message.R.id.tv_alert_setting);
        // Turns the alert-setting text into a clickable span that calls onAlertSettingClick.
        // LinkMovementMethod is needed for the span to receive taps.
        alertSettingText.setText(ClickableSpanHelper.getClickableSpanForMessage(alertSettingText.getText().toString(), this::onAlertSettingClick));
        alertSettingText.setMovementMethod(LinkMovementMethod.getInstance());

        if (dataHolder != null && DeviceItemHelper.isLowPowerCar(dataHolder.getDeviceItem())) {
            // 低功耗设备 屏蔽视频播放
            fullVideoLine.setVisibility(GONE);
        }
    }

    /**
     * When the message has no URL, it hands off to onClickServeBtn, which needs a device item;
     * without one a toast is shown. When there is a URL, only "notice" messages open the serve
     * player. Its device_id must parse as a long, or Long.parseLong throws NumberFormatException.
     */
    public final void handleServeAction() {
        if (dataHolder.getEventMessage() == null) {
            return;
        }
        if (dataHolder.getEventMessage() != null && TextUtils.isEmpty(dataHolder.getEventMessage().getUrl())) {
            if (dataHolder.getDeviceItem() == null) {
                TGToast.showToast(R.string.message_device_no_found);
                return;
            }
            TGBusiness.getAppModule().onClickServeBtn((Activity) getContext(), isLive, dataHolder.getDeviceItem(), dataHolder.getEventMessage(), false);
        } else {
            if (TextUtils.equals(dataHolder.getEventMessage().getMessageType(), "notice")) {
                TGBusiness.getAppModule().openServePlay((Activity) getContext(), dataHolder.getEventMessage().getUrl(),
                        Long.parseLong(dataHolder.getEventMessage().getDevice_id()), dataHolder.getEventMessage().getUuid(), 0, 1);
            }
        }
    }

    public final void showDownloadVideoLabel() {
        downloadTypeText.setText(R.string.label_download_video_local);
    }

    /**
     * Both outcomes show a status icon and hide the arrow. Only success sets downloadDone, so a
     * failure leaves the row tappable for another try.
     */
    public final void updateDownloadResult(boolean success) {
        if (success) {
            downloadDone = true;
            downloadStatusIcon.setImageResource(R.drawable.brirolin_ic_global_success);
            downloadStatusIcon.setVisibility(VISIBLE);

            downloadTypeText.setText(R.string.video_is_saved_to_album);
            downloadTypeText.setTextColor(getResources().getColor(R.color.global_customize_main_color));
            arrowDownloadIcon.setVisibility(GONE);
        } else {
            downloadStatusIcon.setImageResource(R.drawable.brirolin_ic_global_failed);
            downloadStatusIcon.setVisibility(VISIBLE);

            downloadTypeText.setText(R.string.video_is_download_failed);
            downloadTypeText.setTextColor(getResources().getColor(R.color.global_customize_fixed_color_error));
            arrowDownloadIcon.setVisibility(GONE);
        }
    }

    /**
     * Needs a request id. A successful reply is the signal to show the feedback row, and both
     * error callbacks are empty, so on failure the row stays hidden.
     */
    public final void checkAiFeedback() {
        MessageDataBean.ItemsBean eventMessage = dataHolder.getEventMessage();
        if (eventMessage == null || TextUtils.isEmpty(eventMessage.getRequestid())) {
            return;
        }

        HashMap<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("device_id", eventMessage.getDevice_id());
        paramHashMap.put("request_id", eventMessage.getRequestid());

        TGHttp.getInstance().shouldAiFeedback(paramHashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    public void onSuccess(EmptyBean shouldAiFeedbackBean) {
                        aiFeedbackView.post(new Runnable() {
                            @Override
                            public void run() {
                                aiFeedbackView.setVisibility(VISIBLE);
                            }
                        });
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
     * Reports the click statistic first, then opens cloud service purchase for the holder's
     * device.
     */
    public final void onCloudServiceAdClick(MessageDataHolder holder, View v) {
        BrirolinBizEventReport.reportEvent(getContext(),
                BrirolinBizStatisticsConstants.Message_Detail_Cloud_Service_Ad_Click_Count);
        TGBusiness.getAppModule().launchCloudServicePay(v.getContext(), holder.getDeviceItem());
    }

    /**
     * When storage permission is missing, it only triggers the permission prompt with an empty
     * callback, so the user must tap again after granting. With permission, it saves the video or
     * the cover depending on isVideoDownloadMode. A missing player or a false return shows the
     * "downloading" toast, and success marks the row done through updateDownloadStatus.
     */
    public final void downloadCover() {
        if (!PermissionUtil.isLegacyStoragePermissionGranted(getContext())) {
            String msg = getContext().getString(R.string.no_storage_permission_to_finish);
            String title = getContext().getString(R.string.enable_permission_storage);
            new PermissionUtil(getContext()).checkLegacyStoragePermission(() -> {
            }, msg, title);
            TGLog.i(LOG_TAG, "saveCoverToSdCard: no permission");
        } else {
            TGLog.i(LOG_TAG, "[download] isVideoDownloadMode = " + isVideoDownloadMode);
            if (isVideoDownloadMode) {
                if (playerView == null || !playerView.saveVideo()) {
                    Toast.makeText(getContext(), R.string.video_is_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    updateDownloadStatus(true);
                    Toast.makeText(getContext(), R.string.label_video_been_saved, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (playerView == null || !playerView.saveCover()) {
                    Toast.makeText(getContext(), R.string.video_is_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    updateDownloadStatus(true);
                    Toast.makeText(getContext(), R.string.label_picture_been_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Called with the dialog's own view once it is built. The submit button starts disabled, and
     * the text watcher enables it only while the field holds at least one character.
     */
    public final void initDialogView(View view) {
        scanNextButton = view.findViewById(com.tg.message.R.id.btn_scan_qrcode_next);
        setButtonEnable(scanNextButton, false);

        uuidEditText = view.findViewById(com.tg.message.R.id.edt_scan_qrcode_uuid);
        FontUtil.SetEditTextHintFontSize(uuidEditText, 14);
        uuidEditText.setTextIsSelectable(true);


        scanNextButton.setOnClickListener(this::onSubmitCorrectClick);

        uuidEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setButtonEnable(scanNextButton, uuidEditText.getText().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Needs activity set through setActivity and uses the platform fragment manager. Each call
     * creates a new dialog and replaces the stored reference.
     */
    public final void showSimilarityDialog() {
        similarityDialog = AISimilarityDialogFragment.newInstance();
        similarityDialog.setBlurDialogListener(view -> {
            initDialogView(view);
        });
        similarityDialog.show(activity.getFragmentManager(), "name");
    }

    /**
     * Static accessors that expose or replace the view's fields for code holding a
     * MessageInfoView.
     */
    public static AISimilarityView getSimilarityView(MessageInfoView messageInfoView) {
        return messageInfoView.similarityView;
    }

    public static AISimilarityDialogFragment getSimilarityDialog(MessageInfoView view) {
        return view.similarityDialog;
    }

    public static void setSimilarityDialog(MessageInfoView view, AISimilarityDialogFragment fragment) {
        view.similarityDialog = fragment;
    }

    public static Button getScanNextButton(MessageInfoView v) {
        return v.scanNextButton;
    }

    public static View getAiFeedbackView(MessageInfoView view) {
        return view.aiFeedbackView;
    }

    /**
     * A tap on the full-video row runs the same serve action as the service button.
     */
    public static void handleFullVideoClick(MessageInfoView messageInfoView) {
        messageInfoView.handleServeAction();
    }
}
