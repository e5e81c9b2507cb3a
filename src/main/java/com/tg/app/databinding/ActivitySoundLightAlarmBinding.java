/*
 * Binds the activity_sound_light_alarm layout into one holder of nineteen typed references: the
 * root, seventeen required child views and a nested ToolbarBinding. inflate always passes the new
 * tree to bind. bind checks the eighteen child ids one after another and either returns the
 * complete holder or throws a NullPointerException naming the first id without a view, so no
 * partial holder is ever returned. Callers then read the public final fields, and getRoot returns
 * the same RelativeLayout that was bound.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

/**
 * Every field is final and assigned once in the constructor, so a holder keeps the exact view
 * instances found at bind time for as long as it lives.
 */
public final class ActivitySoundLightAlarmBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout cardSoundLightAlarmMode;

  @NonNull
  public final LinearLayout cardSoundLightAlarmSwitch;

  /**
   * The three alarm-mode items share their ids with ActivitySoundLightAlarmModeBinding. Because
   * ids are app-wide, removing one from this layout while the other layout keeps it still
   * compiles, and only bind here fails, at runtime.
   */
  @NonNull
  public final SettingItemView itemAlarmModeLight;

  @NonNull
  public final SettingItemView itemAlarmModeSound;

  @NonNull
  public final SettingItemView itemAlarmModeSoundLight;

  @NonNull
  public final LinearLayout layoutSoundLightAlarmEnabledContent;

  @NonNull
  public final LinearLayout layoutSoundLightDebugPanel;

  @NonNull
  public final SettingItemTextView rlSoundLightAlarmDuration;

  @NonNull
  public final SettingItemTextView rlSoundLightAlarmPlan;

  /**
   * Typed as SettingItemSwitchView, while the duration, plan and voice rows are
   * SettingItemTextView. Each declared type must match the view class in the layout, or the
   * assignment in bind fails with ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final SettingItemSwitchView rlSoundLightAlarmSwitch;

  @NonNull
  public final SettingItemTextView rlSoundLightAlarmVoice;

  @NonNull
  public final ScrollView scrollSoundLightAlarmContent;

  @NonNull
  public final ScrollView scrollSoundLightDebugLog;

  /**
   * A ToolbarBinding built from the included view, not the view itself; the toolbar's top view is
   * reached through toolbar.getRoot().
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvSoundLightAlarmTip;

  @NonNull
  public final TextView tvSoundLightDebugClear;

  @NonNull
  public final TextView tvSoundLightDebugLog;

  @NonNull
  public final TextView tvSoundLightDebugToggle;

  /**
   * Only assigns the views. It performs no lookup or check, so anything passed here bypasses the
   * guarantees that bind gives.
   */
  public ActivitySoundLightAlarmBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout cardSoundLightAlarmMode,
      @NonNull LinearLayout cardSoundLightAlarmSwitch, @NonNull SettingItemView itemAlarmModeLight,
      @NonNull SettingItemView itemAlarmModeSound,
      @NonNull SettingItemView itemAlarmModeSoundLight,
      @NonNull LinearLayout layoutSoundLightAlarmEnabledContent,
      @NonNull LinearLayout layoutSoundLightDebugPanel,
      @NonNull SettingItemTextView rlSoundLightAlarmDuration,
      @NonNull SettingItemTextView rlSoundLightAlarmPlan,
      @NonNull SettingItemSwitchView rlSoundLightAlarmSwitch,
      @NonNull SettingItemTextView rlSoundLightAlarmVoice,
      @NonNull ScrollView scrollSoundLightAlarmContent, @NonNull ScrollView scrollSoundLightDebugLog,
      @NonNull ToolbarBinding toolbar, @NonNull TextView tvSoundLightAlarmTip,
      @NonNull TextView tvSoundLightDebugClear, @NonNull TextView tvSoundLightDebugLog,
      @NonNull TextView tvSoundLightDebugToggle) {
    this.rootView = rootView;
    this.cardSoundLightAlarmMode = cardSoundLightAlarmMode;
    this.cardSoundLightAlarmSwitch = cardSoundLightAlarmSwitch;
    this.itemAlarmModeLight = itemAlarmModeLight;
    this.itemAlarmModeSound = itemAlarmModeSound;
    this.itemAlarmModeSoundLight = itemAlarmModeSoundLight;
    this.layoutSoundLightAlarmEnabledContent = layoutSoundLightAlarmEnabledContent;
    this.layoutSoundLightDebugPanel = layoutSoundLightDebugPanel;
    this.rlSoundLightAlarmDuration = rlSoundLightAlarmDuration;
    this.rlSoundLightAlarmPlan = rlSoundLightAlarmPlan;
    this.rlSoundLightAlarmSwitch = rlSoundLightAlarmSwitch;
    this.rlSoundLightAlarmVoice = rlSoundLightAlarmVoice;
    this.scrollSoundLightAlarmContent = scrollSoundLightAlarmContent;
    this.scrollSoundLightDebugLog = scrollSoundLightDebugLog;
    this.toolbar = toolbar;
    this.tvSoundLightAlarmTip = tvSoundLightAlarmTip;
    this.tvSoundLightDebugClear = tvSoundLightDebugClear;
    this.tvSoundLightDebugLog = tvSoundLightDebugLog;
    this.tvSoundLightDebugToggle = tvSoundLightDebugToggle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundLightAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoundLightAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so that inflate returns the layout's own root rather than the
    // parent. When attachToParent is true, the root is then added to parent by hand, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_sound_light_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySoundLightAlarmBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order, and id is overwritten just before each one, so a break leaves id
    // on the failing view. For example, a layout that lacks only rl_sound_light_alarm_plan passes
    // eight lookups and reports that id on the ninth.
    missingId: {
      id = R.id.card_sound_light_alarm_mode;
      LinearLayout cardSoundLightAlarmMode = ViewBindings.findChildViewById(rootView, id);
      if (cardSoundLightAlarmMode == null) {
        break missingId;
      }

      id = R.id.card_sound_light_alarm_switch;
      LinearLayout cardSoundLightAlarmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cardSoundLightAlarmSwitch == null) {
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

      id = R.id.layout_sound_light_alarm_enabled_content;
      LinearLayout layoutSoundLightAlarmEnabledContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutSoundLightAlarmEnabledContent == null) {
        break missingId;
      }

      id = R.id.layout_sound_light_debug_panel;
      LinearLayout layoutSoundLightDebugPanel = ViewBindings.findChildViewById(rootView, id);
      if (layoutSoundLightDebugPanel == null) {
        break missingId;
      }

      id = R.id.rl_sound_light_alarm_duration;
      SettingItemTextView rlSoundLightAlarmDuration = ViewBindings.findChildViewById(rootView, id);
      if (rlSoundLightAlarmDuration == null) {
        break missingId;
      }

      id = R.id.rl_sound_light_alarm_plan;
      SettingItemTextView rlSoundLightAlarmPlan = ViewBindings.findChildViewById(rootView, id);
      if (rlSoundLightAlarmPlan == null) {
        break missingId;
      }

      id = R.id.rl_sound_light_alarm_switch;
      SettingItemSwitchView rlSoundLightAlarmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rlSoundLightAlarmSwitch == null) {
        break missingId;
      }

      id = R.id.rl_sound_light_alarm_voice;
      SettingItemTextView rlSoundLightAlarmVoice = ViewBindings.findChildViewById(rootView, id);
      if (rlSoundLightAlarmVoice == null) {
        break missingId;
      }

      id = R.id.scroll_sound_light_alarm_content;
      ScrollView scrollSoundLightAlarmContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollSoundLightAlarmContent == null) {
        break missingId;
      }

      id = R.id.scroll_sound_light_debug_log;
      ScrollView scrollSoundLightDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (scrollSoundLightDebugLog == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because ToolbarBinding.bind, not this class, is responsible for
      // the toolbar layout's own children.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_sound_light_alarm_tip;
      TextView tvSoundLightAlarmTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSoundLightAlarmTip == null) {
        break missingId;
      }

      id = R.id.tv_sound_light_debug_clear;
      TextView tvSoundLightDebugClear = ViewBindings.findChildViewById(rootView, id);
      if (tvSoundLightDebugClear == null) {
        break missingId;
      }

      id = R.id.tv_sound_light_debug_log;
      TextView tvSoundLightDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (tvSoundLightDebugLog == null) {
        break missingId;
      }

      id = R.id.tv_sound_light_debug_toggle;
      TextView tvSoundLightDebugToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvSoundLightDebugToggle == null) {
        break missingId;
      }

      // Casting rootView to RelativeLayout assumes the layout's top element is a RelativeLayout; a
      // different root type fails here with ClassCastException, after every lookup has already
      // succeeded.
      return new ActivitySoundLightAlarmBinding((RelativeLayout) rootView, cardSoundLightAlarmMode,
          cardSoundLightAlarmSwitch, itemAlarmModeLight, itemAlarmModeSound, itemAlarmModeSoundLight,
          layoutSoundLightAlarmEnabledContent, layoutSoundLightDebugPanel, rlSoundLightAlarmDuration,
          rlSoundLightAlarmPlan, rlSoundLightAlarmSwitch, rlSoundLightAlarmVoice,
          scrollSoundLightAlarmContent, scrollSoundLightDebugLog, binding_toolbar,
          tvSoundLightAlarmTip, tvSoundLightDebugClear, tvSoundLightDebugLog, tvSoundLightDebugToggle);
    }
    // Only reached through a break; the resource name turns the numeric id into a readable name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
