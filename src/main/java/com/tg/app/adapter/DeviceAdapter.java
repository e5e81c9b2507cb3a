/*
 * Base RecyclerView adapter for a device list that maps each DeviceItem to a view type and stable
 * id, fills nested doorbell message lists with scroll-driven paging, and shows device dialogs.
 * Passive doorbell rows share one HandlerTimer that ticks once a second, decrements callTime on
 * the tracked rows and redraws the list until every countdown reaches zero. The countDownTimers
 * positions and the countdownTimer field hold that shared countdown state, and cancelTimer resets
 * both together. The hibernate, 4G-activated and long-life dialogs all use the single
 * floatingWindowDialog slot, and each show method dismisses whatever dialog is already in it.
 */
package com.tg.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.google.gson.Gson;
import com.zaldefen.view.HibernateCountdownView;
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimInfo;
import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution;
import com.tg.app.activity.device.DeviceBusinessActivity;
import com.tg.app.activity.device.add.TipDialogActivity;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.HandlerTimer;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.MessageDataBean;

import io.objectbox.Box;

import com.tg.app.WebViewHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract because it does not implement onCreateViewHolder or onBindViewHolder, so subclasses
 * must build and bind the rows using the view types chosen here.
 */
public abstract class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "DeviceAdapter";
    /**
     * SharedPreferences file and key prefixes for cached SIM data; the SIM info and last-iccid
     * keys are completed with "_" plus the device uuid.
     */
    public static final String SIM_SETTINGS_NAME = "sim_settings";
    public static final String INTERNAL_SIM_INFO_KEY = "internal_sim_info";
    public static final String EXTERNAL_SIM_INFO_KEY = "external_sim_info";
    public static final String SIM_TYPE_KEY = "sim_type";
    public static final String LAST_ICCID_KEY = "last_iccId";
    /**
     * View type constants; ADD_ITEM_TYPE, DEVICE_ITEM_VERTICAL_AD and HIGHLIGHT_ITEM_TYPE are also
     * compared against DeviceItem.itemType, so the same numbers serve as item kinds.
     */
    protected static final int DEVICE_ITEM_TYPE = 1;
    protected static final int DEVICE_ITEM_TYPE_LOCKBELL = 4;// 门铃
    protected static final int DEVICE_ITEM_TYPE_LPLOCKBELL = 5;
    protected static final int ADD_ITEM_TYPE = 2;
    protected static final int DEVICE_ITEM_BATTERY_TYPE = 6;
    protected static final int DEVICE_ITEM_PASSIVE_TYPE = 7;
    protected static final int DEVICE_ITEM_VERTICAL_SCREEN = 8;
    protected static final int DEVICE_ITEM_VERTICAL_AD = 9;
    protected static final int HIGHLIGHT_ITEM_TYPE = 16;
    //被动设备，显示时间，5s
    protected static final int DEVICE_ITEM_PASSIVE_TEXT_SHOW_TIME = 5000;
    protected Context mContext;
    protected List<DeviceItem> mList;
    protected HashMap<String, MessageDataBean> mDoorbellMaps;
    protected OnDoorbellLoadListener onDoorbellLoadListener;
    /**
     * Card corner radius in dp, rounded up. It stays 0 if the dimension lookup fails.
     */
    protected int radius = 0;
    public OnItemClickListener onItemClickListener;
    public OnNoItemClickListener onNoItemClickListener;
    /**
     * The one timer shared by all passive rows; null means no countdown is running and the next
     * startCountdownTimer call creates one.
     */
    public HandlerTimer countdownTimer;
    public WebViewHelper.OnPermissionListener onPermissionListener;
    public boolean isAdCloseClick = false;
    protected boolean isLocal = false;
    /**
     * List positions whose callTime is counting down. Each position is an index into mList and
     * appears at most once.
     */
    protected List<Integer> countDownTimers = new ArrayList<>();

    /**
     * Single slot shared by the hibernate, 4G-activated and long-life dialogs, so at most one of
     * them is kept open at a time.
     */
    protected TGAlertDialog floatingWindowDialog;

    public DeviceAdapter(Context context, List<DeviceItem> list) {
        this.mContext = context;
        this.mList = list;
        try {
            // getDimension returns pixels, which are truncated to int and then divided by density
            // and rounded up. For example, 25 px at density 2.0 gives 12.5 and then 13. If
            // getDisplayMetrics fails after this line, radius keeps the pixel value.
            radius = (int) context.getResources().getDimension(roundRadiusResId());
            float density = context.getResources().getDisplayMetrics().density;
            radius = (int) Math.ceil(radius / density);
        } catch (Throwable ignored) {

        }


    }

    /**
     * Subclasses can override this to use a different corner radius resource.
     */
    public int roundRadiusResId() {
        return R.dimen.global_customize_fixed_device_card_rounded_radius;
    }

    /**
     * Builds and shows the hibernate dialog at once and returns it so the caller can dismiss it
     * later; with a null context nothing is shown and null is returned.
     */
    public static TGAlertDialog openDialog(Context context, int msgResId, View.OnClickListener positiveListener) {
        if (context != null) {
            TGAlertDialog alertDialog = new TGAlertDialog(context)
                    .builder(com.module.appcommon.R.layout.dialog_custom_double_hibernate)
                    .setTitle(R.string.device_hibernating)
                    .setMessage(msgResId)
                    .setPositiveButton(R.string.brirolin_confirm, positiveListener);

            alertDialog.show();
            return alertDialog;
        }
        return null;
    }

    /**
     * Static bridge to the instance method, called from inside the timer's anonymous class.
     */
    public static void showHibernateView(DeviceAdapter deviceAdapter, HibernateCountdownView countdown){
        deviceAdapter.showHibernateState(countdown);
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Non-cancelable bottom dialog whose confirm button has no listener of its own.
     */
    public static TGAlertDialog showSimDeviceDetailsDialog(Context context) {
        if (context != null) {
            TGAlertDialog alertDialog = new TGAlertDialog(context)
                    .builder(com.module.appcommon.R.layout.dialog_custom_4gdevice_list_bottom, true)
                    .setMessage(R.string.sim_device_details)
                    .setPositiveButton(R.string.sure, null)
                    .setCancelable(false);

            alertDialog.show();
            return alertDialog;
        }
        return null;
    }

    /**
     * The iccid string becomes the dialog title, and the negative button runs iccidClickListener
     * so the caller decides what copying does. The dialog cannot be cancelled by tapping outside
     * it.
     */
    public static TGAlertDialog showLongTimeLifeDialog(Context context, String typeString, String iccidString, String spNameString, View.OnClickListener iccidClickListener) {
        if (context != null) {
            TGAlertDialog alertDialog = new TGAlertDialog(context)
                    .builder(com.module.appcommon.R.layout.dialog_custom_4gdevice_longtime_bottom, true, false, 1f, 1f)
                    .setTitle(iccidString)
                    .setPositiveButton(R.string.text_mode_close, null)
                    .setNegativeButton(R.string.device_copy_iccid, iccidClickListener)
                    .setCancelable(false);

            alertDialog.show();
            return alertDialog;
        }
        return null;
    }

    /**
     * Stops the timer and clears it so a later countdown starts a fresh one, then requests a full
     * rebind and forgets all tracked positions.
     */
    public void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        notifyDataSetChanged();
        countDownTimers.clear();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Ids for RecyclerView when stable ids are enabled. Ads are offset from Long.MIN_VALUE
     * (randomAd 5 gives MIN_VALUE + 5), the add tile uses Long.MAX_VALUE, devices use the uuid
     * hash widened from int or fall back to the numeric id, and out-of-range or null entries give
     * -1.
     */
    @Override
    public long getItemId(int position) {
        if (mList == null || position < 0 || position >= mList.size()) {
            return -1;
        }
        DeviceItem item = mList.get(position);
        if (item == null) {
            return -1;
        }
        if (item.itemType == DEVICE_ITEM_VERTICAL_AD) {
            return item.randomAd + Long.MIN_VALUE;
        }
        if (item.itemType == ADD_ITEM_TYPE) {
            return Long.MAX_VALUE;
        }
        if (!TextUtils.isEmpty(item.uuid)) {
            return item.uuid.hashCode();
        }
        return item.id;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a position outside the list maps to the add tile.
        if (mList == null) {
            return ADD_ITEM_TYPE;
        }
        if (position >= mList.size()) {
            return ADD_ITEM_TYPE;
        }
        if (position <= -1) {
            return ADD_ITEM_TYPE;
        }
        DeviceItem deviceItem = mList.get(position);
        if (deviceItem != null && deviceItem.itemType == DEVICE_ITEM_VERTICAL_AD) {
            return DEVICE_ITEM_VERTICAL_AD;
        }
        if (deviceItem != null && deviceItem.itemType == ADD_ITEM_TYPE) {
            return ADD_ITEM_TYPE;
        }
        if (deviceItem != null && deviceItem.itemType == HIGHLIGHT_ITEM_TYPE) {
            return HIGHLIGHT_ITEM_TYPE;
        }
        if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
            return DEVICE_ITEM_VERTICAL_SCREEN;
        }
        if (DeviceHelper.isPassiveDoorBellDevice(deviceItem) || DeviceHelper.isPassiveLockBell(deviceItem)) {
            return DEVICE_ITEM_PASSIVE_TYPE;
        }
        if (DeviceHelper.isLpLockBell(deviceItem)) {
            return DEVICE_ITEM_TYPE;
        }
        if (DeviceListFragment.shouldRequestMessageForDevice(deviceItem)) {
            return DEVICE_ITEM_TYPE_LOCKBELL;//门铃
        }
        if (DeviceHelper.isBatteryDevice(deviceItem)) {
            return DEVICE_ITEM_BATTERY_TYPE;
        }
        if (DeviceHelper.isSolar(deviceItem)) {
            return DEVICE_ITEM_BATTERY_TYPE;
        }
        return DEVICE_ITEM_TYPE;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener, OnNoItemClickListener onNoItemClickListener, WebViewHelper.OnPermissionListener permissionListener) {
        this.onItemClickListener = onItemClickListener;
        this.onNoItemClickListener = onNoItemClickListener;
        this.onPermissionListener = permissionListener;
    }

    /**
     * Only lock bells are changed, and only when their rotation is positive; any other input comes
     * back unchanged.
     */
    public Bitmap getRotationBitmap(Bitmap bitmap, DeviceItem item) {
        if (DeviceHelper.isLockBell(item)) {
            int rotation = DeviceHelper.getRotation(item);
            if (rotation > 0) {
                bitmap = ImageUtils.adjustPhotoRotation(bitmap, rotation);
                // A quarter turn swaps width and height (1920x1080 becomes 1080x1920), so the
                // result is cropped back to 16:9.
                if (rotation == 90 || rotation == 270) {
                    //需要裁剪才能得到16:9的比例
                    bitmap = ImageUtils.ImageCropFromRotation(bitmap, false, 16, 9);
                }
            }
        }
        return bitmap;

    }

    /**
     * Does nothing when no app module is registered.
     */
    public void launchServicePay(DeviceItem deviceItem) {
        IAppModule module = TGBusiness.getAppModule();
        if (module != null) {
            module.launchCloudServicePay(mContext, deviceItem);
        }
    }

    /**
     * mContext must be an Activity for this cast; the iccid travels under the "authStatus" extra
     * and the request code is 0.
     */
    public void openAlert(DeviceItem deviceItem) {
        Intent intent = new Intent();
        intent.putExtra("device_id", deviceItem.id);
        intent.putExtra("authStatus", deviceItem.iccid);
        intent.putExtra("dialog_type", 1);
        intent.setClass(mContext, TipDialogActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 0);
    }

    /**
     * Passes a copy of the current list through the application's global object store under
     * "ext_event_devices", so the opened activity gets the list as it was at this call.
     */
    public void openMore(DeviceItem deviceItem, boolean isVisitor) {
        Intent intent = new Intent(mContext, DeviceBusinessActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        List<DeviceItem> list = new ArrayList<>();
        list.addAll(mList);
        TGApplicationBase tgApplication = TGApplicationBase.getInstance();
        tgApplication.putOrReplaceGlobalObjectT("ext_event_devices", list);
        intent.putExtra("args_list_mode", isVisitor);
        ((Activity) mContext).startActivityForResult(intent, 0);
    }

    public void setOnDoorbellLoadListener(OnDoorbellLoadListener onDoorbellLoadListener) {
        this.onDoorbellLoadListener = onDoorbellLoadListener;
    }

    public void setDoorbellMaps(HashMap<String, MessageDataBean> doorbellMaps) {
        this.mDoorbellMaps = doorbellMaps;
    }

    /**
     * 门铃设备列表数据设置
     *
     * @param recyclerView
     * @param loadData
     * @param deviceItem
     */
    public void setOnDoorBellItemClickListener(RecyclerView recyclerView, MessageDataBean loadData, DeviceItem deviceItem, int vertical) {
        // With no message data the nested list is left untouched.
        if (loadData == null) {
            return;
        }
        List<MessageDataBean.ItemsBean> list = loadData.getItems();
        RecyclerView.Adapter mAdapter;
        // An existing nested adapter is reused and its whole data is replaced by the new page.
        // When the current page is positive and equals total_pages, loadMore and end are set, so
        // the scroll listener stops asking. For example, page 3 of 3 stops, while page 1 of 3
        // allows another load.
        if (recyclerView.getAdapter() != null) {
            mAdapter = recyclerView.getAdapter();
            DeviceListDoorBellAdapter adapter = (DeviceListDoorBellAdapter) mAdapter;
            if (adapter != null) {// 门铃旋转
                adapter.setRotation(DeviceHelper.getRotation(deviceItem));
            }
            adapter.setPage(loadData.getCurrent());
            if (loadData.getCurrent() > 0 && loadData.getCurrent() == loadData.getTotal_pages()) {
                adapter.setLoadMore(true);
                adapter.setEnd(true);
            } else {
                adapter.setLoadMore(false);
                adapter.setEnd(false);
            }
            List<MessageDataBean.ItemsBean> adapterItems = adapter.getData();
            // If the reused adapter has no data list, no refresh is triggered.
            if (adapterItems != null) {
                adapterItems.clear();
                if (list != null) {
                    adapterItems.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            List<MessageDataBean.ItemsBean> adapterItems = new ArrayList<>();
            if (list != null) {
                adapterItems.addAll(list);
            }
            DeviceListDoorBellAdapter adapter;
            // Devices that request messages get the lock bell variant; all others get the plain
            // doorbell adapter.
            if (DeviceListFragment.shouldRequestMessageForDevice(deviceItem)) {
                adapter = new DeviceListLockBellAdapter(adapterItems);
            } else {
                adapter = new DeviceListDoorBellAdapter(adapterItems);
            }
            adapter.setPage(loadData.getCurrent());
            adapter.setLoadMore(false);
            adapter.setRotation(DeviceHelper.getRotation(deviceItem));
            adapter.setEnd(false);
            adapter.setOrientation(vertical);
            recyclerView.setAdapter(adapter);
        }
        // The click listener is set again on every call, so it always captures the deviceItem
        // passed most recently.
        DeviceListDoorBellAdapter adapter = (DeviceListDoorBellAdapter) recyclerView.getAdapter();
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, int id) {
                    // Positions inside the data open that message. Positions past the end open the
                    // message activity with a copy of the device list, but only when canAlarmPush
                    // allows it; otherwise the click is only logged.
                    if (position < adapter.getData().size()) {
                        MessageDataBean.ItemsBean itemsBean = adapter.getData().get(position);
                        String desKey = "";
                        if (deviceItem != null) {
                            desKey = deviceItem.des_key;
                        }
                        TGBusiness.getMessageModule()
                                .onMessageItemClick((Activity) mContext, itemsBean, deviceItem, desKey);
                    } else {
                        ArrayList<DeviceItem> aList = new ArrayList<>();
                        aList.addAll(mList);
                        if (DevicePermissionManager.canAlarmPush(deviceItem)) {
                            ActivityHelper.goToMessageActivity(mContext, deviceItem, aList);
                        } else {
                            TGLog.i("DevicePermission", "DeviceAdapter message blocked uuid=" + (deviceItem != null ? deviceItem.uuid : ""));
                        }
                    }
                }

                @Override
                public void onUpdate() {

                }
            });
        // Removes listeners added by earlier calls, so each nested list keeps a single load-more
        // listener.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //newState==0 滚动停止
                if (newState == 0 && recyclerView.getAdapter() != null) {
                    DeviceListDoorBellAdapter adapter = (DeviceListDoorBellAdapter) recyclerView.getAdapter();
                    // loadMore is true while a request is pending or after the last page, so no
                    // further request is sent.
                    if (adapter.isLoadMore()) {
                        return;
                    }
                    // Assumes a LinearLayoutManager. The list counts as at the bottom when the
                    // last visible index plus one equals the item count; for example, 10 items
                    // with index 9 visible.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //获取最后一个可见item的位置
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    //获取可见item的数量
                    int visibleItemCount = layoutManager.getChildCount();
                    //获取总共的item数量
                    int totalItemCount = layoutManager.getItemCount();
                    //最后一个item的位置等于item总数,就可以认为已经到底部了（最后一个item可见时就相当于滑到底部）
                    if (totalItemCount == lastVisibleItemPosition + 1) {
                        // Set before the callback so repeated idle events do not request the same
                        // page twice; it is reset the next time data arrives through
                        // setOnDoorBellItemClickListener.
                        adapter.setLoadMore(true);
                        if (onDoorbellLoadListener != null) {
                            onDoorbellLoadListener.onLoadMore(deviceItem);
                        }
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                TGLog.d(getLogTag(), "visibleItemCount onScrolled");
            }
        });
    }

    /**
     * Only passive doorbells and passive lock bells take part. A positive callTime joins the
     * shared countdown and makes the full-screen area start a video chat. The text is always
     * refreshed, and callTime is cast to int.
     */
    public void setPassiveDeviceCountDown(DeviceItem deviceItem, HibernateCountdownView hibernateCountdown, RelativeLayout doorbellFullScreen, boolean isInit, int position) {
        if (!(DeviceHelper.isPassiveDoorBellDevice(deviceItem) || DeviceHelper.isPassiveLockBell(deviceItem))) {
            return;
        }
        if (deviceItem.callTime > 0) {
            startCountdownTimer(deviceItem, hibernateCountdown, doorbellFullScreen, position);
            doorbellFullScreen.setOnClickListener(view -> launchVideoChat(deviceItem, view));
        }
        TGLog.i(TAG, "setDeviceHibernate " + deviceItem.callTime + " pos:" + position + " item:" + deviceItem.name);
        updateCountdownText(hibernateCountdown, doorbellFullScreen, isInit, (int) deviceItem.callTime);
    }

    public void show4GActivatedTips(DeviceItem deviceItem, Context context) {
        if (context == null) return;
        // The dialog is posted to the UI thread, so these tip methods can be called from any
        // thread; a null context shows nothing.
        TGThreadPool.executeOnUiThread(() -> show4GActivatedDialog(context));
    }

    public void show4GDeviceLifeLongTimeTips(DeviceItem deviceItem, Context context) {
        if (context == null) return;
        TGThreadPool.executeOnUiThread(() -> show4GLifeLongDialog(deviceItem, context));
    }

    public void showFloatingPermissionTips(DeviceItem deviceItem, Context context) {
        if (context == null) return;
        TGThreadPool.executeOnUiThread(() -> showHibernateDialog(context, deviceItem));
    }

    /**
     * overTime is the time in milliseconds since created_at. With update_status "10" and more than
     * 60000 ms passed, the upgrade is stored as status 10; otherwise it becomes status 11 after
     * 240000 ms. For example, status "5" at 90 s changes nothing, and the same item at 300 s
     * becomes 11. Both branches set progress to 100 and save the record to the box.
     */
    public void updateItem(DeviceItem item, Box<FirmwareUpgrade> firmwareUpgradeBox, FirmwareUpgrade upgrade) {
        long time = System.currentTimeMillis();
        long overTime = time - upgrade.created_at;
        TGLog.i(TAG, "updateItem " + JSON.toJSONString(upgrade));
        if (TextUtils.equals(item.update_status, "10") && overTime > 1000 * 60) {
            upgrade.status = 10;
            upgrade.progress = 100;
            firmwareUpgradeBox.put(upgrade);
        } else if (overTime > 1000 * 60 * 4) {
            upgrade.status = 11;
            upgrade.progress = 100;
            firmwareUpgradeBox.put(upgrade);
        }
    }

    public final void showHibernateState(HibernateCountdownView hibernateCountdown) {
        // Posted to the UI thread because the countdown timer can call this while rows update.
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                hibernateCountdown.setText(ResourcesUtil.getString(R.string.device_hibernate));
                hibernateCountdown.setImageResource(R.drawable.ic_brirolin_global_hibernate);
            }
        });
    }

    public final void launchVideoChat(DeviceItem deviceItem, View v) {
        VideoChatRequestDistribution.INSTANCE.launch(mContext, deviceItem.uuid, -1L);
    }

    /**
     * Closes any open dialog first. Passive lock bells get hibernate_content and other devices get
     * doorbell_hibernate_content, and the confirm button closes the dialog through
     * dismissFloatingDialog.
     */
    public final void showHibernateDialog(Context context, DeviceItem deviceItem) {
        if (floatingWindowDialog != null && floatingWindowDialog.isShowing()) {
            floatingWindowDialog.dismiss();
        }
        floatingWindowDialog = openDialog(context, DeviceHelper.isPassiveLockBell(deviceItem) ? R.string.hibernate_content : R.string.doorbell_hibernate_content, this::dismissFloatingDialog);
    }

    /**
     * 根据sim卡类型从缓存中获取iccid
     *
     * @param context      上下文
     * @param uuid         设备UUID
     * @param defaultValue 默认值
     * @return 如果缓存中有iccid返回缓存值，否则返回默认值
     */
    public final String getIccidFromCache(Context context, String uuid, String defaultValue) {
        // A missing context or uuid skips the lookup and returns the default.
        if (context == null || uuid == null) {
            return defaultValue;
        }

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SIM_SETTINGS_NAME, Context.MODE_PRIVATE);

            // 获取SIM卡类型，默认为内置SIM卡
            int simType = sharedPreferences.getInt(SIM_TYPE_KEY, 2);

            // 根据SIM卡类型选择正确的key
            String simKey = (simType == 2) ? INTERNAL_SIM_INFO_KEY : EXTERNAL_SIM_INFO_KEY;

            // For example, uuid "abc" with the internal SIM gives the key "internal_sim_info_abc".
            String fullKey = simKey + "_" + uuid;
            String jsonString = sharedPreferences.getString(fullKey, "");
            if (!TextUtils.isEmpty(jsonString)) {
                Gson gson = new Gson();
                DeviceSimInfo deviceSimInfo = gson.fromJson(jsonString, DeviceSimInfo.class);
                if (deviceSimInfo != null && !TextUtils.isEmpty(deviceSimInfo.getIccId())) {
                    return deviceSimInfo.getIccId();
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Failed to get iccid from cache: " + e.getMessage());
        }

        return defaultValue;
    }

    public final void show4GActivatedDialog(Context context) {
        if (floatingWindowDialog != null && floatingWindowDialog.isShowing()) {
            floatingWindowDialog.dismiss();
        }
        floatingWindowDialog = showSimDeviceDetailsDialog(context);
    }

    /**
     * Chooses which iccid to show. A device iccid that differs from the one stored last time is
     * saved and shown. An unchanged one is replaced by the cached SIM info iccid when that exists.
     * With no device iccid only the cache is used, which can leave the title empty. context must
     * not be null here.
     */
    public final void show4GLifeLongDialog(DeviceItem deviceItem, Context context) {
        if (floatingWindowDialog != null && floatingWindowDialog.isShowing()) {
            floatingWindowDialog.dismiss();
        }
        String iccid = "";

        if (!TextUtils.isEmpty(deviceItem.iccid)) {
            // 使用设备UUID作为key来存储和比较iccid
            String sp_key = LAST_ICCID_KEY + "_" + deviceItem.uuid;
            SharedPreferences sharedPreferences = context.getSharedPreferences(SIM_SETTINGS_NAME, Context.MODE_PRIVATE);
            String lastIccId = sharedPreferences.getString(sp_key, null);

            if (!TextUtils.equals(deviceItem.iccid, lastIccId)) {
                // iccid与上次存储的不同，存储新的iccid
                sharedPreferences.edit().putString(sp_key, deviceItem.iccid).apply();
                iccid = deviceItem.iccid;
            } else {
                // iccid与上次存储的相同，从缓存中获取iccid
                iccid = getIccidFromCache(context, deviceItem.uuid, "");
                if (TextUtils.isEmpty(iccid)) {
                    iccid = deviceItem.iccid;
                }
            }
        } else {
            // deviceItem.iccid 为空时，从缓存中获取iccid
            iccid = getIccidFromCache(context, deviceItem.uuid, "");
        }

        String type = DeviceHelper.getDeviceTypeName(deviceItem);
        // An empty spName is passed on as null.
        String spName = StringUtils.isEmpty(deviceItem.spName) ? null : deviceItem.spName;
        // This effectively final copy is what the copy button puts on the clipboard.
        String finalIccid = iccid;
        floatingWindowDialog = showLongTimeLifeDialog(context, type, iccid, spName, view -> {
            ClipboardUtils.copyToClipboard(context, finalIccid);
            TGToast.showToast(R.string.device_copy_iccid_success);
        });
    }

    public final void dismissFloatingDialog(View view) {
        if (floatingWindowDialog != null && floatingWindowDialog.isShowing()) {
            floatingWindowDialog.dismiss();
        }
    }

    /**
     * Positive seconds are shown as text. Outside Simplified Chinese they are formatted as mm:ss:
     * 125 gives "02:05" and 605 gives "10:05". Zero or less switches the row to the hibernate
     * state, except during initial binding, where nothing changes.
     */
    public final void updateCountdownText(HibernateCountdownView hibernateCountdown, RelativeLayout doorbellFullScreen, boolean isInit, int sec) {
        TGLog.d(TAG, "sec = " + sec + ", fromInit = " + isInit);
        if (sec > 0) {
            String src = String.format(ResourcesUtil.getString(R.string.hibernate_countdown), sec + "");
            //暂不用系统语言，用app内部的语言显示
            if (!LanguageUtils.isSimChinese(TGApplicationBase.getApplicationContext())) { // 中文的显示格式不一样
                long min = sec / 60;
                int second = sec % 60;
                String minStr = min < 10 ? "0" + min : String.valueOf(min);
                String secondStr = minStr + ":";
                // Pads single-digit seconds, so 5 becomes "05".
                secondStr = second < 10 ? secondStr + "0" : secondStr;
                secondStr = secondStr + second;
                src = secondStr;
                hibernateCountdown.getTextView().setVisibility(View.VISIBLE); // 英文的显示格式
            }
            hibernateCountdown.setText(src);
            TGLog.d(TAG, "src = " + src);
        } else {
            if (!isInit) {
                doorbellFullScreen.setOnClickListener(null);
                showHibernateState(hibernateCountdown);
            }
        }
    }

    /**
     * Records the position and shows the waiting icon. Only the first caller creates the timer;
     * later calls return early and their rows are handled by the existing tick. The timer keeps
     * the countdown view from the call that created it.
     */
    public final void startCountdownTimer(DeviceItem deviceItem, HibernateCountdownView hibernateCountdown, RelativeLayout doorbellFullScreen, int position) {
        hibernateCountdown.setImageResource(R.drawable.ic_brirolin_global_wate);
        if (!countDownTimers.contains(position)) {
            TGLog.i(TAG, "handlerTimer add>> " + position);
            countDownTimers.add(position);
        }
        if (countdownTimer != null) {
            return;
        }

        countdownTimer = new HandlerTimer(new Handler()) {
            @Override
            public void onTimer() {
                // With no positions left the timer stops itself. For example, a row with callTime
                // 3 goes to 2, 1 and then 0 on the first three ticks. The fourth tick removes it,
                // and the fifth finds the list empty and cancels.
                if (countDownTimers.isEmpty()) {
                    TGLog.i(getLogTag(), "cancelTimer");
                    showHibernateView(DeviceAdapter.this, hibernateCountdown);
                    cancelTimer();
                    notifyDataSetChanged();
                } else {
                    // Finished positions are collected here and removed after the loop, because
                    // removing while iterating would fail.
                    List<Integer> removeList = new ArrayList<>();
                    for (Integer item : countDownTimers) {
                        //大于0刷新计数
                        DeviceItem deviceItem = mList.get(item);
                        if (deviceItem != null) {
                            if (deviceItem.callTime > 0) {
                                deviceItem.callTime--;
                                TGLog.i(getLogTag(), "handlerTimer callTime>> " + item + ", deviceItem.callTime = " + deviceItem.callTime);
                            } else {
                                TGLog.i(getLogTag(), "handlerTimer callTime>> " + item);
                                showHibernateView(DeviceAdapter.this, hibernateCountdown);
                                removeList.add(item);
                            }
                        }
                    }
                    countDownTimers.removeAll(removeList);
                    // Rebinds every row so that bound rows can show the updated callTime values.
                    notifyItemRangeChanged(0, mList.size(), false);
                }
            }
        };
        countdownTimer.start(1000L, true);
        TGLog.i(TAG, "handlerTimer onTimer>>");
    }

    /**
     * Click callbacks shared by the device rows and the nested doorbell lists; onItemLongClick
     * defaults to a no-op, so implementers may skip it.
     */
    public interface OnItemClickListener {
        /**
         * @param position item位置
         * @param id       点击某个位置的ID
         */
        void onItemClick(int position, int id);
        default void onItemLongClick(int position){

        };

        void onUpdate();
    }

    public interface OnNoItemClickListener {
        void onViewClick();
    }

    /**
     * Called when a nested doorbell list is scrolled to its last item and more messages are needed
     * for that device.
     */
    public interface OnDoorbellLoadListener {
        void onLoadMore(DeviceItem deviceItem);
    }
}
