/*
 * Inflates the alarm-plan task list layout and binds its root, a submit button, a RecyclerView,
 * the toolbar as a ToolbarBinding, and two text views. Construction happens only after bind finds
 * every id, so a binding returned by bind has no null field. A missing id instead ends in a
 * NullPointerException that names it.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivitySoundLightAlarmPlanTasksBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnAlarmPlanSubmit;

  @NonNull
  public final RecyclerView rvAlarmPlanTasks;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvAlarmPlanDesc;

  @NonNull
  public final TextView tvAlarmPlanEmptyHint;

  /**
   * Assigns fields in parameter order, and bind's argument order must match it: the two TextView
   * parameters share a type, so swapping them would still compile.
   */
  public ActivitySoundLightAlarmPlanTasksBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnAlarmPlanSubmit, @NonNull RecyclerView rvAlarmPlanTasks,
      @NonNull ToolbarBinding toolbar, @NonNull TextView tvAlarmPlanDesc,
      @NonNull TextView tvAlarmPlanEmptyHint) {
    this.rootView = rootView;
    this.btnAlarmPlanSubmit = btnAlarmPlanSubmit;
    this.rvAlarmPlanTasks = rvAlarmPlanTasks;
    this.toolbar = toolbar;
    this.tvAlarmPlanDesc = tvAlarmPlanDesc;
    this.tvAlarmPlanEmptyHint = tvAlarmPlanEmptyHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanTasksBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced to false so the returned View is the inflated root, not parent; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.activity_sound_light_alarm_plan_tasks, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySoundLightAlarmPlanTasksBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the exception can name the missing view.
    int id;
    // Checked in alphabetical id order: btn, rv, toolbar, tv_alarm_plan_desc,
    // tv_alarm_plan_empty_hint; the first null one decides the error message.
    missingId: {
      id = R.id.btn_alarm_plan_submit;
      Button btnAlarmPlanSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnAlarmPlanSubmit == null) {
        break missingId;
      }

      id = R.id.rv_alarm_plan_tasks;
      RecyclerView rvAlarmPlanTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvAlarmPlanTasks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs as soon as the toolbar view is found, before the two text views are
      // verified.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_alarm_plan_desc;
      TextView tvAlarmPlanDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmPlanDesc == null) {
        break missingId;
      }

      id = R.id.tv_alarm_plan_empty_hint;
      TextView tvAlarmPlanEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmPlanEmptyHint == null) {
        break missingId;
      }

      // Casting to RelativeLayout throws ClassCastException if the inflated root is any other
      // type.
      return new ActivitySoundLightAlarmPlanTasksBinding((RelativeLayout) rootView,
          btnAlarmPlanSubmit, rvAlarmPlanTasks, binding_toolbar, tvAlarmPlanDesc,
          tvAlarmPlanEmptyHint);
    }
    // Resolves the id to its package:id/name text for the exception; a missing
    // rv_alarm_plan_tasks, for example, yields a message ending in id/rv_alarm_plan_tasks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
