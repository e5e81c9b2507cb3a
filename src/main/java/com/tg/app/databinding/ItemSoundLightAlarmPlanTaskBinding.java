/*
 * Wraps the item_sound_light_alarm_plan_task layout, whose root is a SettingItemSwitchViewEx and
 * the only bound view. The inflate overloads build it and delegate to bind, which rejects null and
 * casts the root to that type.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.tg.app.R;

public final class ItemSoundLightAlarmPlanTaskBinding implements ViewBinding {
  @NonNull
  public final SettingItemSwitchViewEx rootView;

  public ItemSoundLightAlarmPlanTaskBinding(@NonNull SettingItemSwitchViewEx rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SettingItemSwitchViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSoundLightAlarmPlanTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSoundLightAlarmPlanTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. attachToParent true adds the view with addView, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.item_sound_light_alarm_plan_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSoundLightAlarmPlanTaskBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored, because @NonNull is not
    // enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a SettingItemSwitchViewEx or a subclass fails here with
    // ClassCastException.
    return new ItemSoundLightAlarmPlanTaskBinding((SettingItemSwitchViewEx) rootView);
  }
}
