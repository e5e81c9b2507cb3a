package com.tg.message.msg;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.welveto.custom.base.MessageFilterBean;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.ixdevex.icam.core.widget.calendar.CalendarView;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.brirolin.module.statistics.BrirolinBizEventReport;
import com.brirolin.module.statistics.BrirolinBizStatisticsConstants;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.adapter.MessageFilterAdapter;
import com.tg.message.helper.MessageAdHelper;
import com.tg.message.helper.MessageHelper;
import com.tg.network.socket.http.TGHttp;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment
        implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private static final String TAG = "TGAdvertLog_MessageFragment";
    private static final String LOG_GET_FILTER = "[getMessageFilter]";
    private static final int ITEM_TYPE_NATIVE_AD = 4;
    private static final String DEFAULT_AD_POSITION = "message_list_native";
    private static final String CLOUD_SERVICE_CALENDAR_LOCK = "calendar_lock";
    private static final String MESSAGE_PREVIEW_FROM = "ext_message_device_from_preview";
    private static final String PREF_USER_ID = "pre_user_id";
    private static final String PARAM_CLICK_PAGE_NAME = "device_msg";
    private static final String PARAM_CLICK_PAGE_FROM = "from";
    private static final String PARAM_CLICK_PAGE_TIME = "timestamp";
    private static final String PARAM_CLICK_PAGE_CODE = "click_page";
    private static final String PARAM_CLICK_PAGE_SCENE = "scene";
    private static final String PARAM_DEVICE_ID = "device_id";
    private static final String MESSAGE_TYPE_AI_SUMMARY = "ai_summary";
    private static final String MESSAGE_TYPE_OUTDOOR_SECURITY = "outdoor_security";
    private static final String MESSAGE_TYPE_ANIMAL_RECOGNITION = "animal_recognition";
    private static final String AI_SCENE = "ai-scene";
    private static final String CLOUD_SERVICE_AI_SUMMARY = "CLOUD_SERVICE_AI_SUMMARY";
    private static final String CLOUD_SERVICE_OUTDOOR_SECURITY = "CLOUD_SERVICE_OUTDOOR_SECURITY";
    private static final String CLOUD_SERVICE_AI_MARKET = "CLOUD_SERVICE_AI_MARKET";
    private static final String CLOUD_SERVICE_ANIMAL_RECOGNITION = "CLOUD_SERVICE_ANIMAL_RECOGNITION";
    // Time & Date
    public LocalDate currentDate;
    public long endTimestamp = 0L;
    public final List<LocalDate> availableDates = new ArrayList<>();
    /**
     * Number of days in the message window; it sizes both the event count request and the calendar
     * flags.
     */
    public int baseDays = 30;

    // Device & Filters
    public DeviceItem deviceItem;
    /**
     * device list  , 用于显示在设备列表中
     */
    public List<DeviceItem> deviceList;
    /**
     * 0 means all devices; any other value is one more than the device's index in deviceList.
     */
    public int deviceSelectIndex = 0;
    /**
     * the selected device id
     */
    public final ArrayList<String> deviceSelect = new ArrayList<>();
    /**
     * filter device list ， 用于发送到服务器
     */
    public final List<String> deviceSelectList = new ArrayList<>();
    public final List<MessageFilterBean> messageFilterBeans = new ArrayList<>();

    // Data & Adapters
    public MessageAdapter messageAdapter;
    public MessageFilterAdapter adapter;

    // UI Components
    protected View rootView;
    public PullLoadMoreRecyclerView rclMessage;
    public RecyclerView dropDownRecyclerView;
    public CalendarView calendarView;
    public final CalendarDialog calendarDialog = new CalendarDialog();
    public TGServiceOpenView actionBrirolinServiceOpenView;
    public ImageButton mIvTitleRight;
    public TextView dateTv;
    public TextView deviceNameTv;
    public TextView tvAI;
    public Button btnConfirm;
    public Button actionButton;
    public View aiLayout;
    public LinearLayout mContentLayout;
    public View dropDownLayout;
    public View dropDownMsgEventLayout;
    public ImageView msgEventArrow;
    public ImageView deviceFilterIcon;

    // Edit Mode
    public boolean editMode = false;
    /**
     * Ids of messages selected while in edit mode.
     */
    public final List<String> editMessageIds = new ArrayList<>();

    // Ads
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public Runnable mRunnablePopup;
    public String callSource = "";
    /**
     * Keyed by message type, then by day string, giving that day's event count.
     */
    public final Map<String, Map<String, Integer>> messageEventCount = new HashMap<>();

    /**
     * 如果服务过期，加载页面
     */
    public final void updateContentState(){
        // The calendar and list are hidden and the pending pull-to-load is completed before
        // choosing which state to show.
        setEmptyViewVisibility(false);
        calendarView.setVisibility(View.GONE);
        rclMessage.setPullLoadMoreCompleted();
        rclMessage.setVisibility(View.GONE);

        //在预览页面，显示锁定
        if (StringUtils.equalsIgnoreCase(callSource, MESSAGE_PREVIEW_FROM)) {
            actionBrirolinServiceOpenView.setVisibility(View.GONE);
            setServiceExpiredVisibility(true, CLOUD_SERVICE_CALENDAR_LOCK);
        }else{
            //关闭锁定
            setServiceExpiredVisibility(false, CLOUD_SERVICE_CALENDAR_LOCK);

            // With devices, the content is hidden and the open-service prompt is shown; the method
            // returns so the fallback below is not applied.
            if (deviceList != null && !deviceList.isEmpty()) {
                //设备列表不为空
                if(mContentLayout != null) {
                    mContentLayout.setVisibility(View.GONE);
                }
                updateServiceSupport();
                //显示提示图和按钮
                actionBrirolinServiceOpenView.setVisibility(View.VISIBLE);
                return;
            }
            actionBrirolinServiceOpenView.setVisibility(View.GONE);
            if(mContentLayout != null) {
                mContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 打开当前消息类型对应的云服务
     */
    public final void onServiceOpenClick(View view){
        String aiTag = getSelectedAiTag();
        DeviceItem device = deviceItem;
        String serviceTag = "";
        // The tag must be non-null, since switching on a null String throws. An unknown tag leaves
        // serviceTag empty.
        switch (aiTag) {
            case MESSAGE_TYPE_AI_SUMMARY:{
                serviceTag = CLOUD_SERVICE_AI_SUMMARY;
                break;
            }
            case MESSAGE_TYPE_OUTDOOR_SECURITY:{
                serviceTag = CLOUD_SERVICE_OUTDOOR_SECURITY;
                break;
            }
            case AI_SCENE:{
                serviceTag = CLOUD_SERVICE_AI_MARKET;
                break;
            }
            case MESSAGE_TYPE_ANIMAL_RECOGNITION:{
                serviceTag = CLOUD_SERVICE_ANIMAL_RECOGNITION;
                break;
            }
        }

        // Preview mode always opens the AI summary service, whatever the selected tag.
        if(StringUtils.equalsIgnoreCase(callSource, MESSAGE_PREVIEW_FROM)){
            serviceTag = CLOUD_SERVICE_AI_SUMMARY;
        }
        // A device is looked up by service only when none is selected and a service tag was found.
        if ((deviceItem == null) && (!TextUtils.isEmpty(serviceTag))) {
            // 没有选中设备时，按服务查找设备
            device = resolveDeviceForService(serviceTag);
        }
        // Without a device, nothing is opened.
        if (device != null) {
            SpmHelper.openServiceByMessage(requireActivity(), device, serviceTag);
        }
    }

    /**
     * 设备列表为空， 跟用户推荐 支持ai服务的相机
     */
    public final void showAdEmptyState() {
        // Leaves edit mode and hides the title action while the AI promotion is shown.
        editMode = false;
        mIvTitleRight.setVisibility(View.GONE);
        rclMessage.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        aiLayout.setVisibility(View.VISIBLE);

        // Report Item Number Exposure.
        BrirolinBizEventReport.reportEvent(getContext(),
                BrirolinBizStatisticsConstants.Message_List_No_Event_Super_AI_AD_Exposure);

        // Replaces any listener set by setTips, so the button always goes to the purchase flow
        // here.
        btnConfirm.setOnClickListener(this::onAiClick);
    }

    public final void onAiClick(View view) {
        goToBuyAi();
    }

    public final boolean isSelectableDate(LocalDate date) {
        // A null date is not selectable. All three bounds are inclusive, because isAfter and
        // isBefore are strict.
        return date != null &&
                !date.isAfter(LocalDate.now()) &&
                !date.isBefore(getStartDate()) &&
                !date.isAfter(MessageHelper.getPreviousDate(baseDays));
    }

    public final void setTips(String iUrl, String tip, String buttonText,
                         final String schemaUrl, final long deviceId, final String serviceTime) {

        mIvTitleRight.setVisibility(View.GONE);
        editMode = false;
        dateTv.setVisibility(View.INVISIBLE);
        rclMessage.setVisibility(View.GONE);
        aiLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);

        ImageView img = findViewById(com.tg.message.R.id.iv_ai_empty);
        if (img != null) {
            // The image is hidden when there is no URL and loaded only when one is given.
            img.setVisibility(StringUtils.isEmpty(iUrl) ? View.GONE : View.VISIBLE);
        }
        if (!StringUtils.isEmpty(iUrl)) {
            ImageUtils.loadImage(getContext(), img, iUrl, false, false);
        }
        if(StringUtils.isEmpty(tip)){
            tvAI.setVisibility(View.GONE);
        }else{
            tvAI.setVisibility(View.VISIBLE);
            tvAI.setText(tip);
            tvAI.setTypeface(null, Typeface.BOLD);
            tvAI.setTextColor(ResourcesUtil.getResources().getColor(R.color.message_item_ai_bg));

        }
        // An empty button text hides the button, but the click handler is still bound.
        btnConfirm.setVisibility(StringUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        btnConfirm.setText(buttonText);
        btnConfirm.setOnClickListener(v -> onTipsButtonClick(schemaUrl, deviceId, serviceTime, v));
    }

    public final void onTipsButtonClick(String schemaUrl, long deviceId, String serviceTime, View view) {
        // A schema URL opens the service player; without one, the purchase flow is used.
        if(!StringUtils.isEmpty(schemaUrl)){
            TGBusiness.getAppModule().openServePlay((Activity)getContext(), schemaUrl, deviceId, serviceTime, 0, 1);
            return;
        }
        goToBuyAi();
    }

    public final void goToBuyAi() {
        DeviceItem deviceItem = null;

        if(deviceList != null && !deviceList.isEmpty()){
            deviceItem = deviceList.get(0);
        }

        // The selected device wins over the first device in the list. With neither, no click is
        // reported and no purchase is launched.
        if (this.deviceItem != null) {
            deviceItem = this.deviceItem;
        }

        TGLog.i(TAG, "[bug-ai-click]: deviceItem = " + deviceItem);

        if (null == deviceItem) return;
        BrirolinBizEventReport.reportEvent(getContext(),
                BrirolinBizStatisticsConstants.Message_List_No_Event_Super_AI_AD_Click);
        TGLog.i(TAG, "[bug-ai-click]: go to buy for  = [" + deviceItem.uuid + "] - " + deviceItem.name);
        TGBusiness.getAppModule().launchAIorSuperAIPay(getContext(), deviceItem);
    }

    public final boolean containsDevice(List<DeviceItem> devices, String uuid) {
        boolean result = false;
        // A null list or an empty uuid gives false. Null entries are skipped.
        if (devices != null && !TextUtils.isEmpty(uuid)) {
            for (DeviceItem deviceItem : devices) {
                if (deviceItem != null && TextUtils.equals(deviceItem.uuid, uuid)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public final void loadMessageEvents(String day) {
        // Requests counts from baseDays-1 days ago up to today, inclusive; with baseDays 30 that
        // is 30 days.
        String reverseDate = MessageHelper.getPreviousDateString(0);
        String orginDate = MessageHelper.getPreviousDateString(baseDays - 1);
        String deviceIds = String.join(",", deviceSelectList);
        // Preview mode sends the literal "ai_summary" instead of a device list.
        if (StringUtils.equalsIgnoreCase(callSource, MESSAGE_PREVIEW_FROM)) {
            deviceIds = "ai_summary";
        }
        DeviceMessageQuery.getDeviceEventCount(day, orginDate, reverseDate, deviceIds).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<Map<String, Map<String, Integer>>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull RxResponse<Map<String, Map<String, Integer>>> homeResponse) {
                boolean success = homeResponse.isSuccess;
                // Counts are replaced only on success while the fragment is alive. On errors the
                // previous counts are kept.
                if (success && isFragmentAlive(MessageFragment.this)) {

                    Map<String, Map<String, Integer>> messageFilterBeans = homeResponse.content;
                    TGLog.i(TAG, LOG_GET_FILTER + " onSuccess ...");
                    messageEventCount.clear();
                    messageEventCount.putAll(messageFilterBeans);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public final void confirmDelete() {
        if (isFilterMode()) {
            return;
        }

        HashMap<String, String> getMessagesParams = buildRequestParams();
        // With no filter parameters but selected messages, deletion goes through deleteMessages.
        // Otherwise the server deletes by the request parameters.
        if (getMessagesParams.isEmpty() && !editMessageIds.isEmpty()) {
            deleteMessages();
            return;
        }

        DeviceMessageQuery.deleteMessages(getMessagesParams).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull RxResponse<String> homeResponse) {
                boolean success = homeResponse.isSuccess;
                // Success reloads the filter; a failure shows the server's error message.
                if (success) {
                    invokeLoadFilter(MessageFragment.this);
                } else {
                    showToastMessage(MessageFragment.this, homeResponse.errorMsg);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public final boolean isServiceLocked(DeviceItem item, String tag) {
        // The tag must be non-null; unknown tags are never locked.
        switch (tag) {
            case MESSAGE_TYPE_AI_SUMMARY: {
                return DeviceItemHelper.isAiSummaryServiceLocked(item);
            }
            case MESSAGE_TYPE_OUTDOOR_SECURITY: {
                return DeviceItemHelper.isOutdoorSecurityServiceLocked(item);
            }
            case MESSAGE_TYPE_ANIMAL_RECOGNITION: {
                return DeviceItemHelper.isAnimalRecognitionServiceLocked(item);
            }
            case AI_SCENE: {
                return DeviceItemHelper.isAiSceneServiceLocked(item);
            }
        }
        return false;
    }

    /**
     * Matches DialogInterface.OnClickListener, so it can be passed as a dialog button handler.
     */
    public final void onSimulationConfirm(DialogInterface dialog, int which) {
        showSimulationDialog();
    }


    @SuppressLint({"NotifyDataSetChanged", "UseCompatLoadingForDrawables"})
    public final void showFilterDropDown(int filterType) {
        // When the drop-down is already open for the same filter type, only the arrow is updated
        // and the list is not rebuilt.
        if (dropDownLayout.getVisibility() == View.VISIBLE) {
            updateFilterArrow();
            if (adapter != null && adapter.getFilterType() == filterType) {
                return;
            }
        }

        if (dropDownMsgEventLayout != null && msgEventArrow != null) {
            dropDownMsgEventLayout.setVisibility(View.GONE);
            msgEventArrow.setVisibility(View.VISIBLE);
        }

        if (filterType == 1) {
            adapter = new MessageFilterAdapter(messageFilterBeans);
            adapter.setSelectIndex(deviceSelectIndex);
            Drawable rightArrow;
            if (deviceSelectIndex != 0) {
                rightArrow = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
                deviceNameTv.setTextColor(safetyGetResources().getColor(R.color.global_customize_main_color));
                // Index 0 of the filter list is the "all devices" entry, so device entries are
                // shifted by one: index 2 selects deviceList.get(1). deviceList must be non-null
                // whenever the index is non-zero.
                deviceItem = deviceList.get(deviceSelectIndex - 1);
            } else {
                rightArrow = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_black);
                deviceNameTv.setTextColor(safetyGetResources().getColor(R.color.global_customize_fixed_color_black));
            }
            deviceFilterIcon.setImageDrawable(rightArrow);
            deviceFilterIcon.setVisibility(View.VISIBLE);
        }
        // For any filterType other than 1 the previous adapter is reused, so one must already
        // exist.
        dropDownRecyclerView.setAdapter(adapter);
        adapter.setFilterType(filterType);
        dropDownLayout.setVisibility(View.VISIBLE);

        if (calendarView != null) calendarView.setVisibility(View.GONE);
        adapter.setClickListener((type, position) -> onFilterSelected(type, position));
    }

    public final void showCalendar() {
        List<String> eventTypes =  getActiveMessageTypes();
        List<Boolean> haveEvents = new ArrayList<>();
        // Builds one flag per day. Index 0 is today and index baseDays-1 is the oldest day, so the
        // list has baseDays entries. A missing type or day counts as zero events.
        for (int day = 0; day < baseDays; day++) {
            String dayStr = MessageHelper.getPreviousDateString(day);
            boolean haveEvent = false;
            TGLog.i(TAG, "dayStr = "+dayStr);
            for (String type : eventTypes) {
                TGLog.i(TAG, "tag = "+type);
                if (messageEventCount.containsKey(type)) {
                    Map<String, Integer> messageTypeCount = messageEventCount.get(type);
                    int dayCount = 0;
                    if ((messageTypeCount != null) && messageTypeCount.containsKey(dayStr)) {
                        dayCount = messageTypeCount.get(dayStr);
                    }
                    if (dayCount > 0) {
                        haveEvent = true;
                        break;
                    }
                }
            }
            haveEvents.add(haveEvent);
        }
        // Preview mode shows the dialog instead of the inline calendar and returns.
        if (StringUtils.equalsIgnoreCase(callSource, MESSAGE_PREVIEW_FROM)) {
            calendarDialog.setSupportNewApp(false);
            calendarDialog.setSelectedDate(currentDate);
            calendarDialog.setMarkDates(availableDates);
            calendarDialog.setEventsEntity(haveEvents);
            calendarDialog.setLastLockDate(MessageHelper.getPreviousDate(baseDays));
            calendarDialog.setPreLockDate(getStartDate());
            calendarDialog.show(this);
            return;
        }
        // A second call while the inline calendar is visible hides it.
        if (calendarView.getVisibility() == View.VISIBLE) {
            calendarView.setVisibility(View.GONE);
            return;
        }
        calendarView.setEventsEntity(haveEvents);
        calendarView.setVisibility(View.VISIBLE);

        if (StringUtils.equalsIgnoreCase(callSource, MESSAGE_PREVIEW_FROM)) {
            boolean isSupportNewApp = DeviceItemHelper.isSupportNewApp(deviceItem, true);
            calendarView.setSupportNewApp(isSupportNewApp);
        }
        calendarView.setSelectedDate(currentDate);
        calendarView.setYearMonthTitle(currentDate.getYear(), currentDate.getMonthValue());
        calendarView.setMarkDates(availableDates);
        calendarView.setPreLockDate(getStartDate());
    }

    public final void schedulePopupRefresh(boolean shouldDelay) {
        if (messageAdapter == null) return;
        // Remove any pending runnable
        if (mRunnablePopup != null) {
            mHandler.removeCallbacks(mRunnablePopup);
        }
        // Create a new runnable
        mRunnablePopup = this::postShowAdRunnable;
        if (MessageAdHelper.getInstance().getAd() == null) return;

        // Post the runnable with optional delay
        if (MessageAdHelper.getInstance().getAd().adRefreshTime(DEFAULT_AD_POSITION) > 0) {
            TGLog.d(TAG, "Posting delayed runnable at " + System.currentTimeMillis());
            int delayMs = shouldDelay ? AdGlobalConfig.getInstance().getShowInterval(
                    DEFAULT_AD_POSITION) : MessageAdHelper.getInstance().getAd().adRefreshTime(DEFAULT_AD_POSITION);
            mHandler.postDelayed(mRunnablePopup, delayMs);
        }
    }

    /**
     * Shows the message event drop-down and hides its arrow.
     */
    public final void onCloseClick(View view) {
        dropDownMsgEventLayout.setVisibility(View.VISIBLE);
        msgEventArrow.setVisibility(View.GONE);
    }

    public final void requestPopup(boolean isPast) {
        if (isFilterMode() || getActivity() == null) {
            return;
        }
        if (MessageHelper.isSameDay(requireActivity())) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put(PARAM_CLICK_PAGE_FROM, PARAM_CLICK_PAGE_NAME);
        // The server expects seconds, not milliseconds.
        params.put(PARAM_CLICK_PAGE_TIME, System.currentTimeMillis() / 1000);
        params.put(PARAM_CLICK_PAGE_CODE, PARAM_CLICK_PAGE_NAME);
        params.put(PARAM_CLICK_PAGE_SCENE, PARAM_CLICK_PAGE_NAME);
        // The device id is sent only when exactly one device is selected. After the brackets are
        // stripped, the entry must be all digits, or Long.valueOf throws.
        if (deviceSelect != null && !deviceSelect.isEmpty() && deviceSelect.size() == 1) {
            params.put(PARAM_DEVICE_ID, Long
                    .valueOf(deviceSelect.get(0).replace("]", "").replace("[", "")));
        }
        TGHttp.getInstance().getPopups(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<PopWindowBean>() {
                    @Override
                    public void onResponseError(int code, String msg) {
                        // All three callbacks return early in the simulation scene. A null
                        // rootView also ends them, because the view is gone.
                        if (checkSimulationScene(MessageFragment.this)) {
                            return;
                        }
                        if (rootView == null) return;
                        getMessageAdapter(MessageFragment.this).setPopWindowBean(null);
                        // On any failure, no pop is kept and the view decision gets !isPast, the
                        // same as a response with nothing to show.
                        invokeDecideToShowView(MessageFragment.this, !isPast);
                    }

                    @Override
                    public void onOtherError(String msg) {
                        if (checkSimulationScene(MessageFragment.this)) {
                            return;
                        }
                        if (rootView == null) return;
                        getMessageAdapter(MessageFragment.this).setPopWindowBean(null);
                        invokeDecideToShowView(MessageFragment.this, !isPast);
                    }

                    @Override
                    public void onSuccess(PopWindowBean pops) {
                        if (checkSimulationScene(MessageFragment.this)) {
                            return;
                        }
                        if (rootView == null) return;
                        if (pops != null && pops.show && !(StringUtils.isEmpty(pops.content_url)) &&
                                (pops.item_number > 0)) {
                            int userId = PreferenceUtil.getInt(mActivity, PREF_USER_ID);
                            String content_url = pops.content_url;
                            // Only relative paths are rewritten; a full URL is passed on
                            // unchanged.
                            if (!StringUtils.isUrl(content_url)) {
                                // Drops the leading slash when TG_STATIC already ends with one, so
                                // joining them gives a single slash. With a query already present,
                                // the extra parameters are joined with "&" instead of "?". For
                                // example, "/a?x=1" becomes TG_STATIC +
                                // "a?x=1&platform=android&version=...&user_id=...".
                                if (CoreApiUrl.TG_STATIC.endsWith("/") && pops.content_url.startsWith("/"))
                                    content_url = pops.content_url.substring(1);
                                if (pops.content_url.contains("?")) {
                                    content_url = String.format("%s%s&platform=android&version=%s&user_id=%d",
                                            CoreApiUrl.TG_STATIC,
                                            content_url,
                                            AppUtil.getVersionName(mActivity),
                                            userId);
                                } else {
                                    content_url = String.format("%s%s?platform=android&version=%s&user_id=%d",
                                            CoreApiUrl.TG_STATIC,
                                            content_url,
                                            AppUtil.getVersionName(mActivity),
                                            userId);
                                }
                                pops.content_url = content_url;
                            }
                            TGLog.i("TGAdvertLog_NativeAdHelper", "onBindAdViewHolder: helperUrl = " + content_url);
                            getMessageAdapter(MessageFragment.this).setPopWindowBean(pops);
                            MessageDataBean.ItemsBean popModel = new MessageDataBean.ItemsBean();
                            popModel.setDataType(ITEM_TYPE_NATIVE_AD);
                            // 按 item_number 插入弹窗条目，超出列表长度时追加到末尾
                            if (getMessageItems(MessageFragment.this).isEmpty()) {
                                getMessageItems(MessageFragment.this).add(popModel);
                            } else if (pops.item_number > getMessageItems(MessageFragment.this).size()) {
                                getMessageItems(MessageFragment.this).add(popModel);
                            } else {
                                // item_number is a 1-based position, so 3 inserts at index 2 and
                                // the ad becomes the third row. A value above the list size
                                // appends instead, and item_number > 0 keeps the index at zero or
                                // more.
                                getMessageItems(MessageFragment.this).add(pops.item_number - 1, popModel);
                            }
                            // 加入后再展示弹窗
                            invokeDecideToShowView(MessageFragment.this, false);
                            getMessageAdapter(MessageFragment.this).notifyDataSetChanged();
                        } else {
                            getMessageAdapter(MessageFragment.this).setPopWindowBean(null);
                            invokeDecideToShowView(MessageFragment.this, !isPast);
                        }
                    }
                });
    }

}
