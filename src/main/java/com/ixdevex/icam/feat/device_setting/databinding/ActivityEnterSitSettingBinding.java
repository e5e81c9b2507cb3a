package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_setting.R;

public final class ActivityEnterSitSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch enterSittingMsgPushSwitch;

  @NonNull
  public final Switch longSitSwitch;

  @NonNull
  public final View longSitOfCheck;

  @NonNull
  public final TextView longSitTimeValue;

  private ActivityEnterSitSettingBinding(@NonNull LinearLayout rootView,
      @NonNull Switch enterSittingMsgPushSwitch,
      @NonNull Switch longSitSwitch,
      @NonNull View longSitOfCheck,
      @NonNull TextView longSitTimeValue) {
    this.rootView = rootView;
    this.enterSittingMsgPushSwitch = enterSittingMsgPushSwitch;
    this.longSitSwitch = longSitSwitch;
    this.longSitOfCheck = longSitOfCheck;
    this.longSitTimeValue = longSitTimeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnterSitSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnterSitSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_enter_sit_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnterSitSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.enter_sitting_msg_push_switch;
      Switch enterSittingMsgPushSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enterSittingMsgPushSwitch == null) {
        break missingId;
      }

      id = R.id.long_sit_switch;
      Switch longSitSwitch = ViewBindings.findChildViewById(rootView, id);
      if (longSitSwitch == null) {
        break missingId;
      }

      id = R.id.long_sit_of_check;
      View longSitOfCheck = ViewBindings.findChildViewById(rootView, id);
      if (longSitOfCheck == null) {
        break missingId;
      }

      id = R.id.long_sit_time_value;
      TextView longSitTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (longSitTimeValue == null) {
        break missingId;
      }

      return new ActivityEnterSitSettingBinding((LinearLayout) rootView, enterSittingMsgPushSwitch, longSitSwitch, longSitOfCheck, longSitTimeValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
