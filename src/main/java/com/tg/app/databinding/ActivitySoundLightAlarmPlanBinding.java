/*
 * Inflates the alarm-plan layout resource and resolves its root and eleven child views into final
 * fields, one of them wrapped as a ToolbarBinding. Both inflate overloads end in bind. bind checks
 * every required id in a fixed alphabetical order, binds the toolbar subtree along the way, and
 * only then calls the constructor. Each bind call builds a new object pointing at the same views,
 * so instances share nothing but those views.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

/**
 * Every field is final and set once, so a changed view tree means binding again rather than
 * updating these references.
 */
public final class ActivitySoundLightAlarmPlanBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnSubmitSoundLightAlarmPlan;

  @NonNull
  public final SettingItemTextView itemSoundLightAlarmPlanRepeat;

  @NonNull
  public final ImageView ivPlanAllDay;

  @NonNull
  public final ImageView ivPlanCustom;

  @NonNull
  public final RelativeLayout layoutPlanAllDay;

  @NonNull
  public final LinearLayout layoutPlanCustom;

  @NonNull
  public final LinearLayout layoutSoundLightAlarmPlanCustomContent;

  /**
   * Holds a nested binding, not a view; the toolbar view itself is that binding's root, and its
   * inner views are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtEndTime;

  @NonNull
  public final TextView txtNextDayTime;

  @NonNull
  public final TextView txtStartTime;

  public ActivitySoundLightAlarmPlanBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSubmitSoundLightAlarmPlan,
      @NonNull SettingItemTextView itemSoundLightAlarmPlanRepeat, @NonNull ImageView ivPlanAllDay,
      @NonNull ImageView ivPlanCustom, @NonNull RelativeLayout layoutPlanAllDay,
      @NonNull LinearLayout layoutPlanCustom,
      @NonNull LinearLayout layoutSoundLightAlarmPlanCustomContent, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtEndTime, @NonNull TextView txtNextDayTime,
      @NonNull TextView txtStartTime) {
    this.rootView = rootView;
    this.btnSubmitSoundLightAlarmPlan = btnSubmitSoundLightAlarmPlan;
    this.itemSoundLightAlarmPlanRepeat = itemSoundLightAlarmPlanRepeat;
    this.ivPlanAllDay = ivPlanAllDay;
    this.ivPlanCustom = ivPlanCustom;
    this.layoutPlanAllDay = layoutPlanAllDay;
    this.layoutPlanCustom = layoutPlanCustom;
    this.layoutSoundLightAlarmPlanCustomContent = layoutSoundLightAlarmPlanCustomContent;
    this.toolbar = toolbar;
    this.txtEndTime = txtEndTime;
    this.txtNextDayTime = txtNextDayTime;
    this.txtStartTime = txtStartTime;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, which holds because bind casts the root
   * to RelativeLayout before construction.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters, so the caller attaches the
    // returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here and attaches manually below, so bind receives the inflated layout's
    // own root rather than parent; parent still supplies layout parameters for that root.
    View root = inflater.inflate(R.layout.activity_sound_light_alarm_plan, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast: if any required id is absent under rootView, no binding is built and a
   * NullPointerException names that id; rootView must also be a RelativeLayout or the final cast
   * throws ClassCastException.
   */
  @NonNull
  public static ActivitySoundLightAlarmPlanBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the exception can name the missing view.
    int id;
    // Only a break reaches the throw below, because this block otherwise always ends in the
    // return.
    missingId: {
      // Ids are checked alphabetically, so only the first missing one is reported; with both
      // toolbar and txt_start_time absent, for example, the message names toolbar.
      id = R.id.btn_submit_sound_light_alarm_plan;
      Button btnSubmitSoundLightAlarmPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitSoundLightAlarmPlan == null) {
        break missingId;
      }

      id = R.id.item_sound_light_alarm_plan_repeat;
      SettingItemTextView itemSoundLightAlarmPlanRepeat = ViewBindings.findChildViewById(rootView, id);
      if (itemSoundLightAlarmPlanRepeat == null) {
        break missingId;
      }

      id = R.id.iv_plan_all_day;
      ImageView ivPlanAllDay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlanAllDay == null) {
        break missingId;
      }

      id = R.id.iv_plan_custom;
      ImageView ivPlanCustom = ViewBindings.findChildViewById(rootView, id);
      if (ivPlanCustom == null) {
        break missingId;
      }

      id = R.id.layout_plan_all_day;
      RelativeLayout layoutPlanAllDay = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlanAllDay == null) {
        break missingId;
      }

      id = R.id.layout_plan_custom;
      LinearLayout layoutPlanCustom = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlanCustom == null) {
        break missingId;
      }

      id = R.id.layout_sound_light_alarm_plan_custom_content;
      LinearLayout layoutSoundLightAlarmPlanCustomContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutSoundLightAlarmPlanCustomContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because only the nested binding below needs its type.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before the three text views are checked, so any failure inside ToolbarBinding.bind
      // surfaces ahead of a missing text view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txt_end_time;
      TextView txtEndTime = ViewBindings.findChildViewById(rootView, id);
      if (txtEndTime == null) {
        break missingId;
      }

      id = R.id.txt_next_day_time;
      TextView txtNextDayTime = ViewBindings.findChildViewById(rootView, id);
      if (txtNextDayTime == null) {
        break missingId;
      }

      id = R.id.txt_start_time;
      TextView txtStartTime = ViewBindings.findChildViewById(rootView, id);
      if (txtStartTime == null) {
        break missingId;
      }

      return new ActivitySoundLightAlarmPlanBinding((RelativeLayout) rootView,
          btnSubmitSoundLightAlarmPlan, itemSoundLightAlarmPlanRepeat, ivPlanAllDay, ivPlanCustom,
          layoutPlanAllDay, layoutPlanCustom, layoutSoundLightAlarmPlanCustomContent,
          binding_toolbar, txtEndTime, txtNextDayTime, txtStartTime);
    }
    // getResourceName gives the full package:type/entry name, for example one ending in
    // id/txt_end_time, so the message shows a readable name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
