/*
 * Edits a device's sound-and-light alarm schedule. A WorkModeConfig arrives in the launching
 * intent, or a default all-day, every-day task is created. Its tasks become TimeActionBean rows
 * shown through TimeActionAdapter. The timeActions list is the shared state that adapter
 * callbacks, delete mode and the detail screen read and change, and workModeConfig is rebuilt from
 * it after each toggle or deletion. Adding or editing a task opens the detail activity for a
 * result, and the config it returns replaces the rows wholesale. Leaving by back rebuilds the
 * config once more and returns it with RESULT_OK.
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
import android.widget.TextView;

import com.welveto.custom.R;
import com.ixdevex.icam.data.common.model.device.Time;
import com.ixdevex.icam.data.common.model.device.TimeRange;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkTask;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.TimeActionAdapter;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.TimeActionBean;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.List;

public class SoundLightAlarmPlanTasksActivity extends DeviceSettingsBaseActivity {

    /**
     * The same config key carries the schedule into the detail screen and back out in both
     * results, so the caller and the detail activity must use these constants.
     */
    public static final String EXT_ALARM_PLAN_BEAN_LIST = "ext_sound_light_alarm_plan_bean_list";
    public static final String EXT_ALARM_PLAN_CONFIG = "ext_sound_light_alarm_plan_config";
    public static final String EXT_ALARM_PLAN_UPDATE_POSITION = "ext_sound_light_alarm_plan_update_position";
    /**
     * Matched in onActivityResult, where a result only counts if it comes back with this code.
     */
    public static final int REQUEST_CODE_TASK_DETAIL = 4001;
    /**
     * Checked only when adding: with 5 rows the add button shows a toast instead of opening the
     * detail screen. Edits and deletions are not limited.
     */
    public static final int MAX_TASK_COUNT = 5;

    public DeviceItem deviceItem;
    public DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Never mutated in place; rebuildWorkModeConfig and onActivityResult replace the reference.
     */
    public WorkModeConfig workModeConfig;
    // In delete mode, oldState == 1 marks an item as selected for deletion.
    public final ArrayList<TimeActionBean> timeActions = new ArrayList<>();
    /**
     * Switches the meaning of the adapter callbacks, the toolbar button, the back button and the
     * submit button.
     */
    public boolean deleteMode = false;

    public LinearLayout emptyDataLayout;
    public ListView timeListView;
    public Button submitButton;
    public ImageButton toolbarSelectButton;
    public ImageButton backButton;
    public TimeActionAdapter timeActionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_times);
        // Order matters: initView creates the adapter that loadTimeActionsFromConfig notifies, and
        // updateUi reads the views and rows both produce.
        initData();
        initView();
        loadTimeActionsFromConfig();
        updateUi();
    }

    private void initData() {
        Intent intent = getIntent();
        deviceItem = intent.getParcelableExtra("ext_device_info");
        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        workModeConfig = intent.getParcelableExtra(EXT_ALARM_PLAN_CONFIG);
        // A missing config falls back to the default, so later code can dereference workModeConfig
        // without null checks.
        if (workModeConfig == null) {
            workModeConfig = createDefaultConfig();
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
    public void initView() {
        TextView tvTitle = findViewById(com.tg.app.R.id.device_name);
        tvTitle.setText(R.string.sound_light_alarm_plan);

        emptyDataLayout = findViewById(com.tg.app.R.id.ll_data_empty);
        timeListView = findViewById(com.tg.app.R.id.time_list);
        submitButton = findViewById(com.tg.app.R.id.detection_area_submit);

        toolbarSelectButton = findViewById(com.tg.app.R.id.toolbar_select);
        backButton = findViewById(com.tg.app.R.id.back_toolbar);

        timeActionAdapter = new TimeActionAdapter(timeActions, this);
        timeActionAdapter.setOnCheckedChangeListener(new TimeActionAdapter.OnTimeActionCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                // Enable toggles are ignored in delete mode or for a stale position. Each accepted
                // toggle rebuilds the config at once, so a later save or detail launch sees it.
                if (deleteMode || position < 0 || position >= timeActions.size()) {
                    return;
                }
                timeActions.get(position).state = (short) (isChecked ? 1 : 0);
                rebuildWorkModeConfig();
            }

            @Override
            public void onItemClick(int position) {
                if (deleteMode || position < 0 || position >= timeActions.size()) {
                    return;
                }
                // Passing the row index opens the detail screen in edit mode. -1 is used for
                // adding.
                startTaskDetail(position);
            }

            @Override
            public void onCheckImageClick(int position, boolean isChecked) {
                if (!deleteMode || position < 0 || position >= timeActions.size()) {
                    return;
                }
                // Selection is kept in oldState, not state, so choosing rows to delete never
                // changes whether a task is enabled. The toolbar icon switches to the checked
                // image once every row is selected.
                timeActions.get(position).oldState = (short) (isChecked ? 1 : 0);
                toolbarSelectButton.setImageDrawable(ResourcesUtil.getDrawable(areAllSelected() ? R.drawable.ic_brirolin_global_icon_radio_btn_yes : R.drawable.ic_brirolin_global_common_unselected));
                updateSubmitButtonState();
            }
        });
        timeListView.setAdapter(timeActionAdapter);

        backButton.setOnClickListener(this::onPlanBackClick);
        toolbarSelectButton.setVisibility(View.GONE);
        // Only the starting icon; updateUi sets the real visibility and icon from the row count
        // and mode.
        toolbarSelectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_time_delete));
        toolbarSelectButton.setOnClickListener(this::onToolbarSelectClick);
        submitButton.setOnClickListener(this::onSubmitButtonClick);
    }

    public final void updateUi() {
        boolean empty = timeActions.isEmpty();
        emptyDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        timeListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The toolbar button is hidden with no rows, so delete mode cannot be entered on an empty
        // list.
        toolbarSelectButton.setVisibility(empty ? View.GONE : View.VISIBLE);

        if (deleteMode) {
            backButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_close_lockbell));
            toolbarSelectButton.setImageDrawable(ResourcesUtil.getDrawable(areAllSelected() ? R.drawable.ic_brirolin_global_icon_radio_btn_yes : R.drawable.ic_brirolin_global_common_unselected));
            submitButton.setBackground(ResourcesUtil.getDrawable(R.drawable.global_rounded_btn_red_background));
            submitButton.setText(R.string.message_delete_selected);
            // In delete mode the red button starts disabled until at least one row is marked.
            updateSubmitButtonState();
        } else {
            backButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_back_btn));
            toolbarSelectButton.setImageDrawable(ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_time_delete));
            submitButton.setBackground(ResourcesUtil.getDrawable(R.drawable.global_rounded_btn_background));
            submitButton.setText(R.string.add);
            // In normal mode the add button is always enabled; the task limit is enforced on click
            // instead.
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        }

        timeActionAdapter.setDeleteMode(deleteMode);
    }

    public final void updateSubmitButtonState() {
        boolean enabled = false;
        for (TimeActionBean item : timeActions) {
            if (item.oldState == 1) {
                enabled = true;
                break;
            }
        }
        submitButton.setEnabled(enabled);
        // A disabled button is dimmed to 40% alpha rather than hidden.
        submitButton.setAlpha(enabled ? 1f : 0.4f);
    }

    private void onToolbarSelectClick(View view) {
        if (timeActions.isEmpty()) {
            return;
        }
        // The first tap only enters delete mode. Later taps toggle select-all: with 3 rows and 2
        // marked, all 3 become marked; with all 3 marked, all are cleared.
        if (!deleteMode) {
            enterDeleteMode();
            return;
        }
        boolean allSelected = areAllSelected();
        for (TimeActionBean item : timeActions) {
            item.oldState = (short) (allSelected ? 0 : 1);
        }
        toolbarSelectButton.setImageDrawable(ResourcesUtil.getDrawable(allSelected ? R.drawable.ic_brirolin_global_common_unselected : R.drawable.ic_brirolin_global_icon_radio_btn_yes));
        // oldState was changed outside the adapter, so the list must be redrawn to show the new
        // check marks.
        timeActionAdapter.notifyDataSetChanged();
        updateSubmitButtonState();
    }

    private void onPlanBackClick(View view) {
        if (deleteMode) {
            exitDeleteMode();
            return;
        }
        saveAndFinish();
    }

    private boolean areAllSelected() {
        // An empty list counts as not all selected, so the toolbar shows the unselected icon.
        if (timeActions.isEmpty()) {
            return false;
        }
        for (TimeActionBean bean : timeActions) {
            if (bean.oldState != 1) {
                return false;
            }
        }
        return true;
    }

    public final void enterDeleteMode() {
        deleteMode = true;
        for (TimeActionBean timeActionBean : timeActions) {
            // Clearing marks on entry means no row starts selected, and the submit button begins
            // disabled.
            timeActionBean.oldState = 0;
        }
        updateUi();
    }

    public final void exitDeleteMode() {
        deleteMode = false;
        for (TimeActionBean timeActionBean : timeActions) {
            // Clearing marks on exit keeps a stale selection from reappearing on the next entry.
            timeActionBean.oldState = 0;
        }
        updateUi();
    }

    /**
     * Keeps every row whose oldState is not 1, rebuilds the config from the survivors and returns
     * to normal mode. Deleting all rows leaves an empty task list.
     */
    public final void deleteSelected() {
        ArrayList<TimeActionBean> left = new ArrayList<>();
        for (TimeActionBean timeActionBean : timeActions) {
            if (timeActionBean.oldState != 1) {
                left.add(timeActionBean);
            }
        }
        timeActions.clear();
        timeActions.addAll(left);
        rebuildWorkModeConfig();
        deleteMode = false;
        updateUi();
    }

    private void onSubmitButtonClick(View view) {
        if (deleteMode) {
            deleteSelected();
            return;
        }
        // With 5 or more rows, for example 5, adding is refused with a toast.
        if (timeActions.size() >= MAX_TASK_COUNT) {
            TGToast.showToast(R.string.max_time_action_over);
            return;
        }
        // -1 tells the detail screen there is no existing row to edit.
        startTaskDetail(-1);
    }

    public final void startTaskDetail(int position) {
        Intent intent = new Intent(this,
                SoundLightAlarmPlanTaskDetailsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // Both the config and the row list are sent; this screen reads back only the returned
        // config.
        intent.putExtra(EXT_ALARM_PLAN_CONFIG, workModeConfig);
        intent.putParcelableArrayListExtra(EXT_ALARM_PLAN_BEAN_LIST, timeActions);
        intent.putExtra(EXT_ALARM_PLAN_UPDATE_POSITION, position);
        startActivityForResult(intent, REQUEST_CODE_TASK_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, a null intent or a missing config leaves the current rows and mode
        // untouched.
        if (requestCode == REQUEST_CODE_TASK_DETAIL && resultCode == RESULT_OK && data != null) {
            WorkModeConfig updatedConfig = data.getParcelableExtra(EXT_ALARM_PLAN_CONFIG);
            if (updatedConfig != null) {
                workModeConfig = updatedConfig;
                // Rows are rebuilt from the returned config, which drops any delete-mode marks, so
                // delete mode is also reset.
                loadTimeActionsFromConfig();
                deleteMode = false;
                updateUi();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through the same delete-mode-aware logic as the system back
        // key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (deleteMode) {
            exitDeleteMode();
            return;
        }
        saveAndFinish();
    }

    private void saveAndFinish() {
        // Rebuild first so enable toggles made since the last rebuild are included in the returned
        // config.
        rebuildWorkModeConfig();
        Intent result = new Intent();
        result.putExtra(EXT_ALARM_PLAN_CONFIG, workModeConfig);
        setResult(RESULT_OK, result);
        finish();
    }

    public final WorkModeConfig createDefaultConfig() {
        List<WorkTask> taskList = new ArrayList<>();
        // One enabled task from 00:00 to 23:59 on all seven days.
        taskList.add(new WorkTask(new TimeRange(new Time(0, 0, 0, 0), new Time(23, 59, 0, 0)), allDaysOfWeek(), true));
        // The default uses the user-defined mode with a record duration of 0.
        return new WorkModeConfig(WorkMode.USER_DEFINED, 0, taskList);
    }

    public final void loadTimeActionsFromConfig() {
        timeActions.clear();
        // A null task list gives no rows, which updateUi shows as the empty view.
        List<WorkTask> taskList = workModeConfig.getTaskList();
        if (taskList != null) {
            for (WorkTask task : taskList) {
                timeActions.add(toTimeActionBean(task));
            }
        }
        timeActionAdapter.notifyDataSetChanged();
    }

    public final void rebuildWorkModeConfig() {
        List<WorkTask> taskList = new ArrayList<>();
        for (TimeActionBean timeActionBean : timeActions) {
            taskList.add(toWorkTask(timeActionBean));
        }
        // Only the task list is replaced; mode and record duration carry over from the previous
        // config.
        workModeConfig = new WorkModeConfig(workModeConfig.getMode(), workModeConfig.getRecordDuration(), taskList);
    }

    /**
     * Returns a new list in Monday-to-Sunday order on each call, so callers may modify it.
     */
    public final List<DayOfWeek> allDaysOfWeek() {
        List<DayOfWeek> days = new ArrayList<>();
        days.add(DayOfWeek.MONDAY);
        days.add(DayOfWeek.TUESDAY);
        days.add(DayOfWeek.WEDNESDAY);
        days.add(DayOfWeek.THURSDAY);
        days.add(DayOfWeek.FRIDAY);
        days.add(DayOfWeek.SATURDAY);
        days.add(DayOfWeek.SUNDAY);
        return days;
    }

    public final TimeActionBean toTimeActionBean(WorkTask task) {
        TimeActionBean bean = new TimeActionBean();
        // These fixed values are set on every row regardless of the task.
        bean.size = 20;
        bean.action = 1;
        bean.oldState = 0;
        // An enabled task maps to state 1 and a disabled one to 0, matching the adapter's toggle
        // values.
        bean.state = (short) (task.getEnabled() ? 1 : 0);
        bean.repeat = encodeRepeatDays(task.getRepeat());
        // Hours and minutes are narrowed to byte and seconds are set to 0, so any seconds in the
        // task are lost on the round trip.
        bean.from.hour = (byte) task.getTimeRange().getFrom().getHour();
        bean.from.minute = (byte) task.getTimeRange().getFrom().getMinute();
        bean.from.second = 0;
        bean.to.hour = (byte) task.getTimeRange().getTo().getHour();
        bean.to.minute = (byte) task.getTimeRange().getTo().getMinute();
        bean.to.second = 0;
        return bean;
    }

    public final WorkTask toWorkTask(TimeActionBean bean) {
        // Seconds and the last Time argument are always 0 here, whatever the row held.
        Time from = new Time(bean.from.hour, bean.from.minute, 0, 0);
        Time to = new Time(bean.to.hour, bean.to.minute, 0, 0);
        // Only state 1 counts as enabled; any other value gives a disabled task.
        return new WorkTask(new TimeRange(from, to), decodeRepeatDays(bean.repeat), bean.state == 1);
    }

    /**
     * ORs one bit per day, so a repeated day has no further effect. For example, [MONDAY, FRIDAY,
     * SUNDAY] gives 0x02 | 0x20 | 0x01 = 0x23. A null list gives 0, which decodes to no days.
     */
    public final short encodeRepeatDays(List<DayOfWeek> repeat) {
        short value = 0;
        if (repeat == null) {
            return value;
        }
        for (DayOfWeek day : repeat) {
            value |= dayToBit(day);
        }
        return value;
    }

    // Repeat mask: bit 0 is Sunday, bits 1-6 are Monday to Saturday.
    private List<DayOfWeek> decodeRepeatDays(short value) {
        // The output is always in Monday-to-Sunday order, whatever order the bits were set in.
        // 0x23 decodes to MONDAY, FRIDAY, SUNDAY. Bits above 0x40 are ignored.
        List<DayOfWeek> repeat = new ArrayList<>();
        if ((value & 0x02) != 0) {
            repeat.add(DayOfWeek.MONDAY);
        }
        if ((value & 0x04) != 0) {
            repeat.add(DayOfWeek.TUESDAY);
        }
        if ((value & 0x08) != 0) {
            repeat.add(DayOfWeek.WEDNESDAY);
        }
        if ((value & 0x10) != 0) {
            repeat.add(DayOfWeek.THURSDAY);
        }
        if ((value & 0x20) != 0) {
            repeat.add(DayOfWeek.FRIDAY);
        }
        if ((value & 0x40) != 0) {
            repeat.add(DayOfWeek.SATURDAY);
        }
        if ((value & 0x01) != 0) {
            repeat.add(DayOfWeek.SUNDAY);
        }
        return repeat;
    }

    /**
     * Each of the seven days maps to one distinct bit; the default branch adds no bit to the mask.
     */
    public final short dayToBit(DayOfWeek day) {
        switch (day) {
            case MONDAY:
                return 0x02;
            case TUESDAY:
                return 0x04;
            case WEDNESDAY:
                return 0x08;
            case THURSDAY:
                return 0x10;
            case FRIDAY:
                return 0x20;
            case SATURDAY:
                return 0x40;
            case SUNDAY:
                return 0x01;
            default:
                return 0;
        }
    }
}
