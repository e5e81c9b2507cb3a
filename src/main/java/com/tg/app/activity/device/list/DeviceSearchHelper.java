/*
 * Adds a keyword search to the device list that asks the backend for matching devices and shows
 * them in a separate RecyclerView, hiding the original list while a search is active. init runs
 * once and only when there are more than SEARCH_MIN_DEVICE_COUNT devices; it finds the search
 * views in the fragment layout or creates them inside rl_devicelist, then attaches the listeners.
 * The keyboard search key or Enter calls search, which shows a loading panel and subscribes to the
 * remote query. Responses are applied only while isSearchValid still holds. exitSearchMode,
 * reached through the cancel button or onBackPressed, invalidates the request and restores the
 * original list.
 */
package com.tg.app.activity.device.list;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DevicePaginationResp;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.app.R;
import com.tg.app.adapter.SearchDeviceListAdapter2;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.icam.appcommon.android.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表搜索管理类
 * <p>
 * 负责处理设备列表的搜索功能，包括搜索UI管理、搜索逻辑和结果处理。
 */
public class DeviceSearchHelper {
    public static final String TAG = "DeviceSearchHelper";

    /**
     * 触发搜索的最低设备数量
     * 当设备列表中的设备数量超过此值时，才会自动初始化搜索功能
     */
    public static final int SEARCH_MIN_DEVICE_COUNT = 10;


    // 依赖的 Fragment 和 rootView
    public final DeviceListFragment fragment;
    /**
     * Only used to find rl_devicelist; every search view is looked up or added under that
     * container.
     */
    public final ViewGroup rootView;

    // 是否已初始化
    public boolean initialized = false;

    // 搜索相关状态
    public String searchKeyword = "";
    /**
     * Generation counter for requests. close increments it and each search captures the new value.
     * For example, a search for "cam" captures 1, then exiting calls close and the counter becomes
     * 2, so a late response tagged 1 fails isSearchValid and is dropped.
     */
    public long searchSequence = 0;
    /**
     * Set by search and cleared only by exitSearchMode; it keeps the cancel button visible and
     * gates whether responses may still change the views.
     */
    public boolean searchMode = false;
    /**
     * Subscription of the request in flight, stored in onSubscribe; close disposes it and clears
     * the reference, so it is null whenever no request is pending.
     */
    public @Nullable
    Disposable searchDisposable;

    // 数据源
    public List<DeviceItem> searchResults = new ArrayList<>();

    // 原始列表容器
    public View originalListContainer;

    // 搜索UI组件
    public LinearLayout searchBarContainer;
    /**
     * init checks this field after initSearchViews to decide whether search is enabled; the
     * remaining view fields are dereferenced without null checks.
     */
    public EditText etSearch;
    public ImageView clearIcon;
    public TextView tvCancel;

    // 搜索结果RecyclerView
    public RecyclerView searchRecyclerView;
    /**
     * Built over the searchResults list itself, so the helper updates it by mutating that list and
     * calling notifyDataSetChanged; reassigning searchResults would detach it from the adapter.
     */
    public SearchDeviceListAdapter2 searchAdapter;
    /**
     * Holds both the loading panel and the no-result panel; the show methods switch between them
     * by toggling the two child containers.
     */
    public LinearLayout searchEmptyContainer;
    public LinearLayout loadingContainer;
    public LinearLayout noResultContainer;
    public TextView loadingText;
    public TextView noResultText;

