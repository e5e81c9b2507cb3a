/*
 * Shows a camera's preset positions in a three-column grid next to a pan/tilt control. It lets the
 * user add a preset, which stores the current PTZ position and a snapshot, and delete the selected
 * presets. The constructor builds the views, but setCamera must be called next: it binds the
 * camera and channel, registers this dialog for camera replies, loads cached points and asks the
 * camera for its list. Camera replies arrive in receiveIOCtrlData, and the list and delete results
 * are posted to the UI thread. Edit mode switches the visible control between the delete button,
 * the cancel text and the submit text.
 */
package com.tg.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.PrePositionDialogAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.media.OnICameraListener;
import com.tg.lamp.view.PtzDirectionView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PrePositionDialog extends TGAlertDialog implements OnICameraListener, PrePositionAdapter.PrePositionListener {

    public static final String TAG = "PrePositionAdapter";
    public final Context context2;
    public final DeviceFeature deviceFeature;
    public PrePositionAdapter adapter;
    public ImageView delButton;
    public TextView delCancelText;
    public TextView delSubmitText;
    public PtzView ptzView;
    public PtzView.OnPtzControlTouchListener touchListener;
    /**
     * Preset type byte taken from each list reply and sent back unchanged with later set and
     * delete commands.
     */
    public byte pspType;
    public Camera camera;
    /**
     * Frame captured when the create dialog opens; savePresetPoint crops it and saves it as the
     * new preset's image.
     */
    public Bitmap snapshotBitmap;
    /**
     * Stays 0 until setCamera supplies the real channel.
     */
    public short presetChannel = 0;
    public final DeviceItem deviceItem;
    /**
     * Latest PTZ position parsed from a position reply; null until the first one arrives.
     */
    public AVIOCTRLDEFs.Tcis_SetPtzPosReq ptzPos;


    public PrePositionDialog(@NonNull Context context, DeviceFeature deviceFeature, DeviceItem deviceItem, @NonNull DialogInterface.OnDismissListener onDismissListener) {
        super(context);
        this.context2 = context;
        this.deviceFeature = deviceFeature;
        this.deviceItem = deviceItem;

        // The dialog cannot be cancelled by the back key or by touching outside, so only the back
        // view or an explicit dismiss closes it and fires onDismissListener.
        builderCustom(getLayoutRes(), true, false);
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnDismissListener(onDismissListener);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setDimAmount(0.0f); // 设置黑色遮罩为透明
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 匹配父视图
            }
        }

        View mDialogView = getDialogContentView();
        if (mDialogView != null) {
            initView(mDialogView);
        }
    }

    private void initView(@NonNull View view) {
        delButton = view.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_btn);
        delCancelText = view.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_cancel);
        delSubmitText = view.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_submit);

        // Runs with channel 0 here; setCamera runs it again with the real channel, which may pick
        // a different control view.
        initPtzView(view, presetChannel);

        RecyclerViewGridLayoutManager layoutManager = new RecyclerViewGridLayoutManager(context2, 3);
        RecyclerView recyclerView = view.findViewById(com.tg.app.R.id.pre_position_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DimenUtil.dp2px(context2, 10)));
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(0, DimenUtil.dp2px(context2, 10)));
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter = new PrePositionDialogAdapter(context2, this);
        recyclerView.setAdapter(adapter);
        view.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_back).setOnClickListener(this::onBackClicked);

        bindClickListeners();
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    private void bindClickListeners() {
        delButton.setOnClickListener(this::onEditClick);
        delCancelText.setOnClickListener(this::onDelCancelClick);
        delSubmitText.setOnClickListener(this::onDelSubmitClick);
    }

    private void onEditClick(View view) {
        // With no presets there is nothing to delete, so edit mode is not entered.
        if (adapter.getPrePositions().size() == 0) {
            return;
        }
        delCancelText.setVisibility(View.VISIBLE);
        delButton.setVisibility(View.GONE);
        adapter.setEditEnable(true);
        // Each edit session starts with nothing selected, so updateDelStatus keeps showing cancel
        // until a cell is picked.
        adapter.clearSelectedPresetPoints();
    }

    private void onDelCancelClick(View view) {
        delButton.setVisibility(View.VISIBLE);
        resetEditState();
    }

    private void onDelSubmitClick(View view) {
        if (!camera.isConnected()) {
            TGToast.showToast(R.string.camera_send_failed);
            return;
        }
        // Only sends the request; the UI changes only when the reply reaches onDelResp.
        CameraHelper.deletedPresetPoints(camera, (byte) presetChannel, pspType, adapter.getSelectedPresetPoints());
    }

    private void resetEditState() {
        delCancelText.setVisibility(View.GONE);
        adapter.setEditEnable(false);
        ptzView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void showCreateDialog() {
        // Asks for the current PTZ position so the position reply can refresh ptzPos before the
        // name is confirmed; if it has not arrived yet, savePresetPoint uses whatever ptzPos
        // already holds.
        CameraHelper.getPtzPosCMD(camera, presetChannel);
        PrePositionCreateDialog createDialog = new PrePositionCreateDialog(context2).builder(adapter.getMode());
        String language = LanguageUtils.getLanguage(context2);

        ArrayList<Integer> availableNumbers = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
        int newNum = getAvailableNum();


        if (StringUtils.equalsIgnoreCase(adapter.getMode(), "mode_switch")) {
            // In "mode_switch" the adapter's number replaces the smallest free one;
            // savePresetPoint always takes its number from adapter.getNewNum().
            newNum = adapter.getNewNum();
        }
        final String name = context2.getResources().getString(R.string.message_play_address) + newNum;

        // For "zh-cn" the suggested name is just the number, for example "2"; for any other
        // language it is the localized prefix followed by the number.
        String editText = (!StringUtils.isEmpty(language)) && language.equals("zh-cn") ? String.valueOf(newNum) : name;
        createDialog.setEditText(editText);

        // A snapshot is only taken when the dialog lives in CameraViewActivity, from its player's
        // texture view.
        if (context2 instanceof CameraViewActivity) {
            CameraViewActivity activity = (CameraViewActivity) context2;
            snapshotBitmap = activity.getPlayerView().getTextureViewBmp();
            if (snapshotBitmap != null) {
                createDialog.setImageBitmap(snapshotBitmap);
            }

        }

        createDialog.setListener(this::savePresetPoint);
        createDialog.show();
    }

    public final void savePresetPoint(String name) {
        if (!camera.isConnected()) {
            TGToast.showToast(R.string.camera_send_failed);
            return;
        }

        // The point is added locally and persisted before the camera confirms; the list reply
        // later replaces the adapter data with the camera's version.
        DevicePresetPoints prePosition = new DevicePresetPoints();
        prePosition.name = name;
        prePosition.pos = ptzPos;
        prePosition.num = adapter.getNewNum();
        TGLog.d(TAG, "add  prePosition.num ==== " + prePosition.num);

        // Coordinates are copied only when a position reply has arrived; otherwise x, y and z keep
        // their defaults.
        if (prePosition.pos != null) {
            prePosition.x = ptzPos.x;
            prePosition.y = ptzPos.y;
            prePosition.z = ptzPos.z;
        }
        prePosition.uuid = camera.uid;
        adapter.addData(prePosition);
        adapter.saveImage(ImageUtils.ImageCrop(snapshotBitmap, false), prePosition);
        adapter.notifyDataSetChanged();
        TGLog.i(TAG, "pspType ==== " + pspType);
        CameraHelper.setPresetPoints(camera, (byte) presetChannel, pspType, prePosition);
        // Persists the whole adapter list, not just the new point, under the camera uid.
        ObjectBoxUtil.saveDevicePresetPoints(adapter.getPrePositions(), camera.uid);

    }

    private void onDelResp(int result) {
        TGLog.i(TAG, "delResp result:" + result + ", adapter.isEditEnable() = " + adapter.isEditEnable());
        // Acts only while edit mode is still on; handlePresetPointsResp turns edit mode off, so if
        // the refreshed list is handled first, nothing happens here.
        if (result == 0 && adapter.isEditEnable()) {
            delCancelText.setVisibility(View.GONE);
            delSubmitText.setVisibility(View.GONE);
            ptzView.setVisibility(View.VISIBLE);
            // Compares the sizes before the selection is cleared: if every preset was selected the
            // list will be empty, so the delete button stays hidden.
            if (adapter.getPrePositions().size() == adapter.getSelectedPresetPoints().size()) {
                delButton.setVisibility(View.GONE);
            } else {
                delButton.setVisibility(View.VISIBLE);
            }
            adapter.clearSelectedPresetPoints();
        }
    }

    @Override
    public void click(int position) {
        if (camera.isConnected()) {
            showCreateDialog();
        } else {
            TGToast.showToast(R.string.camera_send_failed);
        }
    }

    @Override
    public void updateDelStatus() {
        // 判断只少位置点
        if (adapter.isEditEnable()) {
            if (adapter.getSelectedPresetPoints().size() > 0) {
                delCancelText.setVisibility(View.GONE);
                delSubmitText.setVisibility(View.VISIBLE);
            } else {
                delSubmitText.setVisibility(View.GONE);
                delCancelText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grid manager that catches IndexOutOfBoundsException during layout and prints it instead of
     * crashing, which can happen when adapter data changes between notifications.
     */
    public static class RecyclerViewGridLayoutManager extends GridLayoutManager {

        public RecyclerViewGridLayoutManager(@NonNull Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int type, @NonNull byte[] data) {
        TGLog.i(TAG, "type = " + type + ", currentPlayer = " + presetChannel);
        if (type == 0x0453) {
            // The preset type is read as a single little-endian byte at offset 2 of the list
            // reply, before the list itself is parsed.
            pspType = Packet.byteArrayToByte_Little(data, 2);
            TGThreadPool.executeOnUiThread(() -> onPresetPointsReceived(data));
        } else if (type == 0x040B) {
            ptzPos = CameraHelper.getPtzPosResp(data);
            if (ptzPos != null) {
                TGLog.i(TAG, "ptzPos.x = " + ptzPos.x + ", y = " + ptzPos.y + ",z = " + ptzPos.z);
            }

        } else if (type == 1) {
            int cmd = CameraHelper.getSetCommand(data);
            int result = CameraHelper.getSetCommandResult(data);
            // Only this command's result is handled; it shows a toast, asks for the list again,
            // then updates the edit controls through onDelResp.
            if (cmd == 0x454) {
                TGToast.showToast(result == 0 ? R.string.camera_send_completed : R.string.camera_send_failed);
                TGLog.i(TAG, "command:" + cmd + "，result:" + result);
                CameraHelper.getPresetPointsListCMD(camera, presetChannel);
                TGThreadPool.executeOnUiThread(() -> handleDelResult(result));
            }

        }
    }

    private void handleDelResult(int result) {
        onDelResp(result);
    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {
        if (context2 instanceof CameraViewActivity) {
            ((CameraViewActivity) context2).receiveUpdateConnectStates(connectState);
        }
    }

    private void onPresetPointsReceived(byte[] data) {
        handlePresetPointsResp(data);
    }

    public short getPresetChannel() {
        return presetChannel;
    }

    /**
     * Must be called before any camera action, because camera is null until then. The cached list
     * for camera.uid is shown at once and replaced when the list reply arrives, which is only
     * requested if the camera is connected.
     */
    public void setCamera(@NonNull Camera camera, short channel) {
        this.camera = camera;
        this.presetChannel = channel;
        initPtzView(getDialogContentView(), channel);
        adapter.setPresetChannel(channel);
        camera.registerICameraListener(this);
        adapter.setData(camera.uid);
        adapter.setCamera(camera);
        if (camera.isConnected()) {
            CameraHelper.getPresetPointsListCMD(camera, channel);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    public final int getLayoutRes() {
        return com.tg.app.R.layout.layout_pre_position;
    }

    private void handlePresetPointsResp(byte[] data) {
        // Each parsed point is tagged with the camera uid so ObjectBoxUtil stores it under that
        // device.
        List<DevicePresetPoints> list = CameraHelper.getPresetPointsResp(data, false);
        TGLog.i(TAG, "list.size() = " + list.size() + ", pspType = " + pspType);
        for (DevicePresetPoints item : list) {
            item.uuid = camera.uid;
        }

        adapter.setData(list);
        ObjectBoxUtil.saveDevicePresetPoints(list, camera.uid);
        // A fresh list always ends edit mode; an empty list also hides the delete button, and
        // otherwise the delete button and PTZ control are shown again.
        adapter.setEditEnable(false);
        if (adapter.getPrePositions().size() == 0) {
            resetEditState();
            delButton.setVisibility(View.GONE);
        } else {
            delButton.setVisibility(View.VISIBLE);
            ptzView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Chooses the vertical-only, horizontal-only or full control from the device feature for this
     * channel, or the full control with its background image when no feature is known. All three
     * views are hidden and only the chosen one is shown. The saved touch listener is attached
     * again because ptzView may now be a different view.
     */
    public final void initPtzView(View contentView, int channel) {
        PtzControlView ptzControlView = contentView.findViewById(com.tg.app.R.id.pre_position_control);
        PtzDirectionView horizontal = contentView.findViewById(com.tg.app.R.id.ptz_horizontal_control);
        PtzDirectionView vertical = contentView.findViewById(com.tg.app.R.id.ptz_vertical_control);
        if (deviceFeature != null) {
            if (DeviceFeatureHelper.vertOnly(deviceFeature, channel)) {
                ptzView = vertical;
            } else if (DeviceFeatureHelper.horZOnly(deviceFeature, channel)) {
                ptzView = horizontal;
            } else {
                ptzView = ptzControlView;
            }
            ptzView.setClickable(true);
        } else {
            ptzView = ptzControlView;
            ptzControlView.setClickable(true);
            ptzControlView.setImageView(R.mipmap.ptz_control_bg_new);
        }
        ptzControlView.setVisibility(View.GONE);
        horizontal.setVisibility(View.GONE);
        vertical.setVisibility(View.GONE);
        ptzView.setVisibility(View.VISIBLE);
        if (touchListener != null) {
            ptzView.setOnPtzControlTouchListener(touchListener);
        }
    }

    public void setSendPTZCmd(boolean enabled) {
        if (ptzView != null) {
            ptzView.setSendPTZCmd(enabled);
        }
    }

    public void setOnPtzControlTouchListener(@NonNull PtzView.OnPtzControlTouchListener touchListener) {
        // The listener is also stored so that initPtzView can attach it to a replacement control
        // after a channel change.
        this.touchListener = touchListener;
        ptzView.setOnPtzControlTouchListener(touchListener);
    }


    /**
     * Parses each trimmed preset name as an integer and returns the smallest of 1 to 6 not yet
     * used; names that are empty or not numeric are ignored. For example, names "1", " 3 " and
     * "Door" give used {1, 3}, so the result is 2. If 1 to 6 are all used it returns 0.
     */
    public final int getAvailableNum() {
        List<Integer> allNumbers = Arrays.asList(1, 2, 3, 4, 5, 6);
        Set<Integer> usedNumbers = new HashSet<>();
        for (int i = 0; i < adapter.getPrePositions().size(); i++) {
            String s = adapter.getPrePositions().get(i).name;
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            try {
                int number = Integer.parseInt(s.trim());
                usedNumbers.add(number);
            } catch (NumberFormatException e) {
                // name 不是数字则跳过
            }
        }

        // 找出未被使用的数字中最小的一个
        for (int i : allNumbers) {
            if (!usedNumbers.contains(i)) {
                return i;
            }
        }
        return 0;
    }
}
