/*
 * Full-screen horizontal pager over a list of event messages, one item per page.
 * onMessageItemClick puts the item list and device list into the application's global object store
 * and starts this activity. onCreate reads them back through loadIntentData, then builds the
 * toolbar and the adapter in setupViews and setupAdapter. For devices that need it, the global
 * soft-decoder flag is switched on at creation and off at destruction. Horizontal swiping is
 * disabled in landscape through ScrollableLayoutManager.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.zaldefen.helper.GridPagerSnapHelper;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.tg.appcommon.android.FixMemLeak;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.media.MediaDecoderConfig;
import com.tg.message.R;
import com.tg.message.adapter.SentryMessageViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心通用播放页面
 */
public class AiSentryMessagePlayActivity extends BaseActivity {

    public static final String TAG_PLAY = "AiSentryMessagePlayActivity#";
    public static final String TAG_ACTIVITY = TAG_PLAY + "Activity";

    /**
     * Used both as the global-store key and as the intent extra name for the fallback list.
     */
    public static final String ITEMS_LIST_KEY = "items_list";
    public final MessageDataBean.ItemsBean eventItem = null;
    protected RecyclerView recyclerView;
    public List<DeviceItem> deviceList;
    public LinearLayoutManager layoutManager;
    public SentryMessageViewAdapter adapter;
    public GridPagerSnapHelper snapHelper;

    public List<MessageDataBean.ItemsBean> itemsList;
    public boolean needBlur = false;
    public DeviceItem deviceItem;
    /**
     * Read from the "ext_push_orgin" extra, defaulting to 0, and passed unchanged to the adapter.
     */
    public int pushOrigin = 0;

    //part 1 生命周期方法
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_sentry_play);
        Intent intent = getIntent();
        // Must precede the decoder check and setupViews, because both read deviceItem and the
        // adapter is built from itemsList and pushOrigin.
        loadIntentData(intent);

        if (DeviceItemHelper.isShouldSoftDecoder(deviceItem)) {
            MediaDecoderConfig.getInstance().setUseSystemSoftDecoder(true);
        }

        Window window = getWindow();
        // Read before setupViews, which passes it into the adapter.
        needBlur = intent.getBooleanExtra("need_blur", false);

        hideActionBar();
        window.getDecorView().setBackgroundResource(R.drawable.shape_message_list_item_sentry);

        StatusBarUtil.setStatusBarTransparent(this);
        setupViews();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as in onCreate, and deviceItem is not reassigned in between, so the
        // global decoder flag set there is reset here.
        if (DeviceItemHelper.isShouldSoftDecoder(deviceItem)) {
            MediaDecoderConfig.getInstance().setUseSystemSoftDecoder(false);
        }
        // Only the items-list entry is removed from the global store.
        TGApplicationBase.getInstance().removeGlobalObject(ITEMS_LIST_KEY);
        //修复内存泄漏
        FixMemLeak.fixLeak(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // Only logs the new extras; the pager keeps the items loaded in onCreate.
            TGLog.i(TAG_ACTIVITY, "onNewIntent intent = " + intent.getExtras());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG_ACTIVITY, "onResume");
        // adapter is created in onCreate through setupViews, so it is non-null by the first
        // onResume.
        adapter.onResume();
        EnvironmentProxy.initStatic();
    }

    @Override
    public void initView() {

    }

    public void setRecyclerViewScrollable(boolean isScrollable) {
        // The cast holds because setupViews installs a ScrollableLayoutManager; recyclerView is
        // null before setupViews runs.
        ScrollableLayoutManager layoutManager = (ScrollableLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setScrollEnabled(!isScrollable);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    //part 2 事件处理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape disables swiping; every other orientation re-enables it.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        ScrollableLayoutManager layoutManager = (ScrollableLayoutManager) recyclerView.getLayoutManager();
        if (isLandscape) {
            layoutManager.setScrollEnabled(false); // 横屏时禁用滑动
        } else {
            layoutManager.setScrollEnabled(true); // 竖屏时启用滑动
        }
    }

    /**
     * The items travel through the global store rather than the intent, and the device list is
     * copied into a new ArrayList, so deviceLists must be non-null. The activity is started with
     * request code 2.
     */
    public static void onMessageItemClick(Activity activity, List<MessageDataBean.ItemsBean> itemsBeans, DeviceItem device, List<DeviceItem> deviceLists) {

        Intent intent = new Intent();
        TGApplicationBase.getInstance().putGlobalObject(ITEMS_LIST_KEY, itemsBeans);

        intent.setClass(activity, AiSentryMessagePlayActivity.class);
        intent.putExtra("EXT_DEVICE", device);

        // Replaces any device list stored by an earlier call under the same key.
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", new ArrayList<>(deviceLists));

        activity.startActivityForResult(intent, 2);
    }

    //part 3 工具方法
    public final void setupViews() {
        setClickBack(null);
        // Horizontal and not reversed; it is attached to recyclerView in setupAdapter.
        layoutManager = new ScrollableLayoutManager(this, RecyclerView.HORIZONTAL, false);

        recyclerView = findViewById(R.id.recycler_view);

        RelativeLayout rl_toolbar = findViewById(R.id.toolbar);
        // Falls back to the app's own dimension and uses the platform status_bar_height when its
        // id resolves (resourceId > 0). For example, 24dp at density 3 gives 72px.
        float defaultHeight = getResources().getDimension(com.welveto.custom.R.dimen.status_bar_height);
        float height = defaultHeight;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        rl_toolbar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_toolbar.getLayoutParams();
        // Pushes the toolbar below the status bar, which onCreate made transparent so content
        // draws underneath it.
        params.topMargin = (int) height;
        rl_toolbar.setLayoutParams(params);



        setupAdapter(rl_toolbar);
    }

    /**
     * Gates horizontal scrolling with a flag that defaults to true.
     */
    public class ScrollableLayoutManager extends LinearLayoutManager {
        public boolean scrollEnabled = true;

        public ScrollableLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            // Both must hold, so a false flag blocks swiping even when the base manager could
            // scroll.
            return scrollEnabled && super.canScrollHorizontally();
        }

        public void setScrollEnabled(boolean enabled) {
            this.scrollEnabled = enabled;
        }
    }

    public final void loadIntentData(Intent intent) {
        if (null != intent) {
            // The global store is tried first, and the intent's parcelable list only when that is
            // null or empty. itemsList can still end up null if neither source holds it.
            itemsList = (List<MessageDataBean.ItemsBean>) TGApplicationBase.getInstance().getGlobalObject(ITEMS_LIST_KEY);
            deviceList = (List<DeviceItem>) TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices");

            if (itemsList == null || itemsList.isEmpty()) {
                itemsList = intent.getParcelableArrayListExtra(ITEMS_LIST_KEY);
            }

            deviceItem = intent.getParcelableExtra("EXT_DEVICE");
            pushOrigin = intent.getIntExtra("ext_push_orgin", 0);

        }
    }

    public final void setupAdapter(View rl_toolbar) {

        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        adapter = new SentryMessageViewAdapter(this, itemsList, deviceItem, pushOrigin, rl_toolbar, needBlur);

        // Stable ids let RecyclerView keep item views across notifyDataSetChanged, which requires
        // the adapter's getItemId to be unique per item.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Built once per activity; one row by one column makes each snap move exactly one item.
        if (null == snapHelper) {
            snapHelper = new GridPagerSnapHelper();
            snapHelper.setRow(1).setColumn(1);
        }
        snapHelper.attachToRecyclerView(recyclerView);
        adapter.notifyDataSetChanged();
    }
}
