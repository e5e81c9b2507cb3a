/*
 * Wraps the item_sound_light_alarm_plan_day layout, whose root is itself a
 * SettingItemCheckBoxView. No children are bound, so the binding exposes that one view. The
 * inflate overloads create it and pass it to bind, which checks it and casts it.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zaldefen.view.SettingItemCheckBoxView;
import com.tg.app.R;

public final class ItemSoundLightAlarmPlanDayBinding implements ViewBinding {
  @NonNull
  public final SettingItemCheckBoxView rootView;

  public ItemSoundLightAlarmPlanDayBinding(@NonNull SettingItemCheckBoxView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SettingItemCheckBoxView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSoundLightAlarmPlanDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSoundLightAlarmPlanDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while the view stays detached. addView attaches it only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_sound_light_alarm_plan_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSoundLightAlarmPlanDayBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time and a cast of null succeeds, so null is rejected
    // explicitly here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException unless the root is a SettingItemCheckBoxView or a subclass of it.
    return new ItemSoundLightAlarmPlanDayBinding((SettingItemCheckBoxView) rootView);
  }
}
