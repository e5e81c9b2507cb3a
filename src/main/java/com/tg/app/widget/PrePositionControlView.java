/*
 * A panel for a camera's preset points: it shows the saved points in a three-column grid, creates
 * new ones from the current PTZ position and a captured frame, deletes selected ones, and sets a
 * guard (watch) point with an idle time. Callers first call setCamera, which hands the uid to the
 * adapter and requests the point list when connected. Replies then come in through
 * receiveIOCtrlData, which decodes each message type and posts adapter and view updates to the UI
 * thread. Edit state is shared with the adapter through setEditEnable and its selection lists, and
 * the delete, cancel, submit, guard and reset buttons are swapped as that state changes. ptzPos,
 * pspType and curSelectIdleTime hold the latest device values used by the next outgoing command.
 */
package com.tg.app.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.TGBottomFullDialog;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.PrePositionFragmentAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.wheelview.WheelView;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class PrePositionControlView
        extends LinearLayout
        implements PrePositionAdapter.PrePositionListener {

    public static final String TAG = "PrePositionControlView";

    /**
     * Frame grabbed from the player when the create dialog opens; saveNewPreset later crops this
     * same frame for the new point's image.
     */
    public Bitmap captureBitmap;

    protected Context context;
    protected Camera camera;
    public short channel = 0;
    /**
     * Byte read at offset 2 of the 1107 list reply and sent back unchanged in every set and delete
     * preset command.
     */
    protected byte pspType;

    public BottomFullDialog bottomDialog;

    public PrePositionAdapter adapter;
    //delete button
    public TextView delBtn;
    public TextView delCancelBtn;
    public TextView delSubmitBtn;
    //guard button
    public TextView guardBtn;

    public TextView resetBtn;
    public View divider;
    protected boolean isSupportWatchPos = false;

    /**
     * Idle time chosen in the guard dialog: -1 means nothing chosen, so submit sends nothing; 0
     * clears the watch point, which is then sent with number -1; other values come from the wheel
     * as index*10+10.
     */
    protected int curSelectIdleTime = -1;

    /**
     * Latest PTZ position, filled by the 1035 reply or by setPtzPos; saveNewPreset copies it into
     * the new point.
     */
    protected AVIOCTRLDEFs.Tcis_SetPtzPosReq ptzPos;

    public boolean supportPTZReset = false;

    public PrePositionControlView(Context context) {
        super(context);
        initView(context);
    }

    public PrePositionControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PrePositionControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void setPTZResetShow(boolean show) {
        resetBtn.setVisibility(show ? VISIBLE : GONE);
        // The divider is null-checked because findViewById returns null when the layout lacks that
        // id.
        if (null != divider) {
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Leaves the editing state when the command succeeded and editing is enabled.
     *
     * @param result Result of setting, 0 indicates success
     */
    private void exitEditMode(int result) {
        // Both conditions are required: after a failed command the user stays in delete mode with
        // the selection intact and can retry.
        if (result == 0 && adapter.isEditEnable()) {
            delCancelBtn.setVisibility(View.GONE);
            delSubmitBtn.setVisibility(View.GONE);

            delBtn.setVisibility(VISIBLE);
            setPTZResetShow(supportPTZReset);
            updateWatchPosVisibility();

            adapter.clearPointFromSelected();
            adapter.setEditEnable(false);
        }
    }

    /**
     * Puts back the delete, reset and guard buttons that enterDeleteMode hid, then hides cancel
     * and submit and turns editing off; this is the cancel button's path.
     */
    private void showDeleteMode() {
        delBtn.setVisibility(VISIBLE);
        setPTZResetShow(supportPTZReset);
        updateWatchPosVisibility();

        exitDeleteMode();
    }

    private void onSubmitClick(View view) {
        submit();
    }

    private void bindListeners() {
        // Runs once at the end of initView, after every button has been found.
        delBtn.setOnClickListener(view -> onDelBtnClick(view));
        delCancelBtn.setOnClickListener(view -> onDelCancelClick(view));
        delSubmitBtn.setOnClickListener(view -> onSubmitClick(view));
        guardBtn.setOnClickListener(view -> onGuardBtnClick(view));
        resetBtn.setOnClickListener(view -> onResetClick(view));
    }

    private void onDelCancelClick(View view) {
        showDeleteMode();
    }

    private void onDelBtnClick(View view) {
        enterDeleteMode();
    }

    private void onGuardBtnClick(View view) {
        checkAndShowGuardDialog();
    }

    /**
     * Handles the 1107 list reply on the UI thread: decodes the points, stamps each one with the
     * camera uid, replaces the adapter data and the ObjectBox cache, and leaves edit mode. With an
     * empty list only cancel and submit are hidden and delBtn keeps its current visibility;
     * otherwise the delete, reset and guard buttons are shown.
     */
    private void onPresetPointsReceived(byte[] data) {
        List<DevicePresetPoints> list = CameraHelper.getPresetPointsResp(data, false);

        TGLog.d(TAG, "size =" + list.size());

        for (DevicePresetPoints info : list) {
            // Without a camera the uuid decoded from the reply is kept.
            info.uuid = camera != null ? camera.uid : info.uuid;
            TGLog.d(TAG, "num =" + info.num);
        }

        adapter.setData(list);
        if (camera != null) {
            ObjectBoxUtil.saveDevicePresetPoints(list, camera.uid);
        }

        adapter.setEditEnable(false);

        if (adapter.getPrePositions().size() == 0) {
            exitDeleteMode();
        } else {
            delBtn.setVisibility(View.VISIBLE);
            setPTZResetShow(supportPTZReset);
            updateWatchPosVisibility();
        }
    }

    @Override
    public void click(int position) {

        // Stops before any command is sent when there is no connected camera.
        if (camera == null || !camera.isConnected()) {
            TGToast.showToast(R.string.camera_send_failed);
            return;
        }

        // The adapter reports a zero-based grid position, while points are numbered from one:
        // position 0 creates point 1.
        showCreateDialog(position + 1);
    }

    /**
     * Returns to the normal, non-editing layout; unlike exitEditMode it uses
     * clearSelectedPresetPoints and leaves the reset button's visibility unchanged.
     */
    public void init() {

        delCancelBtn.setVisibility(View.GONE);
        delSubmitBtn.setVisibility(View.GONE);

        delBtn.setVisibility(VISIBLE);
        updateWatchPosVisibility();

        adapter.clearSelectedPresetPoints();
        adapter.setEditEnable(false);

    }

    /**
     * Called by every constructor, so the views and the adapter exist before any other method
     * runs; nearly all of them use the adapter.
     */
    public void initView(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_pre_position_ctl, null);
        addView(rootView);

        delBtn = rootView.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_btn);
        guardBtn = rootView.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_guard_btn);
        resetBtn = rootView.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_reset_btn);
        delCancelBtn = rootView.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_cancel);
        delSubmitBtn = rootView.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_submit);
        divider = rootView.findViewById(com.tg.app.R.id.view2);

        PrePositionDialog.RecyclerViewGridLayoutManager gridLayoutManager = new PrePositionDialog.RecyclerViewGridLayoutManager(context, 3);
        RecyclerView recyclerView = rootView.findViewById(com.tg.app.R.id.pre_position_recyclerview);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DimenUtil.dp2px(context, 2)));
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(0, DimenUtil.dp2px(context, 2)));
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter = new PrePositionFragmentAdapter(context, this);
        recyclerView.setAdapter(adapter);

        bindListeners();
    }

    /**
     * Dispatches device replies by message type. Every adapter or view change is posted with
     * executeOnUiThread, while plain field updates such as pspType and ptzPos happen on the
     * calling thread.
     */
    public void receiveIOCtrlData(int avIOCtrlMsgType, @NonNull byte[] data) {

        TGLog.d(TAG, "type = " + avIOCtrlMsgType);

        // 1107 is the preset list reply. When watch positions are supported, the current watch
        // point is requested right away so that its 1113 reply can mark the matching point.
        if (avIOCtrlMsgType == 1107) {
            pspType = Packet.byteArrayToByte_Little(data, 2);

            if (isSupportWatchPos) {
                CameraHelper.getWatchPosCMD(camera, channel);
            }

            TGThreadPool.executeOnUiThread(() -> postPresetPoints(data));
        } else if (avIOCtrlMsgType == 1113) {
            // 1113 carries little-endian ints: the point number at offset 4 and the idle time at
            // offset 8. It is applied only when the number is not -1 and the adapter already holds
            // that point, so it needs the list to be loaded first.
            int num = Packet.byteArrayToInt_Little(data, 4);
            int idleTime = Packet.byteArrayToInt_Little(data, 8);

            TGLog.d(TAG, "num = " + num + ", times = , adapter.isExistDevicePresetPoints(num) = " + adapter.isExistDevicePresetPoints(num));

            TGThreadPool.executeOnUiThread(() -> {
                if (num != -1 && adapter.isExistDevicePresetPoints(num)) {
                    curSelectIdleTime = idleTime;
                    adapter.setWatchPosInfo(num, idleTime);
                }
            });
        } else if (avIOCtrlMsgType == 1035) {
            // 1035 carries the PTZ position that showCreateDialog asks for.
            ptzPos = CameraHelper.getPtzPosResp(data);
        } else if (avIOCtrlMsgType == 1) {
            // Type 1 is a generic set-command result. Only 1108 and 1110 are handled, each with a
            // success or failure toast.
            int type = CameraHelper.getSetCommand(data);
            int result = CameraHelper.getSetCommandResult(data);

            if (type == 1108 || type == 1110) {
                TGToast.showToast(result == 0 ? R.string.camera_send_completed : R.string.camera_send_failed);

                if (type == 1108) {
                    // A 1108 result goes to onWatchPosResult on the UI thread.
                    TGThreadPool.executeOnUiThread(() -> onWatchPosResult(result));
                    return;
                } else {
                    TGLog.d(TAG, "adapter.getWatchPosNumber() = " + adapter.getWatchPosNumber());
                    if (isSupportWatchPos) {
                        // For 1110 the selected point's watch info is reapplied locally with the
                        // pending idle time, and the watch point is requested again from the
                        // device.
                        TGThreadPool.executeOnUiThread(() -> {
                            DevicePresetPoints devicePresetPoints = adapter.getDevicePresetPoints(adapter.getSelectPosition());
                            int num = -1;

                            // An idle time of 0 keeps number -1, which clears the watch point, the
                            // same rule onGuardSubmitClick follows.
                            if (curSelectIdleTime != 0 && devicePresetPoints != null) {
                                num = devicePresetPoints.num;
                                TGLog.d(TAG, "num = " + devicePresetPoints.num + ", idleTime = " + curSelectIdleTime);
                            }

                            adapter.setWatchPosInfo(num, curSelectIdleTime);
                            CameraHelper.getWatchPosCMD(camera, channel);
                        });
                    }
                }
            }
        }
    }

    /**
     * Must be called before any command is sent, because camera and channel go into every request.
     * The list is requested only if the camera is already connected; otherwise this method makes
     * no request.
     */
    public void setCamera(@NonNull Camera camera, short channel) {
        this.camera = camera;
        this.channel = channel;
        adapter.setData(camera.uid);
        adapter.setCamera(camera);
        if (camera.isConnected()) {
            CameraHelper.getPresetPointsListCMD(camera, channel);
        }
    }

    public void setPtzPos(AVIOCTRLDEFs.Tcis_SetPtzPosReq ptzPos) {
        this.ptzPos = ptzPos;
    }

    public void setSupportPTZReset(boolean supportPTZReset) {
        this.supportPTZReset = supportPTZReset;
        setPTZResetShow(supportPTZReset);
    }

    public void setSupportWatchPos(boolean supportWatchPos) {
        isSupportWatchPos = supportWatchPos;
        updateWatchPosVisibility();
    }

    /**
     * Sends the adapter's selected points for deletion with the stored pspType. Nothing changes
     * locally here, and camera must have been set by setCamera.
     */
    public void submit() {
        if (!camera.isConnected()) {
            TGToast.showToast(R.string.camera_send_failed);
            return;
        }

        CameraHelper.deletedPresetPoints(camera, (byte) channel, pspType, adapter.getSelectedPresetPoints());
    }

    /**
     * Adapter callback after a selection change: while editing, cancel stays visible and submit
     * shows only when at least one point is selected.
     */
    @Override
    public void updateDelStatus() {
        if (adapter.isEditEnable()) {
            delCancelBtn.setVisibility(View.VISIBLE);
            if (adapter.getSelectedPresetPoints().size() > 0) {
                delSubmitBtn.setVisibility(View.VISIBLE);
            } else {
                delSubmitBtn.setVisibility(View.GONE);
            }
        }
    }

    public final void onGuardCancelClick(View view) {
        // Drops the wheel choice so that no guard command is sent for it.
        curSelectIdleTime = -1;
        dismissBottomDialog();
    }

    public final void onResetClick(View view) {
        openPtzOptimization();
    }

    public final void exitDeleteMode() {
        delCancelBtn.setVisibility(View.GONE);
        delSubmitBtn.setVisibility(View.GONE);

        adapter.setEditEnable(false);
    }

    /**
     * Leaves the editing state on success and clears the watch position
     * when its preset point no longer exists.
     *
     * @param result command result, 0 indicates success
     */
    public final void onWatchPosResult(int result) {
        // Read before exitEditMode changes the adapter's edit state.
        int num = adapter.getWatchPosNumber();
        exitEditMode(result);

        // If the watch point refers to a point that no longer exists, the device's watch point is
        // cleared by sending number -1 with idle time 0.
        if (num != -1 && !adapter.isExistDevicePresetPoints(num)) {
            CameraHelper.settWatchPosCMD(camera, 0, -1, 0);
        }

        TGLog.d(TAG, "num = " + num + ", times = , isExistDevicePresetPoints(num) = " + adapter.isExistDevicePresetPoints(num));
    }

    /**
     * Maps a wheel index to an idle time of index*10+10, so index 0 gives 10 and index 2 gives 30.
     * When idtHasCloseItem is true, setupIdleTimeWheel has already removed the last array entry,
     * so every index maps to a time. When it is false, the last entry is kept and selecting it
     * gives 0; for example, with four items index 3 gives 0.
     */
    public final void onIdleTimeSelected(boolean idtHasCloseItem, List<String> arrList, int index, String text) {
        TGLog.d(TAG, "index = " + index + ", item = " + text);

        if (idtHasCloseItem) {
            if (index < arrList.size()) {
                curSelectIdleTime = index * 10 + 10;
            }
        } else {
            if (index < arrList.size() - 1) {
                curSelectIdleTime = index * 10 + 10;
            } else if (index == arrList.size() - 1) {
                curSelectIdleTime = 0;
            }
        }
    }

    public final void postPresetPoints(byte[] data) {
        onPresetPointsReceived(data);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showCreateDialog(final int num) {
        // Requests the PTZ position first, so the 1035 reply can fill ptzPos while the user types
        // a name.
        CameraHelper.getPtzPosCMD(camera, channel);

        PrePositionCreateDialog dlg = new PrePositionCreateDialog(context).builder(adapter.getMode());
        String language = LanguageUtils.getLanguage(context);
        String prefix = context.getResources().getString(R.string.message_play_address);
        // Default name: for zh-cn it is just the number; for any other or empty language the
        // localized prefix comes before it, as prefix + 3 for point 3.
        String newPointName = StringUtils.isEmpty(language) || !language.equals("zh-cn") ? (prefix + num) : String.valueOf(num);

        dlg.setEditText(newPointName);

        // A frame is grabbed only when the host is CameraViewActivity; otherwise captureBitmap
        // keeps whatever it held before.
        if (context instanceof CameraViewActivity) {
            captureBitmap = ((CameraViewActivity) context).getPlayerView().getTextureViewBmp();
            if (captureBitmap != null) {
                dlg.setImageBitmap(captureBitmap);
            }
        }

        dlg.setListener(name -> PrePositionControlView.this.saveNewPreset(num, name));

        dlg.show();
    }

    private void showBottomDialog(View view) {

        // If a dialog is already showing, it stays and the new view is not displayed; otherwise a
        // new dialog replaces the stored reference and can be cancelled by back or an outside tap.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            return;
        }

        bottomDialog = new TGBottomFullDialog(getContext(), view);
        bottomDialog.setCancelable(true);
        bottomDialog.setOnTouchDismiss(false);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
    }

    public final void showGuardDialog() {

        View view = LayoutInflater.from(getContext()).inflate(com.tg.app.R.layout.dialog_pre_guard_position, null);

        WheelView wheelView = view.findViewById(com.tg.app.R.id.dialog_guard);

        DevicePresetPoints devicePresetPoints = adapter.getDevicePresetPoints(adapter.getSelectPosition());
        // idtHasCloseItem is true unless the selected point is the current watch point. In that
        // case the last wheel entry is dropped, so the off choice is offered only for the point
        // already being watched.
        boolean idtHasCloseItem = !(devicePresetPoints != null && devicePresetPoints.num == adapter.getWatchPosNumber());

        if (idtHasCloseItem) {
            wheelView.setTextColorLast(wheelView.getTextColorCenter());
        }

        // Seeded from the adapter, so submitting without moving the wheel resends the current idle
        // time.
        curSelectIdleTime = adapter.getIdleTime();

        setupIdleTimeWheel(wheelView, idtHasCloseItem, adapter.getIdleTime());

        view.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(view1 -> onGuardCancelClick(view1));
        view.findViewById(com.tg.app.R.id.dialog_week_time_submit).setOnClickListener(view1 -> onGuardSubmitClick(devicePresetPoints, view1));

        showBottomDialog(view);
    }

    /**
     * Sends nothing when watch positions are unsupported or curSelectIdleTime is -1. Number -1 is
     * sent when the idle time is 0 or no point was passed. The dialog closes in every case.
     */
    public final void onGuardSubmitClick(DevicePresetPoints devicePresetPoints, View view) {

        if (isSupportWatchPos) {
            if (curSelectIdleTime != -1) {
                int num = -1;
                if (curSelectIdleTime != 0) {
                    if (devicePresetPoints != null) {
                        num = devicePresetPoints.num;
                        TGLog.d(TAG, "num = " + devicePresetPoints.num + ", idleTime = " + curSelectIdleTime);
                    }
                }

                CameraHelper.settWatchPosCMD(camera, channel, num, curSelectIdleTime);
            }
        }
        dismissBottomDialog();
    }

    private void openPtzOptimization() {
        if (context instanceof CameraViewActivity) {
            ((CameraViewActivity) context).showPTZOptimization();
        }
    }

    private void dismissBottomDialog() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    /**
     * Selects the first non-empty entry whose text contains the idle time's digits; for example,
     * idleTime 20 matches an entry containing "20". If nothing matches, neither the items nor the
     * listener are set. The listener captures this same arrList, so its indexes match the trimmed
     * list.
     */
    public final void setupIdleTimeWheel(WheelView wheelView, boolean idtHasCloseItem, int idleTime) {
        String[] arr = TGApplicationBase.getResources().getStringArray(R.array.guard);
        List<String> arrList = new ArrayList<>(Arrays.asList(arr));

        if (idtHasCloseItem) {
            arrList.remove(arrList.size() - 1);
        }

        int index = 0;

        while (index < arrList.size()) {
            if (!StringUtils.isEmpty(arrList.get(index)) && (arrList.get(index)).contains(Integer.toString(idleTime))) {
                break;
            }
            index++;
        }

        if (index < arrList.size()) {
            wheelView.setItems(arrList, index);
            wheelView.setOnItemSelectedListener((index2, text) -> onIdleTimeSelected(idtHasCloseItem, arrList, index2, text));
        }
    }

    public final void updateWatchPosVisibility() {
        if (guardBtn != null) {
            guardBtn.setVisibility(isSupportWatchPos ? VISIBLE : GONE);
        }
    }

    public final void enterDeleteMode() {
        // Shows cancel and hides the normal buttons; submit appears later through updateDelStatus,
        // once a point is selected.
        if (adapter.getPrePositions().size() == 0) { //There is no preset point, no delete
            return;
        }

        delCancelBtn.setVisibility(View.VISIBLE);
        delBtn.setVisibility(View.GONE);
        guardBtn.setVisibility(View.GONE);

        setPTZResetShow(false);

        adapter.setEditEnable(true);
        adapter.clearSelectedPresetPoints();
    }

    /**
     * Adds the point to the adapter, stores its cropped preview image, sends it to the device, and
     * then re-caches the whole list. If ptzPos is null, x, y and z keep their default values.
     */
    public final void saveNewPreset(int num, String name) {
        if (camera == null || !camera.isConnected()) {
            TGToast.showToast(R.string.camera_send_failed);
            return;
        }

        DevicePresetPoints devicePresetPoints = new DevicePresetPoints();
        devicePresetPoints.name = name;
        devicePresetPoints.pos = ptzPos;
        devicePresetPoints.num = num;

        if (ptzPos != null) {
            devicePresetPoints.x = ptzPos.x;
            devicePresetPoints.y = ptzPos.y;
            devicePresetPoints.z = ptzPos.z;
        }

        devicePresetPoints.uuid = camera.uid;

        adapter.addData(devicePresetPoints);

        adapter.saveImage(ImageUtils.ImageCrop(captureBitmap, PrePositionAdapter.IMAGE_WIDTH, PrePositionAdapter.IMAGE_HEIGHT, false), devicePresetPoints);

        adapter.notifyDataSetChanged();

        CameraHelper.setPresetPoints(camera, (byte) channel, pspType, devicePresetPoints);

        ObjectBoxUtil.saveDevicePresetPoints(adapter.getPrePositions(), camera.uid);
    }

    public final void checkAndShowGuardDialog() {

        // Guard settings apply to one selected point; -1 means no selection, so a tip is shown
        // instead.
        if (adapter.getSelectPosition() == -1) {
            TGToast.showToast(R.string.txt_select_guard_tip);
        } else {
            showGuardDialog();
        }
    }
}