    /**
     * Only stores references; no view is touched until init is called.
     */
    public DeviceSearchHelper(@NonNull DeviceListFragment fragment, @NonNull ViewGroup rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    /**
     * 初始化halper，在设备列表加载完成后调用
     *
     * @param totalDeviceCount 设备总数
     */
    public void init(int totalDeviceCount) {
        // Makes init idempotent, so repeated list loads do not register the listeners twice.
        if (initialized) {
            return;
        }
        Log.i(TAG, "init() called with totalDeviceCount: " + totalDeviceCount);

        // 设备数量不足时，不启用搜索功能
        if (totalDeviceCount <= SEARCH_MIN_DEVICE_COUNT) {
            // With the threshold of 10, a list of exactly 10 devices gets no search and 11 enables
            // it; initialized stays false, so a later call with a larger count can still enable
            // it.
            Log.i(TAG, "Device count not enough, search disabled");
            return;
        }

        Log.i(TAG, "Initializing search views...");
        initSearchViews();
        // initSearchViews returns early without assigning etSearch when the root view, the context
        // or rl_devicelist is missing; initialized then stays false and a later init can retry.
        if (etSearch == null) {
            Log.e(TAG, "Search views not available, init skipped");
            return;
        }
        setupListeners();
        initialized = true;
        Log.i(TAG, "Search initialization completed");
    }

    /**
     * 判断是否处于搜索模式
     */
    public boolean isSearchMode() {
        return searchMode;
    }

    /**
     * 处理返回键 - 退出搜索模式
     *
     * @return true 表示已处理，false 表示未处理
     */
    public boolean onBackPressed() {
        // Back is consumed only while results are shown, so the host handles it normally
        // otherwise.
        if (searchMode) {
            exitSearchMode();
            return true;
        }
        return false;
    }

    /**
     * 退出搜索模式 - 恢复原始索引列表
     */
    public void exitSearchMode() {
        // 使旧的搜索结果失效，避免退出搜索后迟到的网络响应重新打开搜索视图。
        close();
        // Cleared after close, so a response already queued on the main thread fails both the
        // sequence check and the mode check.
        searchMode = false;
        searchKeyword = "";
        // Uses the view fields without checks, so it relies on init having completed; through
        // onBackPressed it runs only in search mode, which only search sets. Setting empty text
        // also makes the text watcher hide the clear icon.
        etSearch.setText("");
        etSearch.clearFocus();
        // Hidden explicitly because clearFocus triggers the focus listener only if the field
        // actually held focus.
        tvCancel.setVisibility(View.GONE);

        // 隐藏搜索结果，显示原始列表容器
        searchRecyclerView.setVisibility(View.GONE);
        searchEmptyContainer.setVisibility(View.GONE);
        if (originalListContainer != null) {
            originalListContainer.setVisibility(View.VISIBLE);
        }

        if (searchBarContainer != null) {
            searchBarContainer.setVisibility(View.VISIBLE);  // 恢复搜索栏
        }

        hideKeyboard();
        // Lets the fragment react once the original list is visible again.
        fragment.onSharedSearchClosed();
    }

    /**
     * 获取搜索结果中的设备（通过位置索引）
     *
     * @param position 在搜索结果中的位置
     * @return 设备对象，如果位置无效则返回 null
     */
    @Nullable
    public DeviceItem getSearchResultDevice(int position) {
        // Returns null for negative or out-of-range positions; with three results, position 3
        // gives null.
        if (searchResults == null || position < 0 || position >= searchResults.size()) {
            return null;
        }
        return searchResults.get(position);
    }

    /**
     * Increments the counter before disposing, so a response already delivered to the main thread
     * is still rejected by isSearchValid. It is called both when a new search starts and when
     * search mode ends.
     */
    public void close() {
        searchSequence++;
        Disposable searchDisposableLocal = searchDisposable;
        if (searchDisposableLocal != null) {
            searchDisposableLocal.dispose();
        }
        searchDisposable = null;
    }

    /**
     * An empty keyword returns before any state changes; since onEditorAction trims the text,
     * whitespace-only input does nothing.
     */
    public final void search(@NonNull String keyword) {
        if (keyword.isEmpty()) return;

        // 使用精确设备查询进行远端搜索，支持多用户隔离
        close();
        // Read after close so the request is tagged with the new generation value.
        long index = searchSequence;
        // Captured so results are discarded if the fragment reports a different account scope by
        // the time the response arrives.
        String accountScope = fragment.getDeviceAccountScope();
        searchKeyword = keyword;
        searchMode = true;

        // 复制原始列表的点击监听器
        bindClickListeners();

        // 隐藏键盘
        hideKeyboard();
        // Passing false still leaves the cancel button visible, because searchMode was set to true
        // above.
        updateCancelVisibility(false);

        // Hides the original list and shows the loading panel with the keyword until a callback
        // replaces it.
        showSearchLoading(keyword);

        // 使用精确设备查询，传入 keyword 参数
        DeviceQuery.INSTANCE.queryMultipleFull(1, 10000, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<DevicePaginationResp>>() {
                    // Runs on subscription, before any result, so a close that happens during the
                    // request can dispose it.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        DeviceSearchHelper.this.searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull RxResponse<DevicePaginationResp> response) {
                        // Drops stale results: a newer search, an exit, a destroyed view or a
                        // changed account all invalidate this request.
                        if (!isSearchValid(index, accountScope)) {
                            return;
                        }

                        // A success flag with null content is treated like a failure; success with
                        // an empty device list reaches the no-result panel through
                        // handleSearchResult.
                        if (response.isSuccess && response.content != null) {
                            List<DeviceItem> filteredDevices = response.content.getDevices();
                            handleSearchResult(filteredDevices, keyword);
                        } else {
                            // API 调用失败时，显示错误提示
                            showNetworkError(keyword);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors from invalidated requests are ignored as well, so no toast
                        // appears after the user has left search mode.
                        if (!isSearchValid(index, accountScope)) {
                            return;
                        }
                        TGLog.e(TAG, "Search error: " + e.getMessage());
                        // 网络错误时，显示错误提示
                        showNetworkError(keyword);
                    }

                    // Nothing to do here, because onNext or onError has already set the final
                    // panel.
                    @Override
                    public void onComplete() {
                        // 最终搜索状态由onNext或onError显示，这里不再报告失败
                    }
                });
    }

    /**
     * 处理搜索结果，刷新搜索结果列表
     */
    public final void handleSearchResult(@Nullable List<DeviceItem> filteredDevices, @NonNull String keyword) {
        // Runs on the main thread because of observeOn, which allows direct view updates.
        Log.i(TAG, "handleSearchResult: 收到 " + (filteredDevices != null ? filteredDevices.size() : 0) + " 个设备");
        
        // Cleared before branching, so an empty response also empties the adapter list.
        searchResults.clear();
        
        if (filteredDevices == null || filteredDevices.isEmpty()) {
            // 没有过滤结果，显示无结果提示
            showNoResult(keyword);
        } else {
            // 为每个设备读取缓存的电量信息（避免搜索结果中电池设备状态丢失）
            for (DeviceItem device : filteredDevices) {
                // The cached value is read as three underscore-separated integers in the order
                // qoe, charging, low_battery; for example "80_1_0" sets qoe 80, charging 1 and
                // low_battery 0.
                String batteryInfo = PreferenceUtil.getString(
                    fragment.getContext(), 
                    "device_battery_uuid_" + device.uuid);
                
                if (!TextUtils.isEmpty(batteryInfo)) {
                    String[] batteryArray = batteryInfo.split("_");
                    // Values with a different number of parts are ignored. A non-numeric part is
                    // logged, but fields parsed before it stay set: "80_x_0" leaves qoe at 80.
                    if (batteryArray.length == 3) {
                        try {
                            device.qoe = Integer.parseInt(batteryArray[0]);
                            device.charging = Integer.parseInt(batteryArray[1]);
                            device.low_battery = Integer.parseInt(batteryArray[2]);
                            
                            Log.i(TAG, "handleSearchResult: 从缓存读取电量信息 - device=" + device.name 
                                    + ", qoe=" + device.qoe 
                                    + ", charging=" + device.charging 
                                    + ", low_battery=" + device.low_battery);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "handleSearchResult: 解析电量信息失败", e);
                        }
                    }
                }
            }
            
            // Adds the same objects that were updated in place above, so the adapter sees the
            // cached battery fields.
            searchResults.addAll(filteredDevices);
            Log.i(TAG, "handleSearchResult: 添加到列表，当前列表大小=" + searchResults.size());
            
            // 打印每个设备的信息
            for (int i = 0; i < searchResults.size(); i++) {
                DeviceItem device = searchResults.get(i);
                Log.i(TAG, "Device[" + i + "]: name=" + device.name 
                        + ", device_type=" + device.device_type
                        + ", charging=" + device.charging
                        + ", qoe=" + device.qoe
                        + ", isBattery=" + DeviceHelper.isBatteryDevice(device)
                        + ", isSolar=" + DeviceHelper.isSolar(device));
            }
            
            // Only reached for a non-empty list; the empty case has already shown the no-result
            // panel.
            showSearchResults();
        }
        
        // 通知适配器数据变化
        if (searchAdapter != null) {
            Log.i(TAG, "handleSearchResult: adapter类型=" + searchAdapter.getClass().getName());
            Log.i(TAG, "handleSearchResult: adapter=" + searchAdapter);
            Log.i(TAG, "handleSearchResult: searchRecyclerView.adapter=" + searchRecyclerView.getAdapter());
            Log.i(TAG, "handleSearchResult: adapter是否相同=" + (searchAdapter == searchRecyclerView.getAdapter()));
            
            // Called in both branches so the adapter matches the cleared or refilled list.
            searchAdapter.notifyDataSetChanged();
            Log.i(TAG, "handleSearchResult: adapter已通知更新，itemCount=" + searchAdapter.getItemCount());
        }
    }

