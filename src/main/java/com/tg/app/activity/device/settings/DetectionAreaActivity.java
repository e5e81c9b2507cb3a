/*
 * Lets the user edit one camera channel's motion-detection area, either as a 5x5 grid of cells or
 * as polygons drawn on a live-video overlay, and choose whether that area is detected, excluded or
 * ignored. onCreate finds the camera, the stored device features and the cached settings, then
 * builds the views. It then asks the device for the current configuration (ioctl 806), or uses the
 * cached bytes when the camera is offline. The 807 reply goes through applyMotionDetect and
 * restoreAreaState to fill the grid or the overlay. Saving runs trySubmit, which checks the
 * polygons, and sendMotionDetect, which encodes the packet with parseContent and sends ioctl 804;
 * the 805 reply then caches the bytes per channel and finishes. Device callbacks are moved to the
 * UI thread, and the shared changed flag decides whether leaving asks to save first.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.SettingItemView;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.DetectionAreaAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCMDHelper;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.ResolutionHelper;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.app.view.DetectionAreaView;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DetectionPoint;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the camera's ioctl listener in onCreate (only when connected) and in onResume, and
 * unregistered in onPause, so device replies reach receiveIOCtrlData only while the screen is in
 * front.
 */
public class DetectionAreaActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Intent extra holding the channel to edit; onCreate reads it with a default of 0, which means
     * the main channel.
     */
    public final static String EXT_CHANNEL = "ext_channel";

    /**
     * The grid is always 5 by 5, giving 25 cells indexed row * 5 + column; the same value is the
     * GridLayoutManager span count.
     */
    public final static int GRID_SIZE = 5;
    public final int gridRows = GRID_SIZE;
    public final int gridCols = GRID_SIZE;

    /**
     * Holds the 16-byte zone records made by buildZoneList, one for each selected grid cell;
     * sendMotionDetect sets it to null for a moment on the polygon path and then replaces it.
     */
    public List<byte[]> zoneList = new ArrayList<>();

    /**
     * Area modes come from the low two bits of the device flags (flags & 3): 0 uses the grid, 1
     * uses the polygon overlay.
     */
    public final static int MD_AT_RECTS = 0;
    public final static int MD_AT_POLYCON = 1;

    /**
     * Cell index mapped to selected. The same map object is given to the adapter, so writing here
     * and then calling notifyDataSetChanged redraws the grid; a missing key counts as unselected.
     */
    public final HashMap<Integer, Boolean> areaSelection = new HashMap<>();
    /**
     * Each cell is 2000 units square, so a grid row or column spans 0 to 10000; cell 7, for
     * example, is column 2 and row 1, giving left 4000 and top 2000.
     */
    public final int cellWidth = 2000;
    public final int cellHeight = 2000;

    public static final String TAG = "DetectionAreaView";

    public TextView markText;
    public SettingItemView motionDetectHighView, motionDetectMiddleView, motionDetectLowView;

    /**
     * Set from flags & 3 in applyMotionDetect and restoreAreaState; it stays 0 (grid) until a
     * configuration has been applied.
     */
    public int areaMode;
    //detection points
    List<DetectionPoint> points = new ArrayList<>();
    DetectionAreaView detectionAreaView;

    //settings
    public TGAlertDialog exitDialog;
    public DeviceFeature deviceFeature;
    public Button btnClear, btnAdd;
    //detect settings
    byte hasZone = 0;
    byte excludeZone = 0;
    public RecyclerView recyclerView;
    public DetectionAreaAdapter adapter;

    /**
     * Set by any edit on the grid or the overlay and cleared when a send starts; onBackClick reads
     * it to decide whether to show the exit dialog.
     */
    public boolean changed = false;
    public Camera camera;
    CameraPlayerSingleView playerSingleView;
    public SettingItemSwitchViewEx displayAreaSwitch;
    public DeviceSettingsInfo settingsInfo;

    /**
     * 0 means the whole frame with no zone, 1 means detect inside the area, and 2 means exclude
     * the area (sendMotionDetect writes excludeZone 1 only for 2). These match the high, middle
     * and low item views.
     */
    public int selectedType = 0;
    short enabled;
    int sensitivity;
    /**
     * Bytes 6-7 of the received packet; the 4-argument parseContent writes them back unchanged.
     * Bit 0x8000 controls whether the third choice is shown.
     */
    public short flags = 0;
    /**
     * The last packet built for ioctl 804; once the device confirms with 805, it is stored as the
     * channel's cached configuration.
     */
    public byte[] commandData;
    //channel from intent
    public int channel = 0;

    /**
     * Polygon editing is used only when areaMode is exactly 1; modes 2 and 3 fall through to the
     * grid paths.
     */
    public final boolean usesPolygonArea() {
        return isPolygonMode();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clear() {
        // Marks the screen as edited. The polygon overlay is reset; in grid mode all 25 cells are
        // selected, which means the whole frame.
        changed = true;
        if (usesPolygonArea()) {
            detectionAreaView.reset();
        } else {
            for (int i = 0; i < gridRows * gridCols; i++) {
                areaSelection.put(i, true);
            }
            adapter.notifyDataSetChanged();
        }
        // A fixed count of 1 leaves the add button with its normal background, because only 5 or
        // more turns it gray.
        updateAddButton(1);
    }

    public final void onQuitClick(View v) {
        finish();
    }

    public final void onSaveClick(View v) {
        trySubmit();
    }


    /**
     * Quit finishes without saving; save runs the same validation and send as the submit button,
     * and the activity finishes only after the device confirms.
     */
    public final void showExitDialog() {
        exitDialog = new TGAlertDialog(this).builder()
                .setTitle(com.welveto.custom.R.string.detection_area_dialog)
                .setNegativeButton(com.welveto.custom.R.string.detection_area_quit, this::onQuitClick)
                .setPositiveButton(com.welveto.custom.R.string.saved, this::onSaveClick);
        exitDialog.show();
    }

    /**
     * The gray background at 5 or more matches the cap on the number of polygons in addArea.
     */
    public final void updateAddButton(int areaCount) {
        if (areaCount >= 5) {
            btnAdd.setBackgroundResource(com.welveto.custom.R.drawable.global_rounded_btn_background_gray);
        } else {
            btnAdd.setBackgroundResource(com.welveto.custom.R.drawable.global_rounded_btn_background);
        }
    }
    
    private void setListener() {
        View.OnClickListener l = this::onTypeClick;
        motionDetectHighView.setOnClickListener(l);
        motionDetectMiddleView.setOnClickListener(l);
        motionDetectLowView.setOnClickListener(l);
    }

    /**
     * All three items are unchecked first so that only one stays checked; a type outside 0..2
     * leaves none checked. Type 0 hides the player label, the area label and settings_base,
     * because a whole-frame choice needs no area editor.
     */
    public final void setSelectedType(int type) {
        selectedType = type;
        motionDetectHighView.setCheck(false);
        motionDetectMiddleView.setCheck(false);
        motionDetectLowView.setCheck(false);

        if (type == 0) {
            motionDetectHighView.setCheck(true);
        } else if (type == 1) {
            motionDetectMiddleView.setCheck(true);
        } else if (type == 2) {
            motionDetectLowView.setCheck(true);
        }
        findViewById(R.id.label_select_player).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.label_area).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.settings_base).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    //recycler adapter 点击的时候标记为已修改
    private void setListenerOfAdapter() {
        // The listener only marks the screen dirty; the adapter changes the cell selection itself
        // in the shared map.
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changed = true;
            }
        });
    }

    //点击区域类型按钮，更新选中状态
    public final void onTypeClick(View v) {
        // Any view other than the middle or low item, including the high item, maps to type 0.
        int i;
        if (v == motionDetectMiddleView) {
            i = 1;
        } else if (v == motionDetectLowView) {
            i = 2;
        } else {
            i = 0;
        }
        setSelectedType(i);
        // When the overlay has no polygons yet, the parsed points are applied after layout, and
        // the overlay is reset to the full area if it is still empty.
        if (detectionAreaView.getAreaCount() == 0) {
            applyPointsWhenLaid(true);
        }
    }

    public final void onSubmitClick(View v) {
        trySubmit();
    }

    /**
     * Checks in order: the camera must be connected; then, in polygon mode with a zone type
     * chosen, too large, too small, too many and intersecting areas are rejected in that order.
     * The first failure shows its toast and nothing is sent.
     */
    public final void trySubmit() {
        Camera camera = this.camera;
        if (camera == null || !camera.isConnected()) {
            TGToast.showToast(com.welveto.custom.R.string.tips_device_offline);
            return;
        }
        if (usesPolygonArea() && selectedType > 0) {
            if (detectionAreaView.isOverSize()) {
                TGToast.showToast(com.welveto.custom.R.string.detection_area_over);
                return;
            } else if (detectionAreaView.isLessSize()) {
                TGToast.showToast(com.welveto.custom.R.string.detection_area_less);
                return;
            } else if (detectionAreaView.isOverMax()) {
                TGToast.showToast(com.welveto.custom.R.string.max_area_over);
                return;
            } else if (detectionAreaView.isIntersect()) {
                TGToast.showToast(com.welveto.custom.R.string.detection_area_intersect);
                return;
            }
        }
        sendMotionDetect();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        motionDetectHighView = findViewById(R.id.motion_detection_high);
        motionDetectMiddleView = findViewById(R.id.motion_detection_middle);
        motionDetectLowView = findViewById(R.id.motion_detection_low);
        // set listener
        setListener();
        playerSingleView = findViewById(R.id.detection_area_player_view);
        
        // Handle spliced single-stream devices differently
        DeviceItem deviceItem = getIntent().getParcelableExtra("ext_device_info");
        float aspectRatio;
        
        if (DeviceItemHelper.isSplicedSingleStream(deviceItem)) {
            // For spliced single-stream devices the aspect ratio is 8:9
            aspectRatio = 8.0f / 9.0f; // 0.8889
        } else {
            // For normal devices, get aspect ratio from ResolutionHelper
            aspectRatio = new ResolutionHelper(this, getIntent().getStringExtra("camera_ext_uuid")).getAspectRatio();
        }
        
        // Written as !(> 0) so that zero, negative values and NaN all fall back to 16:9.
        if (!(aspectRatio > 0)) {
            aspectRatio = 16f / 9f;
        }
        playerSingleView.setDetectionAspectRatio(aspectRatio);
        detectionAreaView = findViewById(R.id.detection_area_view);
        recyclerView = findViewById(R.id.recycleview_detection_area);
        
        DetectionAreaActivity that = this;

        // Five spans give the 5x5 grid, and the two decorations draw 1-pixel lines in the given
        // color between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_SIZE));
        int color = Color.parseColor("#3675DB");
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(color, 1));
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(color, 1));
        // The adapter receives the shared areaSelection map together with the row and column
        // counts.
        adapter = new DetectionAreaAdapter(areaSelection, gridRows, gridCols);
        recyclerView.setAdapter(adapter);
        // A change in the decoded format and a change in player width both lead to
        // refreshAspectRatio; the recycler's layout changes pass its height to the adapter.
        playerSingleView.setFormatChangedListener(that::onPlayerFormatChanged);
        playerSingleView.addOnLayoutChangeListener(that::onPlayerLayoutChanged);
        recyclerView.addOnLayoutChangeListener(that::onRecyclerLayoutChanged);

        // 监听
        setListenerOfAdapter();

        TextView tName = findViewById(R.id.device_name);
        tName.setText(com.welveto.custom.R.string.detection_area_header);

        findViewById(R.id.detection_area_submit).setOnClickListener(that::onSubmitClick);

        displayAreaSwitch = findViewById(R.id.rl_settings_display_area);

        // deviceFeature is looked up in onCreate before initView runs and is null when no camera
        // or no stored feature was found; in that case the display-area switch stays hidden and no
        // state request is sent.
        if (deviceFeature != null && deviceFeature.supportDetectZoneVisible) {
            // 获取区域状态
            getDisplayAreaSwitchStatus();
            displayAreaSwitch.setVisibility(View.VISIBLE);
            // 切换
            displayAreaSwitch.setOnCheckedChangeListener(that::onDisplayAreaSwitchChanged);
        } else {
            displayAreaSwitch.setVisibility(View.GONE);
        }

        btnClear = findViewById(R.id.btn_detection_area_clear);
        btnClear.setOnClickListener(that::onClearClick);

        btnAdd = findViewById(R.id.btn_detection_area_add);
        btnAdd.setOnClickListener(that::onAddClick);

        //播放区域
        final DeviceItem deviceInfo = getIntent().getParcelableExtra("ext_device_info");
        if (deviceInfo != null) {
            playerSingleView.setDevice(deviceInfo);
        }

        // Every overlay edit marks the screen dirty and updates the add button from the current
        // polygon count.
        detectionAreaView.setDetectionAreaChangeListener(new DetectionAreaView.DetectionAreaChangeListener() {
            @Override
            public void onChanged() {
                changed = true;
                int areaCount = detectionAreaView.getAreaCount();
                refreshAddButton(DetectionAreaActivity.this, areaCount);
            }

            @Override
            public void overSize() {
                TGToast.showToast(com.welveto.custom.R.string.detection_area_over);
            }
        });

        detectionAreaView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over drag gestures on the overlay; returning false
                // still lets the overlay handle the event itself.
                detectionAreaView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        markText = findViewById(R.id.detection_area_mark);
    }


    @Override
    public boolean onBackClick() {
        // Returning false keeps the activity open while the save/quit dialog is shown; with no
        // unsaved edits the back action goes ahead.
        if (changed) {
            showExitDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_detection_area);
        
        Log.i(TAG, "onCreate: DetectionAreaActivity started");
        
        // 接收频道参数
        channel = getIntent().getIntExtra(EXT_CHANNEL, 0);
        Log.i(TAG, "onCreate: received channel from Intent = " + channel);
        
        DeviceItem deviceInfo = getIntent().getParcelableExtra("ext_device_info");
        camera = DeviceSettingHelper.getSettingsCamera(deviceInfo, getIntent().getStringExtra("camera_ext_uuid"));
        if (camera != null) {
            Log.i(TAG, "onCreate: camera found, uuid = " + camera.uid);
            // Device features are looked up by camera uid in the ObjectBox store; findFirst
            // returns null when none are stored.
            deviceFeature = DeviceFeatureObjectBox.getDeviceFeature().query(DeviceFeature_.uuid.equal(camera.uid)).build().findFirst();
        } else {
            Log.w(TAG, "onCreate: camera is null!");
        }
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        Log.i(TAG, "onCreate: info = " + (settingsInfo != null ? "not null" : "null"));
        
        // initView must run after camera, deviceFeature and settingsInfo are set, because it reads
        // deviceFeature and may send a request through camera.
        initView();
        backClickEvent();
        
        // Only a connected camera is asked for a fresh configuration; otherwise the copy cached in
        // settingsInfo for this channel is shown, if there is one.
        if (camera != null && camera.isConnected()) {
            camera.registerICameraListener(this);
            requestMotionDetect();
        } else {
            // 如果设备未连接，尝试使用缓存的移动检测数据
            byte[] cachedData = getMotionDetectByChannel(channel);
            if (cachedData != null) {
                Log.i(TAG, "onCreate: using cached motionDetect for channel " + channel);
                applyMotionDetect(cachedData);
            } else {
                Log.i(TAG, "onCreate: no cached motionDetect for channel " + channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Both listeners are removed; the shared channel's stream is stopped when channel > 0, and
        // the main stream is stopped in every case.
        if (camera != null) {
            camera.unregisterICameraListener(this);
            camera.unregisterCameraAVListener(null);
            // 停止对应频道的视频推流
            if (channel > 0) {
                Log.i(TAG, "onPause: stopShowOnSharedChannel channel = " + channel);
                camera.stopShowOnSharedChannel(channel);
                // 同时停止主频道
                Log.i(TAG, "onPause: stopShow channel = " + 0);
                camera.stopShow();
            } else {
                // 停止主频道
                Log.i(TAG, "onPause: stopShow channel = " + 0);
                camera.stopShow();
            }
        }
        // Cancels the exit dialog so that it does not stay showing while the activity is paused.
        if (exitDialog != null) {
            exitDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            // Audio is ignored; main and sub video frames reach the player only when their
            // sub-type equals the edited channel.
            camera.registerCameraAVListener(new OnICameraAVListener() {
                @Override
                public void receiveAudioData(AVFrames avFrame) {
                }

                @Override
                public void receiveVideoData(AVFrames avFrame) {
                    // 只处理匹配频道的视频数据
                    if (avFrame.getSubType() == getChannel(DetectionAreaActivity.this)) {
                        playerSingleView.receiveVideoData(avFrame);
                    }
                }

                @Override
                public void receiveSubVideoData(AVFrames avFrame) {
                    if (avFrame.getSubType() == getChannel(DetectionAreaActivity.this)) {
                        playerSingleView.receiveVideoData(avFrame);
                    }
                }
            });

            // 非主频道时先启动主频道流，再启动指定频道的流
            if (channel > 0) {
                // 先启动主频道流
                Log.i(TAG, "onResume: calling startShow for channel 0 first");
                camera.startShow();
                new CameraCMDHelper(camera).setStreamCtrlCMD(0, 5);
                
                // 启动对应频道的视频推流
                Log.i(TAG, "onResume: calling startShowOnSharedChannel channel = " + channel);
                camera.startShowOnSharedChannel(channel);
                new CameraCMDHelper(camera).setStreamCtrlCMD(channel, 5);
                Log.i(TAG, "onResume: setStreamCtrlCMD channel = " + channel);
            } else {
                // 使用主频道
                Log.i(TAG, "onResume: calling startShow channel = " + 0);
                camera.startShow();
                new CameraCMDHelper(camera).setStreamCtrlCMD(0, 5);
                Log.i(TAG, "onResume: setStreamCtrlCMD channel = " + 0);
            }
        }
    }

    /**
     * Static accessor used by the anonymous AV listener to read the current channel.
     */
    public static int getChannel(DetectionAreaActivity activity) {
        return activity.channel;
    }

    /**
     * Shows the sending state and clears changed before building the packet. Grid mode with
     * nothing selected stops early with a toast. Polygon mode with type 0 still appends the grid
     * zones but sets hasZone 0. For types 1 and 2, the polygon overlay data is used when areaMode
     * is 1; other modes send grid zones with excludeZone 0.
     */
    public final void sendMotionDetect() {
        if (camera != null) {
            startSendui();
            changed = false;
            if (areaMode == MD_AT_RECTS) {
                buildZoneList();
                if (zoneList.size() > 0) {
                    hasZone = 1;
                    excludeZone = 0;
                    commandData = parseContent(sensitivity, hasZone, excludeZone, zoneList);
                } else {
                    hasZone = 0;
                    completeSend();
                    showToast(com.welveto.custom.R.string.detection_area_empty);
                    return;
                }
            } else {
                if (selectedType == 0) {
                    // 将区域列表转换为zoneList格式
                    buildZoneList();
                    hasZone = 0;
                    excludeZone = 0;
                    commandData = parseContent(sensitivity, hasZone, excludeZone, zoneList);
                } else {
                    hasZone = 1;
                    if (selectedType == 1) {
                        excludeZone = 0;
                    } else {
                        excludeZone = 1;
                    }
                    if (usesPolygonArea()) {
                        // A null list makes the 4-argument header stop at 14 bytes with no zone
                        // count, and makes the 5-argument form record mode 1; a new empty list is
                        // created after the call.
                        zoneList = null;
                        byte[] commandData2 = detectionAreaView.getPolygonsData();
                        commandData = parseContent(sensitivity, hasZone, excludeZone, zoneList, commandData2);
                        zoneList = new ArrayList<>();
                    } else {
                        // 将区域列表转换为zoneList格式
                        buildZoneList();
                        hasZone = zoneList.size() > 0 ? (byte)1 : (byte)0;
                        excludeZone = 0;
                        commandData = parseContent(sensitivity, hasZone, excludeZone, zoneList);
                    }
                }
            }
            // 设置移动侦测配置
            camera.sendIOCtrl(804, commandData);
        }
    }

    /**
     * Little-endian layout: bytes 0-3 channel, 4-5 enable (always 1), 6-7 flags, 8-11 sensitivity,
     * 12 hasZone, 13 excludeZone. With a non-null list, bytes 14-15 hold the zone count and each
     * 16-byte zone starts at 16 + i * 16. Three zones give 14 + 48 + 2 = 64 bytes; an empty list
     * gives 16 bytes with a count of 0.
     */
    public byte[] parseContent(int sensitivity, byte hasZone, byte excludeZone, List<byte[]> zones) {
        int leng = 14;
        if (zones != null) {
            leng += zones.size() * 16 + 2;
        }
        byte[] data = new byte[leng];

        // SMsgAVIoctrlSetMotionAttrReq.parseContent
        byte[] channelbyte = Packet.intToByteArray_Little(channel);
        byte[] enable = Packet.shortToByteArray_Little((short) 1);
        byte[] loadedFlags = Packet.shortToByteArray_Little(flags);
        byte[] sen = Packet.intToByteArray_Little(sensitivity);

        System.arraycopy(channelbyte, 0, data, 0, 4);
        System.arraycopy(enable, 0, data, 4, 2);
        System.arraycopy(loadedFlags, 0, data, 6, 2);
        System.arraycopy(sen, 0, data, 8, 4);
        data[12] = hasZone;
        data[13] = excludeZone;

        // The length is above 14 exactly when a zone list was given, including an empty one.
        if (leng > 14) {
            byte[] zoneCount = Packet.shortToByteArray_Little((short) zones.size());
            System.arraycopy(zoneCount, 0, data, 14, 2);
            int i = 0;
            for (byte[] zone : zones) {
                System.arraycopy(zone, 0, data, i * 16 + 16, 16);
                i++;
            }
        }
        TGLog.i(TAG, "parseContent: channel = " + channel);
        return data;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     *
     * @param sensitivity 敏感度
     * @param hasZone 是否有区域
     * @param excludeZone 是否排除区域
     * @param zones 区域点
     * @param polyConData 多边形
     * @return Result
     */
    public byte[] parseContent(int sensitivity, byte hasZone, byte excludeZone, List<byte[]> zones, byte[] polyConData) {
        // The total is zones * 16 + polygon length + 16, with mode 2 when a list is given and 1
        // when it is null. For a null list and 40 polygon bytes the buffer is 56 bytes: header
        // 0-13, polygon 14-53, and bytes 54-55 left zero. For n zones, the header is already 16n +
        // 16 bytes, so the polygon data ends exactly at the buffer's end.
        int leng;
        int mode;
        if (zones != null) {
            leng = zones.size() * 16;
            mode = 2;
        } else {
            mode = 1;
            leng = 0;
        }
        if (polyConData != null) {
            leng += polyConData.length;
        }
        leng += 16;
        byte[] data = new byte[leng];
        byte[] header = parseContent(sensitivity, hasZone, excludeZone, zones);
        if (header != null && header.length > 0) {
            System.arraycopy(header, 0, data, 0, header.length);
            // 覆盖偏移 6 处的两个字节
            System.arraycopy(Packet.shortToByteArray_Little((short) mode), 0, data, 6, 2);
            System.arraycopy(polyConData, 0, data, header.length, polyConData.length);
        }
        return data;
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, @NonNull byte[] data) {
        TGLog.i(TAG, "[receiveIOCtrlData] type =  " + Integer.toHexString(sessionChannel));
        // Device callbacks do not arrive on the main thread, so handling moves to the UI thread,
        // where views are changed.
        runOnUiThread(()-> onCtrlResponse(sessionChannel, data));
    }

    @Override
    public void receiveUpdateConnectStates(int cameraState) {

    }

    /**
     * Ignores ratios that are zero or negative, and does nothing once the activity is finishing or
     * destroyed, because the posted call can run after teardown.
     */
    public final void refreshAspectRatio() {
        float ratio = playerSingleView.getDecodedAspectRatio();
        if (!(ratio <= 0) && !isFinishing() && !isDestroyed()) {
            playerSingleView.setDetectionAspectRatio(ratio);
        }
    }

    private void onPlayerFormatChanged() {
        // Posting delays the aspect update until after the current player callback has returned.
        playerSingleView.post(this::refreshAspectRatio);
    }

    public final void onCtrlResponse(int type, byte[] data) {
        // 807 answers the 806 request: the received bytes are applied and then cached for this
        // channel.
        if (type == 807) {
            applyMotionDetect(data);
            // 保存到对应频道的数据中
            setMotionDetectByChannel(channel, data);
            sendUpdateSettingBroadcast(settingsInfo);
        } else if (type == 805) {
            // The set reply starts with a little-endian int result; 0 caches the sent packet,
            // broadcasts, finishes and shows success. Any other value removes a pending
            // timeRunnable and posts it to run next.
            int ret = Packet.byteArrayToInt_Little(data, 0);
            if (ret == 0) {
                setMotionDetectByChannel(channel, commandData);
                sendUpdateSettingBroadcast(settingsInfo);
                completeSend();
                finish();
                showToast(com.welveto.custom.R.string.setting_success);
            } else {
                mHandler.removeCallbacks(timeRunnable);
                mHandler.post(timeRunnable);
            }
        } else if (type == 829) {
            TGLog.i(TAG, "[receiveIOCtrlData] TCI_CMD_GET_MDAREA_STATE_RESP");
            onDisplayAreaSwitchStatus(data);
        } else if(type == 827){
            TGLog.i(TAG, "[receiveIOCtrlData] TCI_CMD_SET_MDAREA_STATE_RESP");
        } else if (type == 1) {
            // Generic set-command reply. Command 1064 is ignored; a failure of command 826 puts
            // the display-area switch back so it shows the device's actual state.
            int result = CameraHelper.getSetCommandResult(data);     //参看SMsgAVIoctrlSetCommandResp说明
            int command = CameraHelper.getSetCommand(data);
            TGLog.d(TAG, "TCI_CMD_SET_COMMAND_RESP command:[%x], [%d]", command, result);
            if (command != 1064) {
                if (result != 0) {
                    showToast(com.welveto.custom.R.string.setting_fail);
                    if (command == 826) {
                        displayAreaSwitch.setChecked(!displayAreaSwitch.isChecked());
                    }
                } else {
                    sendUpdateSettingBroadcast(settingsInfo);
                }
            }
        }
    }

    /**
     * 根据频道获取对应的移动检测数据
     * @param channel 频道号
     * @return 移动检测数据，如果没有则返回null
     */
    public final byte[] getMotionDetectByChannel(int channel) {
        // Channels 0 to 3 map to the four cached fields; any other channel, or a missing
        // settingsInfo, gives null.
        if (settingsInfo == null) {
            Log.w(TAG, "getMotionDetectByChannel: info is null");
            return null;
        }
        byte[] data = null;
        switch (channel) {
            case 0:
                data = settingsInfo.motionDetect;
                break;
            case 1:
                data = settingsInfo.motionDetect1;
                break;
            case 2:
                data = settingsInfo.motionDetect2;
                break;
            case 3:
                data = settingsInfo.motionDetect3;
                break;
        }
        Log.i(TAG, "getMotionDetectByChannel: channel = " + channel + ", data = " + (data != null ? "exists" : "null"));
        return data;
    }

    /**
     * 根据频道设置对应的移动检测数据
     * @param channel 频道号
     * @param data 移动检测数据
     */
    public final void setMotionDetectByChannel(int channel, byte[] data) {
        // Writes into the same four fields used by getMotionDetectByChannel; other channel numbers
        // are ignored without any message.
        if (settingsInfo == null) {
            Log.w(TAG, "setMotionDetectByChannel: info is null");
            return;
        }
        Log.i(TAG, "setMotionDetectByChannel: channel = " + channel + ", data length = " + (data != null ? data.length : 0));
        switch (channel) {
            case 0:
                settingsInfo.motionDetect = data;
                break;
            case 1:
                settingsInfo.motionDetect1 = data;
                break;
            case 2:
                settingsInfo.motionDetect2 = data;
                break;
            case 3:
                settingsInfo.motionDetect3 = data;
                break;
        }
    }

    public final void onDisplayAreaSwitchStatus(byte[] data) {
        // Only an 8-byte reply is accepted; its byte 4 holds the state, and 1 means on. Replies of
        // any other length leave the switch unchanged.
        if (data != null && data.length == 8) {
            byte state = data[4];
            int val = Packet.byteArrayToInt_Little(new byte[]{state});
            TGLog.i(TAG, "[onReceiveDisplayAreaSwitchStatus] state " + val);
            displayAreaSwitch.setChecked(val == 1);
        }
    }

    public final void onDisplayAreaSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        switchDisplayArea(isChecked);
    }

    public final void getDisplayAreaSwitchStatus() {
        if (camera != null) {
            // The state request sends a single zero byte; the answer comes back as type 829.
            camera.sendIOCtrl(828, new byte[1]);
            TGLog.i(TAG, "[getDisplayAreaSwitchStatus] send TCI_CMD_GET_MDAREA_STATE");
        }
    }

    public final void switchDisplayArea(boolean isOpen) {
        if (camera != null) {
            // The 827 reply is only logged; failure is handled through the generic type-1 reply
            // for command 826.
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetAreaStateReq.parseContent(isOpen);
            camera.sendIOCtrl(826, data);
            TGLog.i(TAG, "[switchDisplayArea] send TCI_CMD_SET_MDAREA_STATE");
        }
    }

    public final void applyMotionDetect(byte[] data) {
        // Needs more than 12 bytes; the zone count at 14-15 is read only when the data goes past
        // byte 14.
        if (data.length > 12) {
            enabled = 1;
            flags = Packet.byteArrayToShort_Little(data, 6);
            sensitivity = Packet.byteArrayToInt_Little(data, 8);
            hasZone = Packet.byteArrayToByte_Little(data, 12);
            excludeZone = Packet.byteArrayToByte_Little(data, 13);
            short num = 0;

            if (data.length > 14) {
                num = Packet.byteArrayToShort_Little(data, 14);
            }

            TGLog.d(TAG, "flags = " + flags + ", sensitivity = " + sensitivity + ", hasZone = " + hasZone + ", excludeZone = " + excludeZone);

            int type = flags & 3;
            areaMode = type;
            // This local named hasZone is true only when both hasZone and excludeZone are 0, which
            // means the whole frame.
            boolean hasZone = isNoZone(this.hasZone, this.excludeZone);
            if (enabled == 1) {
                if (type == 0) {
                    findViewById(R.id.label_select_area).setVisibility(View.GONE);
                } else {
                    // Bit 0x8000 shows the third choice. Without it any zoned setting shows as
                    // type 1; with it, excludeZone 0 gives type 1 and 1 gives type 2. For example,
                    // flags 0x8001 with hasZone 1 and excludeZone 1 gives polygon mode and type 2.
                    int mask = flags & 0x8000;
                    motionDetectLowView.setVisibility(mask == 0x8000 ? View.VISIBLE : View.GONE);
                    if (hasZone) {
                        setSelectedType(0);
                    } else if (mask != 0x8000) {
                        setSelectedType(1);
                    } else if (excludeZone == 0) {
                        setSelectedType(1);
                    } else if (excludeZone == 1) {
                        setSelectedType(2);
                    }
                }
                // enabled was set to 1 just above, so every packet that passes the length check is
                // handed on to restore the area.
                restoreAreaState(data, flags);
            }
        }
    }

    public final void onRecyclerLayoutChanged(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
        // Posted so that the adapter gets the final height of the recycler after layout, letting
        // the cells fill it.
        recyclerView.post(() -> updateAreaHeight(b, t));
    }

    public final void updateAreaHeight(int bottom, int top) {
        adapter.setAreaHeight(bottom - top);
    }

    public final void onPlayerLayoutChanged(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
        // Only a change in width triggers an aspect refresh; a change in height alone is ignored.
        if (r - l != oldr - oldl) {
            playerSingleView.post(this::refreshAspectRatio);
        }
    }

    public final void requestMotionDetect() {
        // 构建包含频道信息的命令数据
        if (camera != null) {
            // 发送包含频道信息的移动检测请求
            byte[] data = Packet.intToByteArray_Little(channel);
            camera.sendIOCtrl(806, data);
            Log.i(TAG, "getMotionDetect: sending request for channel = " + channel);
        }
    }

    public final boolean isPolygonMode() {
        return areaMode == MD_AT_POLYCON;
    }

    public final boolean isNoZone(byte hasZone, byte excludeZone) {
        // True only when both bytes are 0; callers treat this as the whole frame with no area.
        return hasZone == 0 && excludeZone == 0;
    }

    /**
     * 将区域列表转换为zoneList格式
     */
    public final void buildZoneList() {
        // Starts from an empty list and reads the adapter's map for all 25 cells in index order,
        // skipping null or false entries. Cell 13, for example, gives column 3 and row 2, so a
        // zone at left 6000, top 4000, size 2000x2000.
        zoneList.clear();
        Map<Integer, Boolean> areaList = adapter.getAreaList();
        
        // 遍历所有区域，将选中的区域转换为zoneList格式
        for (int i = 0; i < gridRows * gridCols; i++) {
            Boolean selected = areaList.get(i);
            if (selected != null && selected) {
                int left = (i % gridCols) * cellWidth;
                int top = (i / gridCols) * cellHeight;
                byte[] zone = AVIOCTRLDEFs.MdZone.parseContent(left, top, cellWidth, cellHeight);
                zoneList.add(zone);
                TGLog.i(TAG, "setDetectAreas number:%d left:%d top:%d width:%d height:%d", i, left, top, cellWidth, cellHeight);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void addArea() {
        // At most 5 areas, counted on the overlay even in grid mode. In grid mode, adding selects
        // every cell.
        if (detectionAreaView.getAreaCount() >= 5) return;
        changed = true;
        if (usesPolygonArea()) {
            detectionAreaView.addNewArea();
        } else {
            for (int i = 0; i < gridRows * gridCols; i++) {
                areaSelection.put(i, true);
            }
            adapter.notifyDataSetChanged();
        }
        updateAddButton(detectionAreaView.getAreaCount());
    }


    /**
     * Reads a 2-byte polygon count at offset (treated as 0 unless hasZone is 1). Each polygon is a
     * 4-byte point count followed by x and y as 4-byte ints. With offset 14 and a first polygon of
     * 3 points, its count is at 16, its points at 20-43, and the next polygon starts at 44.
     */
    public final void parsePolygonPoints(byte[] data, int offset) {
        points.clear();
        if (data.length <= offset) return;
        short num = 0;
        if (hasZone == 1) {
            num = Packet.byteArrayToShort_Little(data, offset);
        }
        offset += 2;
        // A buffer that is too short leaves the points cleared and returns before
        // applyPointsWhenLaid, so the overlay is not updated.
        if (data.length - offset - 4 < num * 8) return;

        for (int i = 0; i < num; i++) {
            // A (-1,-1) point between polygons marks where one ends and the next begins.
            if (i != 0) {
                DetectionPoint d = new DetectionPoint();
                d.x = -1;
                d.y = -1;
                points.add(d);
            }
            int pNum = 0;
            if (data.length >= offset + 4) {
                pNum = Packet.byteArrayToInt_Little(data, offset);
            }
            // Stops at the first polygon whose points go past the buffer end; polygons already
            // read are kept.
            if (data.length < offset + 4 + pNum * 8) break;
            for (int j = 0; j < pNum; j++) {
                int x = Packet.byteArrayToInt_Little(data, offset + 4 + 8 * j);
                int y = Packet.byteArrayToInt_Little(data, offset + 8 + 8 * j);
                DetectionPoint point = new DetectionPoint();
                point.x = x;
                point.y = y;
                point.dx = x;
                point.dy = y;
                points.add(point);
                TGLog.d(TAG, "j = " + j + ", x = " + x + ", y = " + y);
            }
            offset = offset + 4 + pNum * 8;
        }
        // The overlay is reset to the full area only if it had no polygons before and still has
        // none after the points are applied.
        applyPointsWhenLaid(detectionAreaView.getAreaCount() == 0);
    }

    /**
     * 把区域列表恢复成每一个格子是否可用
     *
     * @param data  协议 里面的数据
     * @param flags 检测标志
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void restoreAreaState(byte[] data, short flags) {
        // Clears the grid selection and shows the clear button. Mode 0 sets up the grid UI, and
        // mode 1 sets up the overlay; modes 2 and 3 only clear the grid.
        areaSelection.clear();
        btnClear.setVisibility(View.VISIBLE);
        areaMode = flags & 3;
        boolean hasZone = isNoZone(this.hasZone, this.excludeZone);

        if (areaMode == 0) {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.label_select_area).setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            markText.setText(com.welveto.custom.R.string.detection_area_mark_defalut);
            findViewById(R.id.label_select_player).setVisibility(View.VISIBLE);
            findViewById(R.id.label_area).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_base).setVisibility(View.VISIBLE);
            // With no area (the whole frame), all 25 cells are selected and zone records are not
            // read.
            if (hasZone) {
                for (int i = 0; i < gridRows * gridCols; i++) {
                    areaSelection.put(i, true);
                }
                adapter.notifyDataSetChanged();
                return;
            }
            short num = 0;
            if (this.hasZone == 1) {
                num = Packet.byteArrayToShort_Little(data, 14);
            }
            // Each 16-byte rectangle at 16 + i * 16 is turned into the cells it covers, with the
            // end rounded up and clamped to 5. For left 3000, top 0, width 3000, height 2000:
            // column 1, row 0, maxColumn 3, maxRow 1, so cells 1 and 2. The long math keeps large
            // values from overflowing.
            for (int i = 0; i < num; i++) {
                int offset = 16 + i * 16;
                int left = Packet.byteArrayToInt_Little(data, offset);
                int top = Packet.byteArrayToInt_Little(data, offset + 4);
                int width = Packet.byteArrayToInt_Little(data, offset + 8);
                int height = Packet.byteArrayToInt_Little(data, offset + 12);
                int column = Math.max(0, left / cellWidth);
                int row = Math.max(0, top / cellHeight);
                int maxColumn = (int) Math.min(5L, ((long) left + width + cellWidth - 1) / cellWidth);
                int maxRow = (int) Math.min(5L, ((long) top + height + cellHeight - 1) / cellHeight);
                if (width > 0 && height > 0) {
                    for (int r = row; r < maxRow; r++) {
                        for (int j = column; j < maxColumn; j++) {
                            // 行号 * 列数 + 列号
                            int idx = r * gridCols + j;
                            areaSelection.put(idx, true);
                        }
                    }
                    TGLog.i(TAG, "getZones left :%d top :%d , width:%d height:%d  number:%d", left, top, width, height, column + row * gridCols);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            //多边形
            if (usesPolygonArea()) {
                markText.setText(com.welveto.custom.R.string.detection_area_mark);
                detectionAreaView.setVisibility(View.VISIBLE);
                if (hasZone) {
                    // The full-area reset is posted to the overlay's queue, so it runs after the
                    // current work rather than right away.
                    detectionAreaView.post(this::resetToFullArea);
                } else {
                    parsePolygonPoints(data, 14);
                }
            }

        }
    }

    public final void resetToFullArea() {
        // The add button is refreshed from the overlay's count after the reset.
        detectionAreaView.resetToFullArea();
        updateAddButton(detectionAreaView.getAreaCount());
    }

    /**
     *
     * @param resetIfEmpty 如果为空就重置为fullArea
     */
    public final void applyPointsWhenLaid(boolean resetIfEmpty) {
        // A one-shot global-layout listener hands the points to the overlay once it has been laid
        // out, then removes itself.
        detectionAreaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detectionAreaView.setPoints(points);
                detectionAreaView.setInfo();
                int areaCount = detectionAreaView.getAreaCount();
                refreshAddButton(DetectionAreaActivity.this, areaCount);
                detectionAreaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // An overlay that is still empty is cleared on a later post. clear() also sets
                // changed, so leaving afterwards brings up the save prompt.
                if (resetIfEmpty && areaCount == 0) {
                    detectionAreaView.post(new Runnable() {
                        @Override
                        public void run() {
                            clearAreas(DetectionAreaActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Static bridge used from anonymous listeners to reach the private clear().
     */
    public static void clearAreas(DetectionAreaActivity activity) {
        activity.clear();
    }

    /**
     * Static bridge that the overlay and layout listeners use to update the add button.
     */
    public static void refreshAddButton(DetectionAreaActivity activity, int areaCount) {
        activity.updateAddButton(areaCount);
    }

    //清除。所有区域恢复到默认整体格局
    private void onClearClick(View v) {
        clear();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onAddClick(View v) {
        addArea();
    }

}
