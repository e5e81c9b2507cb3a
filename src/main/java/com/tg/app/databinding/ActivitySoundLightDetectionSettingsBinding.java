/*
 * Inflates the detection settings layout and binds its root plus thirteen descendants. These are
 * two LinearLayout cards, one SettingItemTextView, three SettingItemView rows, five
 * SettingItemSwitchViewEx switches and two text views. Both inflate forms end in bind, which looks
 * each id up in alphabetical order, stops at the first absent one and throws a
 * NullPointerException naming it. Only a full set of views reaches the constructor.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.tg.app.R;

/**
 * Fields are final and public, so callers read views directly; the binding holds no state beyond
 * these references.
 */
public final class ActivitySoundLightDetectionSettingsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout cardDetectionContent;

  @NonNull
  public final LinearLayout cardDetectionSensitivity;

  @NonNull
  public final SettingItemTextView detectionZone;

  /**
   * The three motionDetection rows are independent fields; nothing here links them, so any choice
   * among them is handled by the caller.
   */
  @NonNull
  public final SettingItemView motionDetectionHigh;

  @NonNull
  public final SettingItemView motionDetectionLow;

  @NonNull
  public final SettingItemView motionDetectionMiddle;

  /**
   * Five switch rows share one type, so the constructor call in bind must keep them in parameter
   * order; a swap among them would still compile.
   */
  @NonNull
  public final SettingItemSwitchViewEx switchDetectHuman;

  @NonNull
  public final SettingItemSwitchViewEx switchDetectMotion;

  @NonNull
  public final SettingItemSwitchViewEx switchDetectPet;

  @NonNull
  public final SettingItemSwitchViewEx switchDetectSound;

  @NonNull
  public final SettingItemSwitchViewEx switchDetectVehicle;

  @NonNull
  public final TextView tvDetectionContentTitle;

  @NonNull
  public final TextView tvDetectionSettingsTip;

  public ActivitySoundLightDetectionSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout cardDetectionContent, @NonNull LinearLayout cardDetectionSensitivity,
      @NonNull SettingItemTextView detectionZone, @NonNull SettingItemView motionDetectionHigh,
      @NonNull SettingItemView motionDetectionLow, @NonNull SettingItemView motionDetectionMiddle,
      @NonNull SettingItemSwitchViewEx switchDetectHuman,
      @NonNull SettingItemSwitchViewEx switchDetectMotion,
      @NonNull SettingItemSwitchViewEx switchDetectPet,
      @NonNull SettingItemSwitchViewEx switchDetectSound,
      @NonNull SettingItemSwitchViewEx switchDetectVehicle,
      @NonNull TextView tvDetectionContentTitle, @NonNull TextView tvDetectionSettingsTip) {
    this.rootView = rootView;
    this.cardDetectionContent = cardDetectionContent;
    this.cardDetectionSensitivity = cardDetectionSensitivity;
    this.detectionZone = detectionZone;
    this.motionDetectionHigh = motionDetectionHigh;
    this.motionDetectionLow = motionDetectionLow;
    this.motionDetectionMiddle = motionDetectionMiddle;
    this.switchDetectHuman = switchDetectHuman;
    this.switchDetectMotion = switchDetectMotion;
    this.switchDetectPet = switchDetectPet;
    this.switchDetectSound = switchDetectSound;
    this.switchDetectVehicle = switchDetectVehicle;
    this.tvDetectionContentTitle = tvDetectionContentTitle;
    this.tvDetectionSettingsTip = tvDetectionSettingsTip;
  }

  /**
   * Returns the RelativeLayout that bind cast from the inflated root; this is the view to hand to
   * the window or to a parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundLightDetectionSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment, so the root gets no
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoundLightDetectionSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false so that inflate returns the layout root itself; if parent
    // were returned instead, bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_sound_light_detection_settings, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Either returns a binding with all thirteen views present or throws; it never returns a partial
   * binding.
   */
  @NonNull
  public static ActivitySoundLightDetectionSettingsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the exception can name the missing view.
    int id;
    // A break out of this block is the only route to the throw below; a complete set of lookups
    // leaves through the return instead.
    missingId: {
      id = R.id.card_detection_content;
      LinearLayout cardDetectionContent = ViewBindings.findChildViewById(rootView, id);
      if (cardDetectionContent == null) {
        break missingId;
      }

      id = R.id.card_detection_sensitivity;
      LinearLayout cardDetectionSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (cardDetectionSensitivity == null) {
        break missingId;
      }

      id = R.id.detection_zone;
      SettingItemTextView detectionZone = ViewBindings.findChildViewById(rootView, id);
      if (detectionZone == null) {
        break missingId;
      }

      // Ids are checked in name order, so high, low and middle are looked up in that sequence, and
      // the first one missing is the one reported.
      id = R.id.motion_detection_high;
      SettingItemView motionDetectionHigh = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionHigh == null) {
        break missingId;
      }

      id = R.id.motion_detection_low;
      SettingItemView motionDetectionLow = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionLow == null) {
        break missingId;
      }

      id = R.id.motion_detection_middle;
      SettingItemView motionDetectionMiddle = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionMiddle == null) {
        break missingId;
      }

      // Each switch is returned already typed as SettingItemSwitchViewEx, so a view of an
      // incompatible type under this id fails with ClassCastException on assignment rather than
      // being reported as missing.
      id = R.id.switch_detect_human;
      SettingItemSwitchViewEx switchDetectHuman = ViewBindings.findChildViewById(rootView, id);
      if (switchDetectHuman == null) {
        break missingId;
      }

      id = R.id.switch_detect_motion;
      SettingItemSwitchViewEx switchDetectMotion = ViewBindings.findChildViewById(rootView, id);
      if (switchDetectMotion == null) {
        break missingId;
      }

      id = R.id.switch_detect_pet;
      SettingItemSwitchViewEx switchDetectPet = ViewBindings.findChildViewById(rootView, id);
      if (switchDetectPet == null) {
        break missingId;
      }

      id = R.id.switch_detect_sound;
      SettingItemSwitchViewEx switchDetectSound = ViewBindings.findChildViewById(rootView, id);
      if (switchDetectSound == null) {
        break missingId;
      }

      id = R.id.switch_detect_vehicle;
      SettingItemSwitchViewEx switchDetectVehicle = ViewBindings.findChildViewById(rootView, id);
      if (switchDetectVehicle == null) {
        break missingId;
      }

      id = R.id.tv_detection_content_title;
      TextView tvDetectionContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectionContentTitle == null) {
        break missingId;
      }

      id = R.id.tv_detection_settings_tip;
      TextView tvDetectionSettingsTip = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectionSettingsTip == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException when the layout root is not a RelativeLayout;
      // this check comes only after all thirteen lookups succeed.
      return new ActivitySoundLightDetectionSettingsBinding((RelativeLayout) rootView,
          cardDetectionContent, cardDetectionSensitivity, detectionZone, motionDetectionHigh,
          motionDetectionLow, motionDetectionMiddle, switchDetectHuman, switchDetectMotion,
          switchDetectPet, switchDetectSound, switchDetectVehicle, tvDetectionContentTitle,
          tvDetectionSettingsTip);
    }
    // getResourceName yields the package:id/name form; if only tv_detection_settings_tip is
    // absent, for example, every earlier lookup succeeds and the message ends in
    // id/tv_detection_settings_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
