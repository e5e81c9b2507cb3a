/*
 * Full-screen page that plays several devices at once in a horizontally paged RecyclerView grid
 * with two items per page. onCreate reads the device items, and initView binds the controls and
 * builds the pager only for a non-empty list. setupPager removes passive devices, runs the list
 * through TwoRowDataTransform, and attaches the adapter, snap helper and page indicator. Touches
 * and page changes show the toolbar and previous/next buttons, and controlsHideHandler hides them
 * again after 5 s. A bright-screen wake lock is held between onResume and onPause.
 */
package com.tg.app.activity.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.zaldefen.helper.GridPagerSnapHelper;
import com.tg.app.R;
import com.tg.app.adapter.SinglePlayAdapter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.grid.BasePageIndicator;
import com.tg.app.view.grid.GridPagerUtils;
import com.tg.app.view.grid.OnPageChangeListener;
import com.tg.app.view.grid.TwoRowDataTransform;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class MultiPlayerActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "MultiPlayerActivity";
    public static final String EXT_DEVICE_ITEMS = "ext_device_items";
    /**
     * 沉浸式播放页面、两行一屏、横向滚动
     */
    public final static int PAGE_COLUMN_COUNT = 1;
    /**
     * Items per page column; it is also used for the snap helper's row and column counts, the
     * indicator's page column, and as the divisor for item width.
     */
    public final static int PAGE_ROW_COUNT = 2;
    /**
     * Index of the first page; on this page the Previous button is hidden.
     */
    public final int defaultPage = 0;

    public RelativeLayout toolbarLayout;
    public ImageButton btnNext;
    public ImageButton btnPrevious;
    public BasePageIndicator pageIndicator;
    /**
     * Null when the intent lacks the extra; setupPager replaces it with the transformed list
     * passed to the adapter.
     */
    public List<DeviceItem> deviceItems;

    public PowerManager.WakeLock wakeLock;

    /**
     * Set by the indicator's onPageSelected; it bounds next/previous navigation and decides which
     * buttons show.
     */
    public int currentPage = 0;

    @Override
    public void initView() {
        btnPrevious = findViewById(R.id.btn_multi_player_previous);
        btnNext = findViewById(R.id.btn_multi_player_next);
        toolbarLayout = findViewById(R.id.rl_multi_player_toolbar);
        findViewById(R.id.btn_multi_player_back).setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        if (deviceItems != null && deviceItems.size() > 0) {
            setupPager();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_multi_player_back) {
            finish();
        } else if (id == R.id.btn_multi_player_next) {
            // pageIndicator stays null when the pager was never built. With 3 pages, Next moves
            // only from pages 0 and 1, because 2 < 3 - 1 is false.
            if (pageIndicator != null && currentPage < pageIndicator.pageCount() - 1) {
                pageIndicator.setCurrentItem(currentPage + 1);
            }
        } else if (id == R.id.btn_multi_player_previous) {
            if (pageIndicator != null && currentPage > 0) {
                pageIndicator.setCurrentItem(currentPage - 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player);
        hideActionBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the status bar and lets the layout extend under it for immersive playback.
        getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN));

        // Must be read before initView, which uses the list to decide whether to build the pager.
        deviceItems = getIntent().getParcelableArrayListExtra(EXT_DEVICE_ITEMS);
        initView();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // Only created here; it is acquired in onResume. ACQUIRE_CAUSES_WAKEUP turns the
            // screen on when the lock is acquired.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, MultiPlayerActivity.class.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending hide message so the handler does not touch views after destroy.
        controlsHideHandler.removeCallbacksAndMessages(null);// 移除隐藏控件的延时消息

        try {
            // Releases only a held lock; any exception during release is ignored.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (wakeLock != null) {
                // Acquired with no timeout, so the lock stays held until onPause or onDestroy
                // releases it.
                wakeLock.acquire();
            }
        } catch (Throwable ignored) {

        }
    }

    public final void removePassiveDevices() {
        if (deviceItems == null || deviceItems.size() <= 0) {
            return;
        }

        // Walks backwards so removing index i does not shift items not yet visited; with 3 items,
        // removing index 2 and then index 0 still checks each one once.
        for (int i = (deviceItems.size() - 1); i > -1; i--) {
            if (DeviceHelper.isPassiveDevice(deviceItems.get(i))) {
                // 移除被动设备
                deviceItems.remove(i);
            }
        }
    }

    public final void setControlsVisible(boolean visible) {
        // Cancels any pending hide, so each call to show restarts the 5 s countdown.
        controlsHideHandler.removeMessages(0);
        if (visible) {
            toolbarLayout.setVisibility(View.VISIBLE);
            // First page hides Previous, and also hides Next when there is only one page; the last
            // page hides Next; middle pages show both.
            if (currentPage == defaultPage) {
                btnPrevious.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);

                if (pageIndicator.pageCount() == 1) {
                    btnNext.setVisibility(View.GONE);
                }
            } else if (currentPage == (pageIndicator.pageCount() - 1)) {
                btnPrevious.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.GONE);
            } else {
                btnPrevious.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
            }
            // Sends message 0 after 5000 ms; controlsHideHandler answers it by hiding the
            // controls.
            controlsHideHandler.sendEmptyMessageDelayed(0, 5000);
        } else {
            toolbarLayout.setVisibility(View.GONE);
            btnPrevious.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupPager() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Horizontal grid with a span count of 2, so items fill two rows and pages scroll
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(this, PAGE_ROW_COUNT, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        GridPagerSnapHelper snapHelper = new GridPagerSnapHelper();
        // Both row and column of the snap helper are set from PAGE_ROW_COUNT, that is 2 each.
        snapHelper.setRow(PAGE_ROW_COUNT)
                .setColumn(PAGE_ROW_COUNT);
        snapHelper.attachToRecyclerView(recyclerView);

        // Passive devices are dropped before the transform, so pages are built only from the
        // remaining devices.
        removePassiveDevices();

        // The transformed list replaces deviceItems and goes to the adapter; the null check below
        // only changes what is logged.
        deviceItems = GridPagerUtils.transformAndFillEmptyData(new TwoRowDataTransform(PAGE_ROW_COUNT), deviceItems);
        if (deviceItems != null) {
            TGLog.i(TAG, "deviceItems " + deviceItems.size());
        } else {
            TGLog.i(TAG, "deviceItems NULL");
        }
        SinglePlayAdapter adapter = new SinglePlayAdapter(this, deviceItems);
        recyclerView.setAdapter(adapter);

        CommItemDecoration itemDecoration = CommItemDecoration.createHorizontal(Color.WHITE, 1);
        recyclerView.addItemDecoration(itemDecoration);
        CommItemDecoration decoration = CommItemDecoration.createVertical(Color.WHITE, 1);
        recyclerView.addItemDecoration(decoration);

        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Example: a width of 1082 with no padding gives 1080, so each item is 540 wide.
            // Widths of zero or less, such as before the first layout, are skipped.
            int containerWidth = right - left - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - 2;
            int imageWidth = containerWidth / PAGE_ROW_COUNT;
            if (imageWidth <= 0) {
                return;
            }
            adapter.updateAttachedItemWidth(recyclerView, imageWidth);
        });

        pageIndicator = findViewById(R.id.rv_rvg_pager_indicator);
        pageIndicator.setRecyclerView(recyclerView);
        pageIndicator.setPageColumn(PAGE_ROW_COUNT);
        pageIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // The page is stored before showing the controls so the button visibility matches
                // the new page.
                currentPage = index;
                setControlsVisible(true);
            }

            @Override
            public void onPageScrolled(int index, float percent, int scrollOffset) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener returns false, so touches still reach the RecyclerView for scrolling.
        recyclerView.setOnTouchListener(this::onTouchShowControls);
        setControlsVisible(true);
    }

    @SuppressLint("HandlerLeak")
    public final Handler controlsHideHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Only message 0, the delayed hide sent by setControlsVisible, is handled.
            if (msg.what == 0) {
                setControlsVisible(false);
            }
        }
    };

    /**
     * Returns false so the touch is not consumed.
     */
    public final boolean onTouchShowControls(View v, MotionEvent event) {
        setControlsVisible(true);
        return false;
    }
}
