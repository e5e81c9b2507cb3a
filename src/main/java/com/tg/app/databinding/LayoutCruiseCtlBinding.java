/*
 * Maps a LinearLayout-rooted control holding a cancel text view, two SettingItemTextViewEx items,
 * a RelativeLayout and a TGListView. inflate builds the tree and passes its root to bind. bind
 * resolves five children by ID and takes the root itself as prePositionLayout. Any absent child
 * makes bind throw, so a returned instance has every field set.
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

import com.zaldefen.view.SettingItemTextViewEx;
import com.tg.app.R;
import com.widget.TGListView;

public final class LayoutCruiseCtlBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView bottomSheetPrePositionDelCancel;

  @NonNull
  public final SettingItemTextViewEx lineScan;

  @NonNull
  public final LinearLayout prePositionLayout;

  @NonNull
  public final RelativeLayout rlBkg;

  @NonNull
  public final SettingItemTextViewEx settingCruise;

  @NonNull
  public final TGListView settingsList;

  public LayoutCruiseCtlBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomSheetPrePositionDelCancel, @NonNull SettingItemTextViewEx lineScan,
      @NonNull LinearLayout prePositionLayout, @NonNull RelativeLayout rlBkg,
      @NonNull SettingItemTextViewEx settingCruise, @NonNull TGListView settingsList) {
    this.rootView = rootView;
    this.bottomSheetPrePositionDelCancel = bottomSheetPrePositionDelCancel;
    this.lineScan = lineScan;
    this.prePositionLayout = prePositionLayout;
    this.rlBkg = rlBkg;
    this.settingCruise = settingCruise;
    this.settingsList = settingsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCruiseCtlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCruiseCtlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view handed to bind is the inflated LinearLayout, not parent, because attachToRoot is
    // false.
    View root = inflater.inflate(R.layout.layout_cruise_ctl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCruiseCtlBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search. On a break it names the first missing child, in this
    // order: cancel text, line_scan, rl_bkg, setting_cruise, settings_list.
    missingId: {
      id = R.id.bottom_sheet_pre_position_del_cancel;
      TextView bottomSheetPrePositionDelCancel = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPrePositionDelCancel == null) {
        break missingId;
      }

      id = R.id.line_scan;
      SettingItemTextViewEx lineScan = ViewBindings.findChildViewById(rootView, id);
      if (lineScan == null) {
        break missingId;
      }

      // The root is cast here instead of searched for, so prePositionLayout and rootView are one
      // object. A root of another type throws ClassCastException once the first two lookups
      // succeed.
      LinearLayout prePositionLayout = (LinearLayout) rootView;

      id = R.id.rl_bkg;
      RelativeLayout rlBkg = ViewBindings.findChildViewById(rootView, id);
      if (rlBkg == null) {
        break missingId;
      }

      id = R.id.setting_cruise;
      SettingItemTextViewEx settingCruise = ViewBindings.findChildViewById(rootView, id);
      if (settingCruise == null) {
        break missingId;
      }

      id = R.id.settings_list;
      TGListView settingsList = ViewBindings.findChildViewById(rootView, id);
      if (settingsList == null) {
        break missingId;
      }

      return new LayoutCruiseCtlBinding((LinearLayout) rootView, bottomSheetPrePositionDelCancel,
          lineScan, prePositionLayout, rlBkg, settingCruise, settingsList);
    }
    // For example, if only settings_list is missing, all four earlier lookups pass, the break
    // leaves id as settings_list, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