    /**
     * All four conditions must hold: same generation, still in search mode, fragment view not
     * destroyed, and the same account scope as when the request started.
     */
    public final boolean isSearchValid(long index, @NonNull String accountScope) {
        return index == searchSequence
                && searchMode
                && fragment.getView() != null
                && accountScope.equals(fragment.getDeviceAccountScope());
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        // Needs both the activity and the search field, because the keyboard is hidden using
        // etSearch's window token.
        if (fragment.getActivity() == null || etSearch == null) return;
        InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    /**
     * Each part is taken from the layout when present and created otherwise. Created views are
     * inserted at index 0 of rl_devicelist, below the existing children.
     */
    public final void initSearchViews() {
        Log.i(TAG, "initSearchViews: 开始初始化搜索视图");
        Log.i(TAG, "rootView = " + rootView);
        
        if (rootView == null) {
            Log.e(TAG, "initSearchViews: rootView is null, skip init");
            return;
        }
        if (fragment == null || fragment.getContext() == null) {
            Log.e(TAG, "initSearchViews: fragment/context is null, skip init");
            return;
        }

        // 找到 rl_devicelist 作为父容器
        ViewGroup rlDeviceList = rootView.findViewById(R.id.rl_devicelist);
        // Without this container nothing is assigned and init treats search as unavailable.
        if (rlDeviceList == null) {
            Log.e(TAG, "找不到 rl_devicelist");
            return;
        }

        // 获取搜索栏容器
        searchBarContainer = rlDeviceList.findViewById(R.id.search_bar_container);
        Log.i(TAG, "searchBarContainer from findViewById = " + searchBarContainer);
        
        // 如果布局中没有搜索栏，动态添加
        if (searchBarContainer == null) {
            Log.i(TAG, "动态创建搜索栏");
            // Inflated with the parent for layout params but not attached; the view is added
            // explicitly after its RelativeLayout rules are set.
            searchBarContainer = (LinearLayout) LayoutInflater.from(fragment.getContext())
                    .inflate(R.layout.layout_device_search_bar, rlDeviceList, false);

            // 设置布局参数：在 toolbar 下方
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Anchors the new bar under the toolbar; the id set just after lets other views anchor
            // to the bar.
            params.addRule(RelativeLayout.BELOW, R.id.rl_devicelist_toolbar);
            searchBarContainer.setLayoutParams(params);
            searchBarContainer.setId(R.id.search_bar_container);
            rlDeviceList.addView(searchBarContainer);
            Log.i(TAG, "搜索栏已添加到 toolbar 下方");
            
            // 更新 bluetoothAddHintBar 的位置到搜索栏下方
            View bluetoothHintBar = rlDeviceList.findViewById(R.id.bluetoothAddHintBar);
            if (bluetoothHintBar != null) {
                RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) bluetoothHintBar.getLayoutParams();
                // The old BELOW rule is removed first so the hint bar ends up under the new search
                // bar instead of overlapping it.
                hintParams.removeRule(RelativeLayout.BELOW);
                hintParams.addRule(RelativeLayout.BELOW, R.id.search_bar_container);
                bluetoothHintBar.setLayoutParams(hintParams);
                Log.i(TAG, "bluetoothAddHintBar 布局已更新，位于搜索栏下方");
            }
        }

        // 获取搜索栏内部视图
        etSearch = searchBarContainer.findViewById(R.id.et_search);
        // The inflated bar or the bar from the layout must contain et_search, iv_clear and
        // tv_cancel; setupListeners uses them without checks.
        clearIcon = searchBarContainer.findViewById(R.id.iv_clear);
        tvCancel = searchBarContainer.findViewById(R.id.tv_cancel);
        Log.i(TAG, "etSearch = " + etSearch + ", ivClear = " + clearIcon + ", tvCancel = " + tvCancel);

        searchRecyclerView = rlDeviceList.findViewById(R.id.search_recycler_view);
        
        // 如果 RecyclerView 未找到，动态创建
        if (searchRecyclerView == null) {
            Log.i(TAG, "动态创建搜索结果 RecyclerView");
            // A created list fills the space below the bluetooth hint bar and stays hidden until
            // results are shown.
            searchRecyclerView = new androidx.recyclerview.widget.RecyclerView(fragment.getContext());
            searchRecyclerView.setId(R.id.search_recycler_view);
            
            // 设置布局参数：在 bluetoothAddHintBar 下方，填满剩余空间
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            params.addRule(RelativeLayout.BELOW, R.id.bluetoothAddHintBar);
            searchRecyclerView.setLayoutParams(params);
            searchRecyclerView.setVisibility(View.GONE);  // 开始隐藏
            
            searchRecyclerView.setBackgroundColor(Color.TRANSPARENT);  // 透明背景
            searchRecyclerView.setPadding(0, 0, 0, 0);  // 移除内边距
            searchRecyclerView.setClipToPadding(false);  // 允许内容超出padding
            searchRecyclerView.setElevation(0);  // 移除阴影
            
            // 添加到底层（index 0）
            rlDeviceList.addView(searchRecyclerView, 0);
            // Index 0 places it first in drawing order, beneath the other children.
            Log.i(TAG, "搜索结果 RecyclerView 已添加到底层");
        }
        
        // 暂时创建空的 adapter 占位，真正的数据在 handleSearchResult 中设置
        searchAdapter = new SearchDeviceListAdapter2(fragment.getContext(), searchResults);
        // Created on every call over the shared searchResults list, so any earlier contents remain
        // visible to the new adapter.
        Log.i(TAG, "创建SearchDeviceListAdapter: " + searchAdapter + ", list size=" + searchResults.size());
        // The layout manager and adapter are set even when the RecyclerView came from the layout.
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        searchRecyclerView.setAdapter(searchAdapter);
        Log.i(TAG, "RecyclerView.adapter已设置: " + searchRecyclerView.getAdapter());
        
        // 搜索结果列表：每个item间隔5dp（去掉水平边距）
        if (searchRecyclerView.getItemDecorationCount() == 0) {
            // Converts 5dp to pixels: at density 3.0 this gives 15px. The count check avoids
            // stacking a second decoration on a RecyclerView that already has one.
            int pxSpacing = (int) (5 * fragment.getContext().getResources().getDisplayMetrics().density);
            searchRecyclerView.addItemDecoration(CommItemDecoration.createVertical(0, pxSpacing));
            Log.i(TAG, "添加 ItemDecoration，间距=" + pxSpacing + "px (5dp)");
        } else {
            Log.i(TAG, "ItemDecoration 已存在，跳过添加");
        }
        Log.i(TAG, "搜索结果 Adapter 已初始化，点击监听器将在搜索时设置");
        
        // 获取空状态容器
        searchEmptyContainer = rlDeviceList.findViewById(R.id.search_empty_container);
        
        // 如果空状态容器未找到，动态创建
        if (searchEmptyContainer == null) {
            Log.i(TAG, "动态创建空状态布局");
            // Created like the results list: below the hint bar, hidden at first and added at
            // index 0.
            searchEmptyContainer = (LinearLayout) LayoutInflater.from(fragment.getContext())
                    .inflate(R.layout.layout_search_empty_state, rlDeviceList, false);
            
            // 设置布局参数：在 bluetoothAddHintBar 下方，填满剩余空间
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            params.addRule(RelativeLayout.BELOW, R.id.bluetoothAddHintBar);
            searchEmptyContainer.setLayoutParams(params);
            searchEmptyContainer.setId(R.id.search_empty_container);
            searchEmptyContainer.setVisibility(View.GONE);  // 开始隐藏
            // 移除阴影（elevation = 0）
            searchEmptyContainer.setElevation(0);
            
            // 添加到底层（index 0）
            rlDeviceList.addView(searchEmptyContainer, 0);
            Log.i(TAG, "空状态布局已添加到底层");
        }
        
        // Looked up inside the container whether it was found or inflated, so either layout must
        // contain these four ids.
        loadingContainer = searchEmptyContainer.findViewById(R.id.loading_container);
        noResultContainer = searchEmptyContainer.findViewById(R.id.no_result_container);
        loadingText = searchEmptyContainer.findViewById(R.id.tv_loading_text);
        noResultText = searchEmptyContainer.findViewById(R.id.tv_no_result_text);
        
        // 获取原始列表容器 swipe
        originalListContainer = rlDeviceList.findViewById(R.id.swipe);
        Log.i(TAG, "originalListContainer (swipe) = " + originalListContainer);

        // 搜索栏初始状态是可见的（用于搜索）
        searchBarContainer.setVisibility(View.VISIBLE);
        // The bar stays visible even when search is not active, so the user can start a search at
        // any time.
        Log.i(TAG, "搜索栏已设置为可见");
    }

