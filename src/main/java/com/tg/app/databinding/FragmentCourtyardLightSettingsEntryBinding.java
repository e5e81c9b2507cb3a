package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class FragmentCourtyardLightSettingsEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final View layoutDetectingSwitch;

  @NonNull
  public final View layoutTimingSwitch;

  private FragmentCourtyardLightSettingsEntryBinding(@NonNull LinearLayout rootView, @NonNull View layoutTimingSwitch, @NonNull View layoutDetectingSwitch,
      @NonNull Button btnBack) {
    this.rootView = rootView;
    this.layoutTimingSwitch = layoutTimingSwitch;
    this.layoutDetectingSwitch = layoutDetectingSwitch;
    this.btnBack = btnBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourtyardLightSettingsEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourtyardLightSettingsEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_courtyard_light_settings_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourtyardLightSettingsEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutTimingSwitch;
      View layoutTimingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutTimingSwitch == null) {
        break missingId;
      }

      id = R.id.layoutDetectingSwitch;
      View layoutDetectingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetectingSwitch == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      return new FragmentCourtyardLightSettingsEntryBinding((LinearLayout) rootView, layoutTimingSwitch, layoutDetectingSwitch, btnBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
