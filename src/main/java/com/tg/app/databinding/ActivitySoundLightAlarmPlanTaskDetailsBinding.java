/*
 * Inflates the task-details layout and binds its root plus five descendants into final fields: a
 * RecyclerView, the toolbar wrapped in a ToolbarBinding, and three text views. Both inflate forms
 * funnel into bind. bind verifies each id in alphabetical order and throws on the first absent
 * one, so every instance it returns is complete.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivitySoundLightAlarmPlanTaskDetailsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Only the RecyclerView reference is held; nothing here sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView rvAlarmPlanDays;

  /**
   * A nested binding rather than a view; its getRoot is the view found under the toolbar id.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtAlarmPlanEndTime;

  @NonNull
  public final TextView txtAlarmPlanNextDayTime;

  @NonNull
  public final TextView txtAlarmPlanStartTime;

  public ActivitySoundLightAlarmPlanTaskDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView rvAlarmPlanDays, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtAlarmPlanEndTime, @NonNull TextView txtAlarmPlanNextDayTime,
      @NonNull TextView txtAlarmPlanStartTime) {
    this.rootView = rootView;
    this.rvAlarmPlanDays = rvAlarmPlanDays;
    this.toolbar = toolbar;
    this.txtAlarmPlanEndTime = txtAlarmPlanEndTime;
    this.txtAlarmPlanNextDayTime = txtAlarmPlanNextDayTime;
    this.txtAlarmPlanStartTime = txtAlarmPlanStartTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanTaskDetailsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanTaskDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when attachToParent is true, so root is the layout's own
    // root and not parent, which is what bind expects.
    View root = inflater.inflate(R.layout.activity_sound_light_alarm_plan_task_details, parent, false);
    // parent is dereferenced only here, so a null parent works unless attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanTaskDetailsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the exception can name the missing view.
    int id;
    // The only way out of this block other than the return is a break, so reaching the throw means
    // a lookup failed.
    missingId: {
      id = R.id.rv_alarm_plan_days;
      RecyclerView rvAlarmPlanDays = ViewBindings.findChildViewById(rootView, id);
      if (rvAlarmPlanDays == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is bound before the text views are checked, so its own lookups run even if a
      // later id turns out to be missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txt_alarm_plan_end_time;
      TextView txtAlarmPlanEndTime = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmPlanEndTime == null) {
        break missingId;
      }

      id = R.id.txt_alarm_plan_next_day_time;
      TextView txtAlarmPlanNextDayTime = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmPlanNextDayTime == null) {
        break missingId;
      }

      id = R.id.txt_alarm_plan_start_time;
      TextView txtAlarmPlanStartTime = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmPlanStartTime == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivitySoundLightAlarmPlanTaskDetailsBinding((RelativeLayout) rootView,
          rvAlarmPlanDays, binding_toolbar, txtAlarmPlanEndTime, txtAlarmPlanNextDayTime,
          txtAlarmPlanStartTime);
    }
    // Turns the numeric id into its package:id/name string; for example, it names
    // txt_alarm_plan_end_time when only the RecyclerView and toolbar were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
