package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_setting.R;

public final class ActivityEyeshieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch syeshieldSwitch;

  private ActivityEyeshieldBinding(@NonNull LinearLayout rootView,
      @NonNull Switch syeshieldSwitch) {
    this.rootView = rootView;
    this.syeshieldSwitch = syeshieldSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEyeshieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEyeshieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_eyeshield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEyeshieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.syeshield_switch;
      Switch syeshieldSwitch = ViewBindings.findChildViewById(rootView, id);
      if (syeshieldSwitch == null) {
        break missingId;
      }

      return new ActivityEyeshieldBinding((LinearLayout) rootView, syeshieldSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
