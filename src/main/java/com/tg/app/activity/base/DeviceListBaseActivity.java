/*
 * Base screen that lists devices and lets the user switch between list and card display, open
 * messages, and add devices. onCreate sets up the window, measures the status bar, builds the
 * views, then shows the refresh spinner and calls getCameraList. updateUI later clears the spinner
 * and shows either the list or the empty layout. The shared deviceList feeds the adapter, the
 * Glide preloader, the multi-player intent and the message screen. The "more" popup is built once
 * on first use, adapts its entries to isLocalList and isListDisplay, and is dismissed in onStop.
 * getCameraList runs again on swipe-to-refresh, onRestart and onUpdate.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.base.BaseActivity;
import com.base.NavigationBarUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.google.android.material.navigation.NavigationView;
import com.zaldefen.helper.GridPagerSnapHelper;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.tg.app.R;
import com.tg.app.activity.device.MultiPlayerActivity;
import com.tg.app.activity.device.list.DeviceListPushConfig;
import com.tg.app.adapter.DeviceAdapter;
import com.tg.app.adapter.DeviceListAdapter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.grid.CirclePageIndicator;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.msg.MessageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base for the device list screen. Subclasses load devices in getCameraList, build the
 * adapter in buildAdapter and handle back, add and item clicks. Which buttons and popup entries
 * show depends on isLocalList and isListDisplay.
 */
