/*
 * Binds the activity_solar_video_settings layout to typed view references. inflate builds the view
 * tree and hands it to bind. bind looks up each required child by id in a fixed order and builds
 * one holder of final fields. The first id that finds no view stops the lookups and is reported in
 * a NullPointerException, so a holder is never returned with a missing view. The root must be a
 * RelativeLayout, and the toolbar child is wrapped in its own ToolbarBinding.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivitySolarVideoSettingsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout nosdcardlayout;

  @NonNull
  public final RelativeLayout rlSettingsVideoMode;

  @NonNull
  public final RelativeLayout rlVideoLimpid;

  @NonNull
  public final RelativeLayout rlVideoTimes;

  @NonNull
  public final ListView settingsListLimpid;

  @NonNull
  public final ListView settingsListTimes;

  @NonNull
  public final SettingItemTextView settingsVideoMode;

  /**
   * Holds a ToolbarBinding made from the included toolbar view rather than the raw view, so the
   * toolbar's children are reached as fields of that binding and its root through
   * toolbar.getRoot().
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvVideoLimpid;

  @NonNull
  public final TextView tvVideoTimes;

  public ActivitySolarVideoSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout nosdcardlayout, @NonNull RelativeLayout rlSettingsVideoMode,
      @NonNull RelativeLayout rlVideoLimpid, @NonNull RelativeLayout rlVideoTimes,
      @NonNull ListView settingsListLimpid, @NonNull ListView settingsListTimes,
      @NonNull SettingItemTextView settingsVideoMode, @NonNull ToolbarBinding toolbar,
      @NonNull TextView tvVideoLimpid, @NonNull TextView tvVideoTimes) {
    this.rootView = rootView;
    this.nosdcardlayout = nosdcardlayout;
    this.rlSettingsVideoMode = rlSettingsVideoMode;
    this.rlVideoLimpid = rlVideoLimpid;
    this.rlVideoTimes = rlVideoTimes;
    this.settingsListLimpid = settingsListLimpid;
    this.settingsListTimes = settingsListTimes;
    this.settingsVideoMode = settingsVideoMode;
    this.toolbar = toolbar;
    this.tvVideoLimpid = tvVideoLimpid;
    this.tvVideoTimes = tvVideoTimes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySolarVideoSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySolarVideoSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own top view rather than the
    // parent, and the parent, if given, only supplies layout params. Attaching is then done by
    // hand, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_solar_video_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySolarVideoSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so after a break id still names the view that was
    // missing. For example, if rl_video_limpid is absent, bind stops at the third lookup and never
    // searches the later ids.
    missingId: {
      id = R.id.nosdcardlayout;
      RelativeLayout nosdcardlayout = ViewBindings.findChildViewById(rootView, id);
      if (nosdcardlayout == null) {
        break missingId;
      }

      id = R.id.rl_settings_video_mode;
      RelativeLayout rlSettingsVideoMode = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsVideoMode == null) {
        break missingId;
      }

      id = R.id.rl_video_limpid;
      RelativeLayout rlVideoLimpid = ViewBindings.findChildViewById(rootView, id);
      if (rlVideoLimpid == null) {
        break missingId;
      }

      id = R.id.rl_video_times;
      RelativeLayout rlVideoTimes = ViewBindings.findChildViewById(rootView, id);
      if (rlVideoTimes == null) {
        break missingId;
      }

      id = R.id.settings_list_limpid;
      ListView settingsListLimpid = ViewBindings.findChildViewById(rootView, id);
      if (settingsListLimpid == null) {
        break missingId;
      }

      id = R.id.settings_list_times;
      ListView settingsListTimes = ViewBindings.findChildViewById(rootView, id);
      if (settingsListTimes == null) {
        break missingId;
      }

      id = R.id.settings_video_mode;
      SettingItemTextView settingsVideoMode = ViewBindings.findChildViewById(rootView, id);
      if (settingsVideoMode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because ToolbarBinding.bind, not this class, resolves the toolbar
      // layout's own children.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_video_limpid;
      TextView tvVideoLimpid = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoLimpid == null) {
        break missingId;
      }

      id = R.id.tv_video_times;
      TextView tvVideoTimes = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimes == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a RelativeLayout; any other root type
      // fails with ClassCastException, after every lookup has already succeeded.
      return new ActivitySolarVideoSettingsBinding((RelativeLayout) rootView, nosdcardlayout,
          rlSettingsVideoMode, rlVideoLimpid, rlVideoTimes, settingsListLimpid, settingsListTimes,
          settingsVideoMode, binding_toolbar, tvVideoLimpid, tvVideoTimes);
    }
    // Reached only through a break; the numeric id is turned into its resource name so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