    /**
     * The button shows while the field has focus or results are displayed; after a search that
     * removed focus it still shows because searchMode is true.
     */
    public final void updateCancelVisibility(boolean hasFocus) {
        if (hasFocus || searchMode) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定点击监听器到搜索 adapter
     * 如果 adapter 的监听器已经被设置，不再覆盖
     */
    public final void bindClickListeners() {
        // Copies the listeners from the original adapter only once. If the original adapter has no
        // item listener yet, nothing is copied and the copy is retried on the next search.
        if (searchAdapter == null) {
            Log.w(TAG, "searchAdapter 为空");
            return;
        }
        
        // 如果 adapter 的监听器已经被设置，不再覆盖
        if (searchAdapter.onItemClickListener != null) {
            Log.i(TAG, "搜索 adapter 已有点击监听器");
            return;
        }
        
        // 从原始 adapter 复制监听器
        if (fragment != null) {
            // The no-item and permission listeners are copied only together with a non-null item
            // listener.
            if (fragment.mAdapter != null && fragment.mAdapter.onItemClickListener != null) {
                searchAdapter.onItemClickListener = fragment.mAdapter.onItemClickListener;
                searchAdapter.onNoItemClickListener = fragment.mAdapter.onNoItemClickListener;
                searchAdapter.onPermissionListener = fragment.mAdapter.onPermissionListener;
                Log.i(TAG, "搜索 adapter 点击监听器已设置");
                return;
            }
            Log.w(TAG, "原始 adapter 或其点击监听器为空，mAdapter=" + fragment.mAdapter);
        }
    }

    /**
     * Requires initSearchViews to have found etSearch, clearIcon and tvCancel, which init ensures
     * before calling it.
     */
    public final void setupListeners() {
        // 搜索框焦点监听
        etSearch.setOnFocusChangeListener((v, hasFocus) -> {
            onSearchFocusChanged(v, hasFocus);
        });

        // 搜索框文本变化监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear icon follows the text length; typing never starts a search.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 只更新清除按钮的显示状态，不自动搜索
                // 搜索将在用户按下键盘搜索键时执行
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 监听键盘搜索键
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            return onEditorAction(v, actionId, event);
        });

