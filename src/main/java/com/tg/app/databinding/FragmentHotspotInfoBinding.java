package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class FragmentHotspotInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvWifiName;

  @NonNull
  public final TextView tvBottomTip;

  @NonNull
  public final TextView tvChangeHotspot;

  @NonNull
  public final Button btnBack;

  private FragmentHotspotInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvWifiName,
      @NonNull TextView tvBottomTip,
      @NonNull TextView tvChangeHotspot,
      @NonNull Button btnBack) {
    this.rootView = rootView;
    this.tvWifiName = tvWifiName;
    this.tvBottomTip = tvBottomTip;
    this.tvChangeHotspot = tvChangeHotspot;
    this.btnBack = btnBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHotspotInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHotspotInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hotspot_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHotspotInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_wifi_name;
      TextView tvWifiName = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiName == null) {
        break missingId;
      }

      id = R.id.tv_bottom_tip;
      TextView tvBottomTip = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTip == null) {
        break missingId;
      }

      id = R.id.tv_change_hotspot;
      TextView tvChangeHotspot = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeHotspot == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      return new FragmentHotspotInfoBinding((LinearLayout) rootView, tvWifiName, tvBottomTip, tvChangeHotspot, btnBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
