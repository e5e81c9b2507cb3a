/*
 * Lists a camera's timer tasks and lets the user switch each one on or off, add or edit a task in
 * AddTimeActionActivity, and delete a selection. The camera comes from CameraHub by the settings
 * uuid, and this activity registers as its listener. On resume, or when the connection comes up,
 * the activity requests the task list, and receiveIOCtrlData parses the reply into
 * timeActionBeans, the list behind the adapter. A bean's state holds its on/off flag, while
 * oldState serves as its delete-mode selection mark. Deleting passes the list to
 * CameraHelper.sendCMDTimerTask, and the marked items are removed only after the camera replies
 * with result 0.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.TimeActionAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.TimeActionBean;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class LightTimesActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String TAG = "LightTimesActivity";
    /**
     * Extra keys for the task list and the position handed to AddTimeActionActivity; -1 is passed
     * when adding.
     */
    public static final String ADD_TIME_ACTION_BEAN_LIST = "add_time_action_bean_list";
    public static final String ADD_TIME_ACTION_BEAN_POSITION = "add_time_action_bean_position";
    public DeviceSettingsInfo settingsInfo;
    public DeviceItem deviceItem;
    public Camera camera;
    public TimeActionAdapter adapter;


    /**
     * Shared with the adapter, so it is only cleared and refilled in place, never reassigned; the
     * refills below happen on the UI thread.
     */
    public final ArrayList<TimeActionBean> timeActionBeans = new ArrayList<>();
    public LinearLayout emptyLayout;
    public ListView timeListView;
    public Button submitButton;

    private void getIntentData() {
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // Without settings there is no camera, so onResume neither connects nor requests data.
        camera = (settingsInfo == null) ? null : CameraHub.getInstance().getCamera(settingsInfo.uuid);

        if (camera != null) {
            // From here on this activity receives receiveIOCtrlData and receiveUpdateConnectStates
            // callbacks, until onBackClick or onDestroy unregisters it.
            camera.registerICameraListenerAndConnect(this);
        }
    }

    public ImageButton selectButton;
    public ImageButton backButton;

    private void onSubmitClick(View view) {

        // 在删除模式下发送删除指令, 其它情况则跳转到添加定时任务界面
        if (adapter.isDeleteMode()) {
            // Marked items are not removed here; receiveIOCtrlData removes them only when the
            // camera's reply reports result 0.
            CameraHelper.sendCMDTimerTask(camera, timeActionBeans);
        } else {
            // No new task is allowed once 10 exist: with 10 entries a toast is shown and no screen
            // opens.
            if (timeActionBeans.size() >= 10) {
                TGToast.showToast(R.string.max_time_action_over);
                return;
            }

            openAddTimeAction(-1);
        }
    }

    @Override
    public void initView() {
        emptyLayout = findViewById(com.tg.app.R.id.ll_data_empty);

        initToolbar();

        adapter = new TimeActionAdapter(timeActionBeans, this);
        adapter.setOnCheckedChangeListener(new TimeActionAdapter.OnTimeActionCheckedChangeListener() {
            @Override
            public void onCheckImageClick(int position, boolean isChecked) {
                // Positions outside 0 to size-1 are ignored.
                if (position <= -1 || position >= timeActionBeans.size()) {
                    return;
                }

                // Checking an item marks it, and the header icon switches to all-selected only
                // when every item is now marked; unchecking always shows the unselected icon.
                if(isChecked){
                    timeActionBeans.get(position).oldState = 1;
                    if(isAllItemsSelected()){
                        selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_yes));
                    } else {
                        selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));
                    }
                } else {
                    timeActionBeans.get(position).oldState = 0;
                    selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));
                }

                // Re-evaluated after every change, so the delete button is enabled exactly when at
                // least one item is marked.
                updateSubmitButtonState();
            }

            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                if (position <= -1 || position >= timeActionBeans.size()) {
                    return;
                }

                // Flipping a task's switch writes its state, clears its delete mark and sends the
                // whole list to the camera at once.
                timeActionBeans.get(position).state = (short) (isChecked ? 1 : 0);
                timeActionBeans.get(position).oldState = 0;

                CameraHelper.sendCMDTimerTask(camera, timeActionBeans);
            }

            @Override
            public void onItemClick(int position) {
                TGLog.d(TAG, "position = " + position);

                // 非删除模式下才打开编辑界面
                if (!adapter.isDeleteMode() && position > -1 && position < timeActionBeans.size()) {
                    openAddTimeAction(position);
                }
            }
        });

        timeListView = findViewById(com.tg.app.R.id.time_list);
        timeListView.setAdapter(adapter);
        submitButton = findViewById(com.tg.app.R.id.detection_area_submit);
        // One handler serves both the add and the delete roles; which one applies depends on the
        // adapter's mode at click time.
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    public final void initToolbar() {
        selectButton = findViewById(com.tg.app.R.id.toolbar_select);
        backButton = findViewById(com.tg.app.R.id.back_toolbar);

        // 初始化默认状态(普通模式)
        selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_time_delete));

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode the button toggles select-all: if every item is marked, all marks
                // are cleared; otherwise every item is marked, so 2 of 3 marked becomes 3 of 3. An
                // empty list counts as all selected, so it takes the clearing branch.
                if (adapter.isDeleteMode()) {
                    // 删除模式下切换全选状态
                    backButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_close_lockbell));

                    if(isAllItemsSelected()){
                        // 全部取消选择 资源为: ic_brirolin_global_common_unselected
                        selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));
                        for(TimeActionBean item : timeActionBeans){
                            item.oldState = 0;
                        }
                    } else {
                        // 全部选择 资源为: ic_brirolin_global_icon_radio_btn_yes
                        selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_yes));
                        for(TimeActionBean item : timeActionBeans){
                            item.oldState = 1;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // 进入删除模式
                    adapter.setDeleteMode(true);

                    backButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_close_lockbell));

                    // 全部取消选择 资源为: ic_brirolin_global_common_unselected
                    selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));

                    // 更新底部按钮视图
                    submitButton.setBackground(ResourcesUtil.getDrawable(R.drawable.global_rounded_btn_red_background));
                    submitButton.setText(R.string.message_delete_selected);
                }

                // 只有在删除模式下才更新按钮状态
                if (adapter.isDeleteMode()) {
                    updateSubmitButtonState(); // 更新按钮的可用性
                }
            }
        });
    }

    public final void openAddTimeAction(int position) {
        Intent intent = new Intent(this, AddTimeActionActivity.class);
        // The full list and the index let the next screen edit one entry or append a new one.
        intent.putExtra(ADD_TIME_ACTION_BEAN_LIST, timeActionBeans);
        intent.putExtra(ADD_TIME_ACTION_BEAN_POSITION, position);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("settings_ext_device_info", settingsInfo);
        startActivity(intent);
    }

    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * True when every item has oldState 1, and also for an empty list.
     */
    public final boolean isAllItemsSelected() {
        for (TimeActionBean item : timeActionBeans) {
            if (item.oldState != 1) {
                return false;
            }
        }
        return true;
    }

    public final void updateEmptyView(int size) {
        // With a size of 0, the empty layout shows and the list and select button hide. The size
        // is the count from the reply header, not the number of records parsed.
        emptyLayout.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        timeListView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        selectButton.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    public final void removeSelectedItems() {
        // The kept list is built first, then swapped into the shared list on the UI thread, so the
        // adapter's data changes on the UI thread whatever thread the reply arrived on.
        ArrayList<TimeActionBean> timeActionBeans1 = new ArrayList<>();
        for (TimeActionBean item : timeActionBeans) {
            if (item.oldState != 1) { // 只保留未选中的项目
                timeActionBeans1.add(item);
            }
        }

        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeActionBeans.clear();
                timeActionBeans.addAll(timeActionBeans1); // 更新列表
                adapter.notifyDataSetChanged();
                // 退出删除模式和重置其它状态
                adapter.setDeleteMode(false);
                // This also hides the select button when nothing is left.
                resetButtonsToNormal();
            }
        });
    }

    public final void updateSubmitButtonState() {
        boolean isEnabled = false; // 默认不可用

        for (TimeActionBean item : timeActionBeans) {
            if (item.oldState == 1) { // 检查是否有选中项
                isEnabled = true;
                break;
            }
        }

        submitButton.setEnabled(isEnabled); // 设置按钮可用性

        // 设置按钮透明度
        if (isEnabled) {
            submitButton.setAlpha(1f); // 可用状态
        } else {
            // A disabled button is dimmed to 40% opacity.
            submitButton.setAlpha(0.4f); // 禁用状态
        }
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public boolean onBackClick() {

        // In delete mode, back only leaves delete mode and returns false to keep the screen open;
        // otherwise the camera listener is removed before the screen closes.
        if (adapter.isDeleteMode()) {

            exitDeleteMode(); // 解除删除模式

            return false; // 阻止默认返回行为
        }

        if (camera != null) {
            camera.unregisterICameraListener(this);
        }

        return true; // 正常执行返回操作
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_times);

        initView();
        getIntentData();
        backClickEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.d(TAG, "CameraHelper.onResume camera = " + camera);
        if (camera != null) {
            TGLog.d(TAG, "CameraHelper.onResume camera.isConnected() = " + camera.isConnected());
            // A connected camera is asked for data at once; otherwise connect leads to
            // receiveUpdateConnectStates, which asks once the state is connected.
            if (camera.isConnected()) {
                requestTimeData();
            } else {
                camera.connect();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Type 1163 carries the task list. Type 1 carries a reply of at least 8 bytes, with the
        // command at offset 0 and the result at offset 4, both little-endian.
        if (type == 1163) {
            // 定时任务列表响应
            handleTimeDataResponse(data);
        } else if (type == 1 && data != null && data.length >= 8) {
            int cmd = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);

            // Only replies to command 1160 are acted on, and a result of 0 counts as success.
            if (cmd == 1160) {
                TGLog.d(TAG, "TciCmd.TCI_CMD_SET_TIMER_TASK result = " + result);

                // 在删除模式下根据结果删除选中项
                if (adapter.isDeleteMode()) {
                    // Outside delete mode, for example after a switch toggle, the result is only
                    // logged.
                    if (result != 0) { // 根据结果判断是否发送成功
                        TGToast.showToast(R.string.camera_send_failed);
                    } else {
                        removeSelectedItems(); // 删除选中项
                    }
                }

                TGLog.d(TAG, ResourcesUtil.getString((result == 0) ? R.string.add_success : R.string.ap_add_deivce_error));
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int states) {
        TGLog.d(TAG, "LightTimeActivity.receiveUpdateConnectStates ... state = " + states);
        if (states == Camera.CONNECTION_STATE_CONNECTED) {
            requestTimeData();
        }
    }

    public final void requestTimeData() {
        TGLog.d(TAG, "LightTimeActivity.getTimeData ... ");
        // The request body is a single zero byte.
        camera.sendIOCtrl(TciCmd.TCI_CMD_GET_TIMER_TASK, new byte[1]);
    }

    public final void exitDeleteMode() {
        // 退出删除模式的逻辑
        adapter.setDeleteMode(false);

        // 重置UI到初始状态
        resetButtonsToNormal();

        // 重置选中状态
        for (TimeActionBean item : timeActionBeans) {
            // Marks are cleared so the next entry into delete mode starts with nothing selected.
            item.oldState = 0;
        }

        adapter.notifyDataSetChanged();
    }

    public final void resetButtonsToNormal() {
        backButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_back_btn));
        selectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_time_delete));
        submitButton.setBackground(ResourcesUtil.getDrawable(R.drawable.global_rounded_btn_background));
        submitButton.setText(R.string.add);
        // Restores add mode; a button left disabled and dimmed in delete mode becomes usable again
        // here.
        submitButton.setEnabled(true);
        submitButton.setAlpha(1f);
        selectButton.setVisibility(timeActionBeans.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void handleTimeDataResponse(byte[] data) {
        // 新建列表保存解析结果，以确保每次请求数据时都能获得最新的任务列表。
        ArrayList<TimeActionBean> parsedBeans = new ArrayList<>();
        // The header is 8 bytes, with the record count little-endian at offset 4. A null or
        // shorter reply gives 0 records, which also keeps the loop below from reading data.
        int size = (data != null && data.length >= 8) ? Packet.byteArrayToInt_Little(data, 4) : 0;

        TGLog.d(TAG, "LightTimeActivity.getPresetPointsResp.size = " + size);

        TGThreadPool.executeOnUiThread(()->updateEmptyView(size));

        int index = 8;

        // The loop stops at the count or when fewer than 20 bytes remain from index. Each record
        // holds a size int at 0, the from time in bytes 4 to 7, the to time in bytes 8 to 11,
        // state as a short at 12, repeat as a short at 14 and action as an int at 16. For example,
        // a 48-byte reply with a count of 2 and a first size of 20 has records at 8 and 28, and
        // the second ends at byte 48. index >= 0 also ends the loop if adding a large size wraps
        // the int.
        for (int i = 0; i < size && index >= 0 && index <= data.length - 20; i++) {
            TimeActionBean bean = new TimeActionBean();

            bean.size = Packet.byteArrayToInt_Little(data, index);

            bean.from.hour = Packet.byteArrayToByte_Little(data, index + 4);
            bean.from.minute = Packet.byteArrayToByte_Little(data, index + 5);
            bean.from.second = Packet.byteArrayToByte_Little(data, index + 6);
            bean.from.reserved = Packet.byteArrayToByte_Little(data, index + 7);

            bean.to.hour = Packet.byteArrayToByte_Little(data, index + 8);
            bean.to.minute = Packet.byteArrayToByte_Little(data, index + 9);
            bean.to.second = Packet.byteArrayToByte_Little(data, index + 10);
            bean.to.reserved = Packet.byteArrayToByte_Little(data, index + 11);

            bean.state = Packet.byteArrayToShort_Little(data, index + 12);
            // Parsed items start unmarked for deletion.
            bean.oldState = 0;
            bean.repeat = Packet.byteArrayToShort_Little(data, index + 14);
            bean.action = Packet.byteArrayToInt_Little(data, index + 16);

            parsedBeans.add(bean); // 将解析得到的 TimeActionBean 对象添加到列表中。
            // A size of zero or less would not move index forward, so that bean is kept and
            // parsing stops.
            if (bean.size <= 0) {
                break;
            }
            index += bean.size; // 每条记录的长度由 size 给出，跳到下一条记录
        }

        // The shared list is replaced on the UI thread in one step, after parsing has finished off
        // it.
        TGThreadPool.executeOnUiThread(() -> {
            timeActionBeans.clear();
            timeActionBeans.addAll(parsedBeans);
            refreshAdapter();
        });
    }

}
