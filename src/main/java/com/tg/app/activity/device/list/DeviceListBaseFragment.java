package com.tg.app.activity.device.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.DimenUtil;
import com.ixdevex.icam.feat.advert.AdShowListener;
import com.tg.app.R;
import com.tg.app.adapter.DeviceAdapter;
import com.tg.app.adapter.DeviceListAdapter;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.VIVOHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.widget.CommItemDecoration;
import com.tg.app.widget.HorizontalServiceStatusList;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.app.AppStatusObserver;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.msg.MessageActivity;
import com.welveto.custom.app.AppStatusChangeListener;
import com.zaldefen.view.PullLoadMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home device list: the toolbar (drawer, messages, add), the device rows or the empty "add a
 * device" layout, and the pull-to-refresh list with paging. Subclasses load the devices (from the
 * backend, or from the phone for the local list) and decide what a tap does.
 */
public abstract class DeviceListBaseFragment extends BaseFragment implements DeviceAdapter.OnItemClickListener,
        DeviceAdapter.OnNoItemClickListener, DeviceAdapter.OnDoorbellLoadListener, AppStatusChangeListener {

    protected View rootView;
    protected Activity mActivity;
    protected DrawerLayout mDrawerLayout;
    protected ImageButton drawMenu;
    protected ImageButton btnMessage;
    protected View addDeviceHelper;
    protected LinearLayout llMessageLayout;
    protected RelativeLayout llShadowLayout;
    protected HorizontalServiceStatusList mHorServiceStatusList;
    protected View emptyAddLayout;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected PullLoadMore pullLoadMore;
    protected LinearLayoutManager layoutManager;
    protected DeviceAdapter mAdapter;

    /** The rows shown (devices, plus ad and entrance rows). */
    protected final List<DeviceItem> deviceList = new CopyOnWriteArrayList<>();
    /** Every device of the account, for opening a device with its group. */
    protected final List<DeviceItem> deviceFullList = new ArrayList<>();
    protected HashMap<String, MessageDataBean> mDoorbellMaps = new HashMap<>();
    protected int devicePage = 1;
    protected boolean isLocalList = false;
    protected boolean isListDisplay = true;
    protected boolean isSwipeRefresh = false;
    protected boolean firstRequestDone = false;
    protected boolean isFirstShowAD = true;
    protected boolean isAdFeedBackClick = false;
    protected boolean shouldShowTopBar = true;
    /** The server's device total (not the rows loaded so far). */
    protected int deviceCount;
    /** Area under the list (the last failed 4G add); it may be absent. */
    protected View bottomExtraContainer;
    private boolean skipUpdateUiNotify = false;
    private MineViewContainer mineViewContainer;

    private NormalHandler normalHandler;

    public abstract void buildAdapter();

    /** Loads the devices; fetchCount is a page size. */
    public abstract void getCameraList(int fetchCount);

    /** The "add a device" button. */
    @Override
    public abstract void onViewClick();

    @Override
    public abstract void onItemClick(int position, int id);

    /** Back was pressed on the home screen; true when handled here. */
    public abstract boolean onBackKeyClicked();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_gg_brirolin_device_list, container, false);
        normalHandler = new NormalHandler(this);
        mDrawerLayout = mActivity != null ? mActivity.findViewById(R.id.drawer_layout) : null;
        drawMenu = rootView.findViewById(R.id.draw_menu);
        btnMessage = rootView.findViewById(R.id.btn_brirolin_device_list_message);
        addDeviceHelper = rootView.findViewById(R.id.btn_device_list_add_helper);
        llMessageLayout = rootView.findViewById(R.id.ll_device_list_message);
        llShadowLayout = rootView.findViewById(R.id.rl_device_list_shadow);
        mHorServiceStatusList = rootView.findViewById(R.id.hor_service_status_list);
        emptyAddLayout = rootView.findViewById(R.id.lin_device_list_empty_add);
        bottomExtraContainer = rootView.findViewById(R.id.bottom_extra_container);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe);
        recyclerView = rootView.findViewById(R.id.recycle);
        layoutManager = new LinearLayoutManager(getContext());
        if (recyclerView.getItemAnimator() instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DimenUtil.dp2px(getContext(), 10)));
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + DimenUtil.dp2px(getContext(), 80));
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        drawMenu.setOnClickListener(v -> onDrawerClicked());
        btnMessage.setOnClickListener(v -> openMessages());
        View add = rootView.findViewById(R.id.btn_device_list_item_add_list);
        if (add != null) {
            add.setOnClickListener(v -> onViewClick());
        }
        if (addDeviceHelper != null) {
            addDeviceHelper.setOnClickListener(v -> onViewClick());
        }
        buildAdapter();
        AppStatusObserver.getInstance().registerListener(this);
        return rootView;
    }

    /** A view of this page's layout. */
    public <T extends View> T findViewById(@IdRes int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    private void onSwipeRefresh() {
        isSwipeRefresh = true;
        devicePage = 1;
        getCameraList(10);
    }

    private void openMessages() {
        Intent intent = new Intent(getContext(), MessageActivity.class);
        // Every device of the account (as the startup sync hands them on), not only the loaded pages.
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices",
                deviceFullList.isEmpty() ? deviceList : deviceFullList);
        startActivity(intent);
        BadgeHelper.getInstance().reportSpm("homepage_messageicon");
    }

    /** Shows the devices as a list. */
    public void listAdapter() {
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DeviceListAdapter adapter = new DeviceListAdapter(getContext(), deviceList);
        adapter.setDoorbellMaps(mDoorbellMaps);
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener(this, this, null);
        adapter.setOnDoorbellLoadListener(this);
        mAdapter = adapter;
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(layoutManager);
        isListDisplay = true;
    }

    public void listDisplay(boolean isCard) {
        isListDisplay = true;
        listAdapter();
        if (deviceList.isEmpty()) {
            emptyDisplay(isCard);
        }
    }

    /** No device: the "add a device" layout shows instead of the list. */
    public void emptyDisplay(boolean isCard) {
        if (emptyAddLayout != null) {
            emptyAddLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
    }

    /** Shows the rows, or the empty layout when there are none. */
    public void updateUI() {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        if (mineViewContainer != null) {
            mineViewContainer.setDeviceCount(deviceCount);
        }
        boolean skipNotify = skipUpdateUiNotify;
        skipUpdateUiNotify = false;
        if (!deviceList.isEmpty()) {
            if (mAdapter != null && !skipNotify) {
                mAdapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyAddLayout != null) {
                emptyAddLayout.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            if (emptyAddLayout != null) {
                emptyAddLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Puts the device list's native ad after the last device once every page is loaded. */
    public void addDeviceListNativeAd(boolean refresh, boolean hasMore) {
        if (isLocalList || !isListDisplay || hasMore || deviceList.isEmpty()
                || !AdHelper.getInstance().showDeviceListNativeAd()) {
            return;
        }
        for (int i = deviceList.size() - 1; i >= 0; i--) {
            if (deviceList.get(i).itemType == 9) {
                if (!refresh) {
                    return;
                }
                deviceList.remove(i);
            }
        }
        DeviceListAdapter.DeviceAdItem adItem = new DeviceListAdapter.DeviceAdItem();
        adItem.tgNativeAdBean = AdHelper.getInstance().getDeviceListNativeAd();
        deviceList.add(adItem);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** No page remains: loads the device list's native ad, which addDeviceListNativeAd puts in. */
    public void loadAD() {
        if (isLocalList || getActivity() == null || !AdHelper.getInstance().showDeviceListNativeAd()) {
            return;
        }
        AdHelper.getInstance().loadDeviceListNativeAd(getActivity(), null, 0, false);
    }

    /** The adapter was already notified: the next updateUI does not notify it again. */
    public void skipNextUpdateUiNotify() {
        skipUpdateUiNotify = true;
    }

    public List<DeviceItem> getDeviceList() {
        return deviceList;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    /** The "me" page, which shows the device count. */
    public void setMineViewContainer(MineViewContainer container) {
        mineViewContainer = container;
        if (container != null) {
            container.setDeviceCount(deviceCount);
        }
    }

    /** Puts the badge helper's count on the launcher icon. */
    public void setAppBadgeNum() {
        Context context = getContext();
        if (context != null) {
            VIVOHelper.setBadge(context, BadgeHelper.getInstance().getAppBadgeNum());
        }
    }

    public void showBottomExtraContainer() {
        setBottomExtraContainerVisibility(View.VISIBLE);
    }

    public void hideBottomExtraContainer() {
        setBottomExtraContainerVisibility(View.GONE);
    }

    private void setBottomExtraContainerVisibility(int visibility) {
        if (bottomExtraContainer != null && bottomExtraContainer.getVisibility() != visibility) {
            bottomExtraContainer.setVisibility(visibility);
            onBottomExtraContainerVisibilityChanged(visibility);
        }
    }

    /** The home screen hears when this page's ads show and close. */
    public void addAdShowListener(AdShowListener listener) {
        AdHelper.getInstance().addShowListener(listener);
    }

    /** A firmware upgrade finished and was confirmed: the list is fetched again. */
    @Override
    public void onUpdate() {
        devicePage = 1;
        getCameraList(10);
    }

    /** The location permission was answered; a grant reloads the list. */
    public void onPermission(boolean allow) {
        if (allow) {
            getCameraList(10);
        }
    }

    /** Opens a device's page; code tells which part (e.g. its doorbell events). */
    public void openDevice(DeviceItem deviceItem, int code) {
        DeviceHelper.openDevice(getActivity(), deviceItem, code);
    }

    /** Removes a device kept on the phone (the local list). */
    public void deleteLocalDevice(DeviceItem item, View view) {
        if (ObjectBoxUtil.getDeviceItem() != null) {
            ObjectBoxUtil.getDeviceItem().query(DeviceItem_.uuid.equal(item.uuid)).build().remove();
        }
        deviceList.remove(item);
        updateUI();
    }

    /** The drawer button: opens the drawer of the home screen. */
    public void onDrawerClicked() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onLoadMore(DeviceItem deviceItem) {
    }

    /** The home screen came back from another screen. */
    public void onActivityRestart() {
    }

    /** The second bottom tab was tapped again while shown. */
    public void onBottomTabSecondClick() {
    }

    /** The bottom extra area was shown or hidden. */
    public void onBottomExtraContainerVisibilityChanged(int visibility) {
    }

    public void onSearchTextChanged() {
    }

    public void onDeviceListNativeAdClosed() {
    }

    @Override
    public void onStatusChange(Activity activity, int activityNumber, int status) {
    }

    public void sendNormalMessage(Message msg) {
        if (normalHandler != null) {
            normalHandler.sendMessage(msg);
        }
    }

    public void showLoading() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public void hideLoading() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void showToast(String msg) {
        TGToast.showToast(msg);
    }

    public void showToast(int resId) {
        TGToast.showToast(resId);
    }

    @Override
    public void onDestroyView() {
        AppStatusObserver.getInstance().unregisterListener(this);
        if (normalHandler != null) {
            normalHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