public abstract class DeviceListBaseActivity extends BaseActivity implements DeviceListPushConfig, View.OnClickListener,
        DeviceAdapter.OnItemClickListener, DeviceAdapter.OnDoorbellLoadListener, DeviceAdapter.OnNoItemClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Fixed size in pixels at which Glide preloads each device image, whatever size the item view
     * really has; 640 by 360 is a 16:9 frame.
     */
    public static final int PRELOAD_WIDTH = 640;
    public static final int PRELOAD_HEIGHT = 360;
    protected DrawerLayout mDrawerLayout;
    protected ImageButton drawMenu;
    protected ImageButton btnMessage;
    protected ImageButton btnMore;
    protected ImageButton btnListAdd;
    protected ImageButton btnCardAdd;
    protected RecyclerView recyclerView;
    protected DeviceAdapter mAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * This one list instance is handed to the adapter and the preload provider. Changes made in
     * place show up once the adapter is notified. The copy-on-write type lets iteration run on a
     * snapshot while other code replaces entries.
     */
    protected CopyOnWriteArrayList<DeviceItem> deviceList = new CopyOnWriteArrayList<>();
    protected SwipeRefreshLayout swipeRefreshLayout;
    public GridPagerSnapHelper snapHelper;

    public CirclePageIndicator pageIndicator;

    public RelativeLayout emptyAddLayout;
    public int statusBarHeight;
    /**
     * When true, showMorePopup hides the multi-view and display-mode entries and leaves only
     * "add".
     */
    protected boolean isLocalList = false;

    /**
     * True for the vertical list layout, false for card mode. It picks which mode the popup offers
     * and whether updateUI shows the page indicator.
     */
    protected boolean isListDisplay = true;

    /**
     * Passed by reference to each adapter built in listAdapter, so entries added here are visible
     * to the adapter.
     */
    protected HashMap<String, MessageDataBean> mDoorbellMaps = new HashMap<>();
    protected int devicePage = 1;
    /**
     * Stays null until the first showMorePopup. The dismiss calls in the popup click handlers rely
     * on it existing, which holds because those handlers are only reachable from the popup itself.
     */
    public PopupWindow moreMenuPopup;

    /**
     * Copies deviceList into an ArrayList because putParcelableArrayListExtra only accepts that
     * type.
     */
    private void setMultiPlayer() {
        Intent intent = new Intent(getBaseContext(), MultiPlayerActivity.class);
        intent.putParcelableArrayListExtra("ext_device_items", new ArrayList<>(deviceList));
        startActivity(intent);
    }

    /**
     * Returns the widest of the three trimmed popup labels plus 5dp. All three are measured with
     * the screen label's Paint, so they are assumed to share one text style. Example: label widths
     * of 120, 96 and 140 px at density 2 give 140 + 10 = 150. Only glyph bounds are counted, not
     * the icons.
     */
    private int measureMorePopupWidth() {
        View popupView = moreMenuPopup.getContentView();

        TextView screenText = popupView.findViewById(R.id.tv_icon_device_list_more_screen);
        TextView displayText = popupView.findViewById(R.id.tv_icon_device_list_more_display);
        TextView addText = popupView.findViewById(R.id.tv_icon_device_list_more_add);

        int width = 0;
        Paint paint = screenText.getPaint();
        Rect rect = new Rect();
        String text = screenText.getText().toString().trim();
        // The same Rect is reused; each getTextBounds call overwrites it before its width is read.
        paint.getTextBounds(text, 0, text.length(), rect);
        width = Math.max(width, rect.width());
        TGLog.d("width = " + width);


        text = displayText.getText().toString().trim();
        paint.getTextBounds(text, 0, text.length(), rect);
        width = Math.max(width, rect.width());
        TGLog.d("width = " + width);


        text = addText.getText().toString().trim();
        paint.getTextBounds(text, 0, text.length(), rect);
        width = Math.max(width, rect.width());
        width = width + DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 5);
        TGLog.d("width = " + width);

        return width;
    }

    /**
     * Gives Glide one image_path per adapter position so the RecyclerViewPreloader can fetch
     * thumbnails before their rows scroll into view.
     */
    public class DevicePreloadProvider implements ListPreloader.PreloadModelProvider<String> {

        @NonNull
        @Override
        public List<String> getPreloadItems(int position) {
            // The preloader can ask for positions past the end after the list shrinks; an empty
            // list tells it to skip that position.
            if (position < deviceList.size()) {
                return Collections.singletonList(deviceList.get(position).image_path);
            }
            return Collections.emptyList();
        }

        @Nullable
        @Override
        public RequestBuilder<?> getPreloadRequestBuilder(@NonNull String s) {
            return Glide.with(getBaseContext())
                    .load(s);
        }
    }

    /**
     * Builds a folder named after the app_name string under the external storage root and creates
     * it, with any missing parents, only when it is absent.
     */
    private void createAppDirectory() {
        File sd = Environment.getExternalStorageDirectory();
        String appDirectoryPath = sd.getPath() + File.separator + getString(com.welveto.custom.R.string.app_name);
        File appDirectory = new File(appDirectoryPath);

        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }
    }

    /**
     * Starts from the app's own status_bar_height dimension as a fallback. It switches to the
     * platform value when the identifier lookup finds it, which is signalled by an id above 0.
     * This must run before initView, which uses statusBarHeight as the toolbar's top margin.
     */
    private void initStatusBarHeight() {
        statusBarHeight = (int) getResources().getDimension(com.welveto.custom.R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Used when there are no devices: hides the page indicator and shows exactly one of the two
     * add buttons, the list one when isCard is true.
     */
    public void emptyDisplay(boolean isCard) {
        pageIndicator.setVisibility(View.GONE);
        if (isCard) {
            btnListAdd.setVisibility(View.VISIBLE);
            btnCardAdd.setVisibility(View.GONE);
        } else {
            btnListAdd.setVisibility(View.GONE);
            btnCardAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the toolbar below the status bar, wires the preloader and the buttons, then calls
     * buildAdapter before attaching the page indicator, so the indicator attaches to a
     * RecyclerView that already has its adapter.
     */
    @Override
    public void initView() {
        RelativeLayout rl_devicelist_toolbar = findViewById(R.id.rl_devicelist_toolbar);
        RelativeLayout.LayoutParams paramToolbar = (RelativeLayout.LayoutParams) rl_devicelist_toolbar.getLayoutParams();
        paramToolbar.topMargin = statusBarHeight;
        rl_devicelist_toolbar.setLayoutParams(paramToolbar);

        drawMenu = findViewById(R.id.draw_menu);
        btnMessage = findViewById(R.id.btn_brirolin_device_list_message);
        btnMore = findViewById(R.id.btn_device_list_more);

        recyclerView = findViewById(R.id.recycle);
        layoutManager = new LinearLayoutManager(this);

        ListPreloader.PreloadModelProvider<String> provider = new DevicePreloadProvider();
        ListPreloader.PreloadSizeProvider<String> sizeProvider =
                new FixedPreloadSizeProvider<>(PRELOAD_WIDTH, PRELOAD_HEIGHT);

        // Preloads images for up to 10 items ahead in the scroll direction.
        RecyclerViewPreloader<String> preloader =
                new RecyclerViewPreloader<>(Glide.with(this), provider, sizeProvider, 10);
        recyclerView.addOnScrollListener(preloader);
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DimenUtil.dp2px(this, 10)));
        recyclerView.setClipToPadding(false);
        // Adds 80dp of bottom padding. With clipToPadding off, items still draw into that area,
        // yet the last one can scroll up 80dp clear of the bottom edge.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + DimenUtil.dp2px(this, 80));
        btnListAdd = findViewById(R.id.btn_device_list_item_add_list);
        btnCardAdd = findViewById(R.id.btn_device_list_item_add_card);
        emptyAddLayout = findViewById(R.id.lin_device_list_empty_add);
        pageIndicator = findViewById(R.id.rv_rvg_pager_indicator);

        // The indicator's column count is set only when devices already exist at this point.
        if (deviceList != null && deviceList.size() > 0) {
            pageIndicator.setPageColumn(deviceList.size());

        }
        btnListAdd.setOnClickListener(this);
        btnCardAdd.setOnClickListener(this);

        drawMenu.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        buildAdapter();
        pageIndicator.setRecyclerView(recyclerView);
    }

    /**
     * Builds a fresh DeviceListAdapter over the shared list and doorbell map, with stable ids. It
     * puts the layout into vertical mode and detaches any snap helper so the list scrolls freely,
     * then hides the page indicator.
     */
    public void listAdapter() {
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mAdapter = new DeviceListAdapter(this, deviceList);
        mAdapter.setDoorbellMaps(mDoorbellMaps);
        mAdapter.setHasStableIds(true);
        mAdapter.setOnItemClickListener(this,this,null);
        mAdapter.setOnDoorbellLoadListener(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(layoutManager);

        pageIndicator.setVisibility(View.GONE);
        if (null != snapHelper) {
            snapHelper.attachToRecyclerView(null);
        }
        isListDisplay = true;
    }

    /**
     * Whatever the argument, this installs the list layout and sets isListDisplay to true. The
     * argument only decides which add button emptyDisplay shows when there are no devices. For
     * example, onDisplayModeClick from list mode passes false, so an empty list shows the card add
     * button.
     */
    public void listDisplay(boolean isCard) {
        isListDisplay = true;
        listAdapter();
        if (deviceList.size() == 0) {
            emptyDisplay(isCard);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sends the whole task to the background instead of finishing, so the activity survives.
     * Coming back triggers onRestart, which reloads the list.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Routes toolbar, add and navigation-header clicks. Every navigation-header id is forwarded to
     * onNavViewClick.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.draw_menu) {
            onBackClick();
        } else if (id == R.id.btn_brirolin_device_list_message) {
            Intent intent = new Intent(this, MessageActivity.class);
            // Hands the device list to the message screen through the application's global object
            // store under "ext_event_devices" rather than as an intent extra.
            TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices",deviceList);
            startActivity(intent);
            BadgeHelper.getInstance().reportSpm("homepage_messageicon");
        } else if (id == R.id.btn_device_list_more) {
            showMorePopup();
        } else if (id == R.id.btn_device_list_item_add_list || id == R.id.btn_device_list_item_add_card) {
            onViewClick();
        } else if (id == R.id.rl_nav_header_exit_sdk || id == R.id.rl_nav_header_account || id == R.id.rl_nav_header_tool || id == R.id.rl_nav_header_help || id == R.id.rl_nav_header_about || id == R.id.rl_nav_header_logout) {
            onNavViewClick(view);
        }

    }

    public void onNavViewClick(View v) {
        // Handled by subclasses
    }

    /**
     * requestWindowFeature has to come before setContentView, and initStatusBarHeight before
     * initView. The spinner is started before the first getCameraList so it shows until updateUI
     * clears it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_brirolin_device_list);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setNavigationBarColor(Color.WHITE);
        NavigationBarUtils.applyBottomInsetForNavigationBar(this, findViewById(R.id.rl_devicelist));
        hideActionBar();
        initStatusBarHeight();
        initView();

        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setRefreshing(true);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle has no toolbar; the two string resources serve only as its open and close
        // descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, com.welveto.custom.R.string.open_gps_service_content, com.welveto.custom.R.string.open_gps_service_content);
        toggle.syncState();

        setupDrawer();
        StatusBarUtil.setStatusBarTransparent(this);
        createAppDirectory();

        // Swipe-to-refresh, onRestart and onUpdate all reload through the same getCameraList hook,
        // so it may run many times over the activity's life.
        swipeRefreshLayout.setOnRefreshListener(() -> getCameraList());
        getCameraList();
    }

    /**
     * Final and empty, so no drawer setup happens here and subclasses cannot add any by overriding
     * it.
     */
    public final void setupDrawer() {
    }

    public abstract void getCameraList();

    public abstract void onBackClick();

    @Override
    public abstract void onViewClick();

    /**
     * Called from initView before the indicator attaches. It needs to leave mAdapter set, because
     * updateUI calls notifyDataSetChanged on it whenever devices exist.
     */
    public abstract void buildAdapter();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the drawer for any item and returns true so the item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        getCameraList();
    }

    /**
     * Dismisses the popup when the activity stops so it is not left showing over a screen that is
     * no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissMorePopup();
    }

    @Override
    public void onUpdate() {
        getCameraList();
    }

    public void openDevice(DeviceItem deviceItem, int gotoDoorbell) {
        DeviceHelper.openDevice(this, deviceItem, gotoDoorbell);
    }

    /**
     * Clears the refresh spinner, then shows either the refreshed list, with the indicator only in
     * card mode, or the empty-add layout when deviceList is empty.
     */
    public void updateUI() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);


        if (deviceList.size() > 0) {
            mAdapter.notifyDataSetChanged();
            pageIndicator.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyAddLayout.setVisibility(View.GONE);

            if (!isListDisplay) {
                pageIndicator.setVisibility(View.VISIBLE);
            } else {
                pageIndicator.setVisibility(View.GONE);
            }

            deviceList.size();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyAddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses one popup and re-applies visibility, icons and listeners from the current flags on
     * every show. measure(0,0) measures with unspecified specs. Making it focusable and
     * outside-touchable lets a tap outside it or the back key dismiss it.
     */
    private void showMorePopup() {
        if (null == moreMenuPopup) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.layout_popwindow_device_list_more, null);
            moreMenuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupView.measure(0, 0);
            moreMenuPopup.setOutsideTouchable(true);
            moreMenuPopup.setFocusable(true);
        }

        View popupView = moreMenuPopup.getContentView();

        ImageView popupScreen = popupView.findViewById(R.id.btn_icon_device_list_more_screen);
        TextView popupScreenText = popupView.findViewById(R.id.tv_icon_device_list_more_screen);
        ImageView popupDisplay = popupView.findViewById(R.id.btn_icon_device_list_more_display);
        TextView popupDisplayText = popupView.findViewById(R.id.tv_icon_device_list_more_display);

        // add device
        popupView.findViewById(R.id.btn_icon_device_list_more_add).setOnClickListener(v -> onPopupAddClick(v));
        popupView.findViewById(R.id.tv_icon_device_list_more_add).setOnClickListener(v -> onPopupAddTextClick(v));

        if (isLocalList) {
            // local list: hide the multi-view and display mode options
            popupView.findViewById(R.id.card_mode_layout).setVisibility(View.GONE);
            popupView.findViewById(R.id.more_screen_layout).setVisibility(View.GONE);

            popupScreenText.setVisibility(View.GONE);
            popupScreen.setVisibility(View.GONE);
            popupDisplay.setVisibility(View.GONE);
            popupDisplayText.setVisibility(View.GONE);

        } else {
            popupView.findViewById(R.id.card_mode_layout).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.more_screen_layout).setVisibility(View.VISIBLE);

            // offer switching to the other display mode
            if (isListDisplay) {
                popupDisplay.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_pop_card_mode);
                popupDisplayText.setText(com.welveto.custom.R.string.more_display_card);
            } else {
                popupDisplay.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_pop_list_mode);
                popupDisplayText.setText(com.welveto.custom.R.string.more_display_list);
            }

            // Each option's icon and label share one listener, so tapping either does the same
            // thing.
            View.OnClickListener listener1 = (v) -> onMultiPlayerClick(v);
            View.OnClickListener listener2 = (v) -> onDisplayModeClick(v);

            popupScreen.setOnClickListener(listener1);
            popupScreenText.setOnClickListener(listener1);
            popupDisplay.setOnClickListener(listener2);
            popupDisplayText.setOnClickListener(listener2);
        }

        showMorePopupAtButton();
    }

    /**
     * Runs the subclass add flow, then closes the popup; both add views in the popup end up here.
     */
    private void handleAddClick() {
        onViewClick();
        moreMenuPopup.dismiss();
    }

    public final void onPopupAddClick(View v) {
        handleAddClick();
    }

    public final void onPopupAddTextClick(View v) {
        handleAddClick();
    }

    private void dismissMorePopup() {
        if (null != moreMenuPopup && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    /**
     * Places the popup to the left of and below the more button. x is the button's left edge minus
     * half the button width minus the measured text width; y is the button's bottom. Example: left
     * 980, width 96 and text width 150 give 980 - 48 - 150 = 782; top 100 and height 96 give y =
     * 196.
     */
    private void showMorePopupAtButton() {
        int[] location = new int[2];
        btnMore.getLocationOnScreen(location);

        // place the popup to the left of the more button
        int popupMenuWidth = measureMorePopupWidth();
        int location0 = location[0] - btnMore.getWidth()/2 - popupMenuWidth;

        moreMenuPopup.showAtLocation(btnMore, Gravity.NO_GRAVITY, location0, location[1] + btnMore.getHeight());
    }

    /**
     * Opens the multi-view screen with a copy of the current devices, then closes the popup.
     */
    public final void onMultiPlayerClick(View v) {
        setMultiPlayer();
        moreMenuPopup.dismiss();
    }

    /**
     * Passes the opposite of the current mode to listDisplay, then closes the popup.
     */
    public final void onDisplayModeClick(View v) {
        listDisplay(!isListDisplay);
        moreMenuPopup.dismiss();
    }

    @Override
    public abstract void onItemClick(int position, int viewId);

}