        clearIcon.setOnClickListener(v -> {
            onClearClick(v);
        });

        // 取消按钮点击
        tvCancel.setOnClickListener(v -> {
            onCancelClick(v);
        });

        // 初始状态隐藏取消按钮和失去焦点
        tvCancel.setVisibility(View.GONE);
        // The cancel button starts hidden and focus is dropped, so the bar appears idle until the
        // user taps it.
        etSearch.clearFocus();
    }

    /**
     * Accepts the IME search action or an Enter key event and returns true to consume it; other
     * actions return false so default handling continues.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String keyword = etSearch.getText().toString().trim();
            search(keyword);
            return true;
        }
        return false;
    }

    /**
     * Clears the text and refocuses the field, so the cancel button stays visible; it neither
     * leaves search mode nor clears the current results.
     */
    public final void onClearClick(View v) {
        etSearch.setText("");
        etSearch.requestFocus();
    }

    /**
     * 搜索框焦点变化回调
     */
    public final void onSearchFocusChanged(View v, boolean hasFocus) {
        // Focus changes only affect the cancel button.
        updateCancelVisibility(hasFocus);
    }

    /**
     * 取消按钮点击回调
     */
    public final void onCancelClick(View v) {
        // Cancel behaves the same as the back key while in search mode.
        exitSearchMode();
    }
    
    /**
     * 显示搜索结果
     */
    public final void showSearchResults() {
        // The empty-state container is hidden so the results list becomes the only visible search
        // view.
        Log.i(TAG, "showSearchResults: 显示搜索结果，列表大小=" + searchResults.size());
        
        searchEmptyContainer.setVisibility(View.GONE);
        searchRecyclerView.setVisibility(View.VISIBLE);
        searchRecyclerView.requestLayout();
        // Posted so the scroll to the top runs after the requested layout pass.
        searchRecyclerView.post(this::scrollResultsToTop);
    }
    
    /**
     * 显示无搜索结果提示
     */
    public final void showNoResult(@NonNull String keyword) {
        // Both the no-result case and the error case end here; the keyword is inserted into the
        // no_search_result format string.
        searchRecyclerView.setVisibility(View.GONE);
        searchEmptyContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        noResultContainer.setVisibility(View.VISIBLE);
        noResultText.setText(String.format(ResourcesUtil.getString(com.welveto.custom.R.string.no_search_result), keyword));
    }
    
    /**
     * 显示网络错误提示
     */
    public final void showNetworkError(@NonNull String keyword) {
        // 显示 Toast 提示用户网络错误
        if (fragment.getContext() != null) {
            // The toast is shown only while the fragment has a context; the no-result panel is
            // shown either way.
            android.widget.Toast.makeText(fragment.getContext(), 
                ResourcesUtil.getString(com.welveto.custom.R.string.network_error), 
                android.widget.Toast.LENGTH_SHORT).show();
        }
        // 显示无结果提示
        showNoResult(keyword);
    }

    /**
     * 搜索进行中，显示全屏loading。
     */
    public final void showSearchLoading(@NonNull String keyword) {
        // The original list is hidden before the request starts and comes back only through
        // exitSearchMode.
        if (originalListContainer != null) {
            originalListContainer.setVisibility(View.GONE);
        }
        searchRecyclerView.setVisibility(View.GONE);
        searchEmptyContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        noResultContainer.setVisibility(View.GONE);
        loadingText.setText(String.format(ResourcesUtil.getString(com.welveto.custom.R.string.searching_2), keyword));
    }

    /**
     * Runs through post from showSearchResults, so the RecyclerView has been laid out when it
     * scrolls.
     */
    public final void scrollResultsToTop() {
        searchRecyclerView.scrollToPosition(0);
        Log.i(TAG, "showSearchResults: RecyclerView已滚动到顶部");
        Log.i(TAG, "showSearchResults: RecyclerView.visibility=" + searchRecyclerView.getVisibility());
        Log.i(TAG, "showSearchResults: RecyclerView.width=" + searchRecyclerView.getWidth() 
                + ", height=" + searchRecyclerView.getHeight());
        Log.i(TAG, "showSearchResults: RecyclerView.childCount=" + searchRecyclerView.getChildCount());
        Log.i(TAG, "showSearchResults: Adapter.itemCount=" + (searchAdapter != null ? searchAdapter.getItemCount() : "null"));
    }
}
