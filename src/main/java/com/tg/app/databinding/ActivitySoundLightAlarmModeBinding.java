/*
 * Binds the activity_sound_light_alarm_mode layout: the root RelativeLayout, a submit Button,
 * three alarm-mode SettingItemViews, one SettingItemTextView and a nested ToolbarBinding. inflate
 * builds the tree and passes it to bind. bind looks up the six child ids in order and either
 * returns the full holder or throws a NullPointerException naming the first missing id. The mode
 * items and the voice row use the same ids and field names as ActivitySoundLightAlarmBinding.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivitySoundLightAlarmModeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Typed as Button; if the view at this id in the layout is another class, bind throws
   * ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final Button btnSubmitSoundLightAlarmMode;

  @NonNull
  public final SettingItemView itemAlarmModeLight;

  @NonNull
  public final SettingItemView itemAlarmModeSound;

  @NonNull
  public final SettingItemView itemAlarmModeSoundLight;

  @NonNull
  public final SettingItemTextView rlSoundLightAlarmVoice;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Stores the references as given; bind is the path that has already checked that each one
   * exists.
   */
  public ActivitySoundLightAlarmModeBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSubmitSoundLightAlarmMode, @NonNull SettingItemView itemAlarmModeLight,
      @NonNull SettingItemView itemAlarmModeSound,
      @NonNull SettingItemView itemAlarmModeSoundLight,
      @NonNull SettingItemTextView rlSoundLightAlarmVoice, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.btnSubmitSoundLightAlarmMode = btnSubmitSoundLightAlarmMode;
    this.itemAlarmModeLight = itemAlarmModeLight;
    this.itemAlarmModeSound = itemAlarmModeSound;
    this.itemAlarmModeSoundLight = itemAlarmModeSoundLight;
    this.rlSoundLightAlarmVoice = rlSoundLightAlarmVoice;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundLightAlarmModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoundLightAlarmModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false regardless of attachToParent and then attaches by hand, so
    // root is always the layout's own top view. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_sound_light_alarm_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySoundLightAlarmModeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that after a break it identifies the missing view. A layout
    // lacking only item_alarm_mode_sound fails at the third lookup and never searches the later
    // three ids.
    missingId: {
      id = R.id.btn_submit_sound_light_alarm_mode;
      Button btnSubmitSoundLightAlarmMode = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitSoundLightAlarmMode == null) {
        break missingId;
      }

      id = R.id.item_alarm_mode_light;
      SettingItemView itemAlarmModeLight = ViewBindings.findChildViewById(rootView, id);
      if (itemAlarmModeLight == null) {
        break missingId;
      }

      id = R.id.item_alarm_mode_sound;
      SettingItemView itemAlarmModeSound = ViewBindings.findChildViewById(rootView, id);
      if (itemAlarmModeSound == null) {
        break missingId;
      }

      id = R.id.item_alarm_mode_sound_light;
      SettingItemView itemAlarmModeSoundLight = ViewBindings.findChildViewById(rootView, id);
      if (itemAlarmModeSoundLight == null) {
        break missingId;
      }

      id = R.id.rl_sound_light_alarm_voice;
      SettingItemTextView rlSoundLightAlarmVoice = ViewBindings.findChildViewById(rootView, id);
      if (rlSoundLightAlarmVoice == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Taken as a plain View and wrapped by ToolbarBinding.bind, which handles the toolbar
      // layout's own children.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a RelativeLayout for this cast to succeed; otherwise it throws
      // ClassCastException after all six lookups have passed.
      return new ActivitySoundLightAlarmModeBinding((RelativeLayout) rootView,
          btnSubmitSoundLightAlarmMode, itemAlarmModeLight, itemAlarmModeSound,
          itemAlarmModeSoundLight, rlSoundLightAlarmVoice, binding_toolbar);
    }
    // Reached only after a break; the id's resource name makes the message show which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
