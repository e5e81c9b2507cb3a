/*
 * Lets the user pick date, event and device filters and returns them as string lists in the result
 * intent. onCreate reads earlier selections from the starting intent, initListener builds one
 * listener per group, and initView builds the option boxes and restores their checked state, which
 * already fires those listeners. Each group has an "all" box: checking it clears the group's list
 * and unchecks its options, while changing any option unchecks the "all" box, so an empty list
 * means no filter for that group. The submit button, or the back button right after a reset, sets
 * the result before finishing.
 */
package com.tg.app.activity.device.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.tg.app.R;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.DateUtil;
import com.tg.appcommon.android.DimenUtil;
import com.tg.data.bean.DeviceItem;

import java.util.ArrayList;
import java.util.Collections;

public class MessageFilterActivity extends AppCompatActivity
    implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

  /**
   * These keys name string lists both in the starting intent and in the result set by
   * filterSubmit.
   */
  public static final String EXT_FILTER_CHECK_DATE = "ext_filter_check_date";
  public static final String EXT_FILTER_CHECK_EVENT = "ext_filter_check_event";
  public static final String EXT_FILTER_CHECK_DEVICE = "ext_filter_check_device";

  /**
   * Devices offered as options; the device section is only shown when this holds more than one.
   */
  private ArrayList<DeviceItem> deviceList;
  /**
   * Checked date box ids as strings, "10" for today up to "16" for six days back; all have two
   * digits, so Collections.sort orders them numerically.
   */
  private ArrayList<String> dateFilters;
  /**
   * Event names such as "motion" or "g-sensor", mapped to and from box ids by the event listener
   * and by initView.
   */
  private ArrayList<String> eventFilters;
  /**
   * Device ids as strings, matched against each device box's tag.
   */
  private ArrayList<String> deviceFilters;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_filter);

    final Intent intent = getIntent();
    deviceList = intent.getParcelableArrayListExtra("ext_event_devices");
    dateFilters = intent.getStringArrayListExtra(EXT_FILTER_CHECK_DATE);
    eventFilters = intent.getStringArrayListExtra(EXT_FILTER_CHECK_EVENT);
    deviceFilters = intent.getStringArrayListExtra(EXT_FILTER_CHECK_DEVICE);
    // Missing extras become empty lists, which the rest of the class reads as "all" for that
    // group.
    if (dateFilters == null) dateFilters = new ArrayList<>();
    if (eventFilters == null) eventFilters = new ArrayList<>();
    if (deviceFilters == null) deviceFilters = new ArrayList<>();
    // initListener must run first: initView hands these listener fields to the boxes it builds,
    // and restoring checked state there already fires them.
    initListener();
    initView();
  }

  private void initListener() {
    // Any change to a device box unchecks the "all" box and clears isReset. Unchecking the only
    // remaining device re-checks that box and returns, keeping one selected; the re-check fires
    // this listener again, which finds the tag present and adds nothing.
    mDeviceOnCheckedChangeListener =
        (buttonView, isChecked) -> {
          String tag = (String) buttonView.getTag();
          deviceAll.setChecked(false);
          isReset = false;
          if (isChecked) {
            // 添加
            if (!deviceFilters.contains(tag)) {
              deviceFilters.add(tag);
            }
          } else {
            // 删除
            if (deviceFilters != null) {
              if (deviceFilters.contains(tag)) {
                if (deviceFilters.size() == 1) {
                  buttonView.setChecked(true);
                  return;
                } else {
                  deviceFilters.remove(tag);
                }
              }
            }
          }
        };
    // Date boxes are keyed by their view id. After each add or remove the list is sorted and the
    // gap between first and last is filled, so the selection stays one range: with 10 to 13
    // checked, unchecking 11 removes "11", then checkOrderDate adds it back and re-checks its box,
    // so only an end of the range can be dropped.
    mDateOnCheckedChangeListener =
        (buttonView, isChecked) -> {
          String stringDate = String.valueOf(buttonView.getId());
          dateAll.setChecked(false);
          isReset = false;
          if (isChecked) {
            // 添加
            if (dateFilters != null) {
              if (!dateFilters.contains(stringDate)) {
                dateFilters.add(stringDate);
              }
            }
          } else {
            // 删除
            if (dateFilters != null) {
              if (dateFilters.contains(stringDate)) {
                if (dateFilters.size() == 1) {
                  buttonView.setChecked(true);
                } else {
                  dateFilters.remove(stringDate);
                }
              }
            }
          }
          Collections.sort(dateFilters);
          // 选中首尾范围内的全部日期
          checkOrderDate();
          LogUtils.d("dateFilters " + JSON.toJSONString(dateFilters));
        };
    // Maps the box id to the name stored in eventFilters; a box not listed leaves the name empty
    // and changes no list. As with devices, the last remaining event cannot be unchecked.
    mEventOnCheckedChangeListener =
        (buttonView, isChecked) -> {
          eventAll.setChecked(false);
          isReset = false;
          String event = "";
          int id = buttonView.getId();
          if (id == R.id.rb_message_filter_event_motion) {
            event = "motion";
          } else if (id == R.id.rb_message_filter_event_sound) {
            event = "sound";
          } else if (id == R.id.rb_message_filter_event_body) {
            event = "body";
          } else if (id == R.id.rb_message_filter_event_gsensor) {
            event = "g-sensor";
          } else if (id == R.id.rb_message_filter_event_lowbattery) {
            event = "lowbattery";
          } else if (id == R.id.rb_message_filter_event_pir) {
            event = "pir";
          } else if (id == R.id.rb_message_filter_event_power_on) {
            event = "power-on";
          } else if (id == R.id.rb_message_filter_event_power_off) {
            event = "power-off";
          } else if (id == R.id.rb_message_filter_event_speed_up) {
            event = "speed-up";
          } else if (id == R.id.rb_message_filter_event_speed_down) {
            event = "speed-down";
          }

          if (!TextUtils.isEmpty(event)) {
            if (isChecked) {
              // 添加
              if (eventFilters != null) {
                if (!eventFilters.contains(event)) {
                  eventFilters.add(event);
                }
              }
            } else {
              // 删除
              if (eventFilters != null) {
                if (eventFilters.contains(event)) {
                  if (eventFilters.size() == 1) {
                    buttonView.setChecked(true);
                  } else {
                    eventFilters.remove(event);
                  }
                }
              }
            }
          }
        };
  }

  /**
   * Built by initListener and shared by every option box of its group.
   */
  private CheckBox.OnCheckedChangeListener mDeviceOnCheckedChangeListener;
  private CheckBox.OnCheckedChangeListener mDateOnCheckedChangeListener;
  private CheckBox.OnCheckedChangeListener mEventOnCheckedChangeListener;

  /**
   * Containers whose children resetCheckBox unchecks; device and date boxes are added to them at
   * runtime.
   */
  private LinearLayout llDeviceLayout, llDateLayout, llEventLayout;

  private void initDeviceRg() {
    // With one device or none the heading and list are hidden, and deviceFilters stays as passed
    // in.
    if (deviceList != null && deviceList.size() > 1) {
      for (int i = 0; i < deviceList.size(); i++) {
        DeviceItem d = deviceList.get(i);
        CheckBox checkBox = newCheckBox(llDeviceLayout, d.name, mDeviceOnCheckedChangeListener);
        String id = String.valueOf(d.id);
        // The tag carries the id string the device listener adds to or removes from deviceFilters.
        checkBox.setTag(id);

        if (deviceFilters != null) {
          if (deviceFilters.contains(id)) {
            // This fires the device listener, which unchecks deviceAll, so deviceAll must already
            // be looked up.
            checkBox.setChecked(true);
          }
        }
      }
    } else {
      llDeviceLayout.setVisibility(View.GONE);
      findViewById(R.id.tv_message_filter_device).setVisibility(View.GONE);
    }
  }

  private void initDateRg() {
    // Seven boxes, today and the six days before, with ids 10 to 16.
    for (int i = 0; i < 7; i++) {
      // The label drops the first five characters of the returned date string; the first two
      // labels are then replaced by today and yesterday.
      String data = DateUtil.getLastSomeDate(i).substring(5);
      CheckBox checkBox = newCheckBox(llDateLayout, data, mDateOnCheckedChangeListener);
      int id = 10 + i;
      // 日期选项的 id
      checkBox.setId(id);
      if (dateFilters != null) {
        if (dateFilters.contains(String.valueOf(id))) {
          // With saved dates "10" and "12", checking box 10 makes checkOrderDate add "11" while
          // box 11 is not built yet, and box 11 is then checked here when it is built.
          checkBox.setChecked(true);
        }
      }
      if (i == 0) {
        data = getResources().getString(R.string.playback_today);
      } else if (i == 1) {
        data = getResources().getString(R.string.playback_yesterday);
      }
      checkBox.setText(data);
    }
  }

  /** 选中首尾范围内的全部日期 */
  private void checkOrderDate() {
    // Needs dateFilters sorted. Walks from the first id up to, but not including, the last, adding
    // each missing id to the end of the list and checking its box; checking re-enters the date
    // listener, which finds the id present and sorts again.
    int size = 0;
    if (dateFilters != null) {
      size = dateFilters.size();
    }
    if (size > 1) {
      int first = Integer.parseInt(dateFilters.get(0));
      int last = Integer.parseInt(dateFilters.get(size - 1));
      for (int i = first; i < last; i++) {
        String stringDate = String.valueOf(i);
        if (!dateFilters.contains(stringDate)) {
          dateFilters.add(stringDate);
        }
        CheckBox checkBox = findViewById(i);
        // Null when the box is not built yet, as during initDateRg.
        if (checkBox != null) {
          if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
          }
        }
      }
    }
  }

  private CheckBox newCheckBox(
      LinearLayout layout, String text, CompoundButton.OnCheckedChangeListener listener) {
    // Builds an option box with the shared selector, padding and full-width layout, wires the
    // group listener, and appends it to the layout.
    CheckBox checkBox = new CheckBox(this);
    checkBox.setButtonDrawable(R.drawable.radio_btn_selector);
    checkBox.setOnCheckedChangeListener(listener);
    checkBox.setText(text);

    int p5 = DimenUtil.dp2px(this, 5);
    int p10 = DimenUtil.dp2px(this, 10);

    RadioGroup.LayoutParams rb_layout_params_2 =
        new RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    checkBox.setPadding(p5, p10, p10, p10);
    checkBox.setBackgroundResource(R.drawable.shape_message_filter_radio_btn);
    checkBox.setLayoutParams(rb_layout_params_2);
    layout.addView(checkBox);
    return checkBox;
  }

  private void resetCheckBox(LinearLayout layout) {
    for (int i = 0, size = layout.getChildCount(); i < size; i++) {
      View v = layout.getChildAt(i);
      if (v instanceof CheckBox) {
        CheckBox checkBox = (CheckBox) layout.getChildAt(i);
        // The child at index 0 is left as it is; later CheckBox children are unchecked, and each
        // uncheck fires that box's listener, which finds its key already cleared from the list.
        if (i > 0) {
          checkBox.setChecked(false);
        }
      }
    }
  }

  private CheckBox eventAll;
  private CheckBox dateAll;
  private CheckBox deviceAll;

  private void initView() {
    ((TextView) findViewById(R.id.device_name)).setText(R.string.title_message_filter);
    // Back submits only when the last action was a reset, so the caller receives the cleared
    // lists; otherwise it finishes without setting a result here.
    findViewById(R.id.back_toolbar)
        .setOnClickListener(
            v -> {
              if (isReset) {
                filterSubmit();
              }
              finish();
            });

    llDeviceLayout = findViewById(R.id.ll_message_filter_device_list);
    llDateLayout = findViewById(R.id.ll_message_filter_date_list);
    llEventLayout = findViewById(R.id.ll_message_filter_event_list);

    findViewById(R.id.btn_message_filter_reset).setOnClickListener(this);
    findViewById(R.id.btn_message_filter_submit).setOnClickListener(this);

    // The "all" boxes are looked up before initDeviceRg and initDateRg, because restoring checked
    // boxes there runs listeners that uncheck them.
    eventAll = findViewById(R.id.cb_message_filter_event_all);
    eventAll.setOnCheckedChangeListener(this);
    dateAll = findViewById(R.id.cb_message_filter_date_all);
    dateAll.setOnCheckedChangeListener(this);
    deviceAll = findViewById(R.id.cb_message_filter_device_all);
    deviceAll.setOnCheckedChangeListener(this);
    initDeviceRg();
    initDateRg();
    // 事件CheckBox集合
    CheckBox mEventMotion = findViewById(R.id.rb_message_filter_event_motion);
    CheckBox mEventBody = findViewById(R.id.rb_message_filter_event_body);
    CheckBox mEventSpeed = findViewById(R.id.rb_message_filter_event_sound);
    CheckBox mEventHeadOff = findViewById(R.id.rb_message_filter_event_gsensor);
    CheckBox mEventLowbattery = findViewById(R.id.rb_message_filter_event_lowbattery);
    CheckBox mEventPir = findViewById(R.id.rb_message_filter_event_pir);
    CheckBox mEventPowerOn = findViewById(R.id.rb_message_filter_event_power_on);
    CheckBox mEventPowerOff = findViewById(R.id.rb_message_filter_event_power_off);
    CheckBox mEventSpeedUp = findViewById(R.id.rb_message_filter_event_speed_up);
    CheckBox mEventSpeedDown = findViewById(R.id.rb_message_filter_event_speed_down);

    mEventMotion.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventBody.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventSpeed.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventHeadOff.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventLowbattery.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventPir.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventPowerOn.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventPowerOff.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventSpeedUp.setOnCheckedChangeListener(mEventOnCheckedChangeListener);
    mEventSpeedDown.setOnCheckedChangeListener(mEventOnCheckedChangeListener);

    // Checking the box fires onCheckedChanged, which finds the list empty and does nothing more.
    if (deviceFilters == null || deviceFilters.size() == 0) {
      deviceAll.setChecked(true);
    }
    if (dateFilters == null || dateFilters.size() == 0) {
      dateAll.setChecked(true);
    }
    if (eventFilters != null && eventFilters.size() > 0) {
      // Each saved name re-checks its box, whose listener finds the name present and leaves the
      // list alone; an unknown name checks no box but stays in eventFilters.
      for (int i = 0, size = eventFilters.size(); i < size; i++) {
        String event = eventFilters.get(i);
        if (TextUtils.equals(event, "motion")) {
          mEventMotion.setChecked(true);
        } else if (TextUtils.equals(event, "sound")) {
          mEventSpeed.setChecked(true);
        } else if (TextUtils.equals(event, "body")) {
          mEventBody.setChecked(true);
        } else if (TextUtils.equals(event, "g-sensor")) {
          mEventHeadOff.setChecked(true);
        } else if (TextUtils.equals(event, "lowbattery")) {
          mEventLowbattery.setChecked(true);
        } else if (TextUtils.equals(event, "pir")) {
          mEventPir.setChecked(true);
        } else if (TextUtils.equals(event, "power-on")) {
          mEventPowerOn.setChecked(true);
        } else if (TextUtils.equals(event, "power-off")) {
          mEventPowerOff.setChecked(true);
        } else if (TextUtils.equals(event, "speed-up")) {
          mEventSpeedUp.setChecked(true);
        } else if (TextUtils.equals(event, "speed-down")) {
          mEventSpeedDown.setChecked(true);
        }
      }
    } else {
      eventAll.setChecked(true);
    }
  }

  /**
   * True only between a reset and the next change to any option box, whose listener clears it.
   */
  private boolean isReset = false;

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_message_filter_reset) {
      // Setting an "all" box that is already checked fires no callback. isReset is set last
      // because the clearing unchecks option boxes, whose listeners set it back to false.
      eventAll.setChecked(true);
      dateAll.setChecked(true);
      deviceAll.setChecked(true);
      isReset = true;
    } else if (id == R.id.btn_message_filter_submit) {
      filterSubmit();
      finish();
    }
  }

  /**
   * Hands the live lists back under the same keys they arrived under; an empty list means that
   * group's "all" box was in effect.
   */
  private void filterSubmit() {
    Intent intent = new Intent();
    LogUtils.d("dateFilters " + JSON.toJSONString(dateFilters) +
        " deviceFilters:" + JSON.toJSONString(deviceFilters) +
        " eventFilters:" + JSON.toJSONString(eventFilters));
    intent.putStringArrayListExtra(EXT_FILTER_CHECK_DATE, dateFilters);
    intent.putStringArrayListExtra(EXT_FILTER_CHECK_EVENT, eventFilters);
    intent.putStringArrayListExtra(EXT_FILTER_CHECK_DEVICE, deviceFilters);
    setResult(RESULT_OK, intent);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only a box becoming checked is handled; unchecking an "all" box, as the option listeners do,
    // changes no list.
    if (isChecked) {
      // 全选处理
      int id = buttonView.getId();
      if (id == R.id.cb_message_filter_event_all) { // 事件类型
        if (eventFilters != null && eventFilters.size() > 0) {
          eventFilters.clear();
          resetCheckBox(llEventLayout);
          // Unchecking the options above ran their listeners, which uncheck eventAll, so it is
          // checked again; this second callback finds the list empty and stops. The device and
          // date branches do the same.
          eventAll.setChecked(true);
        }
      } else if (id == R.id.cb_message_filter_device_all) { // 设备
        if (deviceFilters != null && deviceFilters.size() > 0) {
          deviceFilters.clear();
          resetCheckBox(llDeviceLayout);
          deviceAll.setChecked(true);
        }
      } else if (id == R.id.cb_message_filter_date_all) { // 时间范围
        if (dateFilters != null && dateFilters.size() > 0) {
          dateFilters.clear();
          resetCheckBox(llDateLayout);
          dateAll.setChecked(true);
        }
      }
    }
  }
}
