package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class ActivityActivate4gDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView hintBanner;

  @NonNull
  public final RecyclerView hintIndicator;

  @NonNull
  public final TextView loadingDescription;

  private ActivityActivate4gDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView hintBanner,
      @NonNull RecyclerView hintIndicator,
      @NonNull TextView loadingDescription) {
    this.rootView = rootView;
    this.hintBanner = hintBanner;
    this.hintIndicator = hintIndicator;
    this.loadingDescription = loadingDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivate4gDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivate4gDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_activate4g_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivate4gDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hint_banner;
      RecyclerView hintBanner = ViewBindings.findChildViewById(rootView, id);
      if (hintBanner == null) {
        break missingId;
      }

      id = R.id.hint_indicator;
      RecyclerView hintIndicator = ViewBindings.findChildViewById(rootView, id);
      if (hintIndicator == null) {
        break missingId;
      }

      id = R.id.loading_description;
      TextView loadingDescription = ViewBindings.findChildViewById(rootView, id);
      if (loadingDescription == null) {
        break missingId;
      }

      return new ActivityActivate4gDeviceBinding((LinearLayout) rootView, hintBanner, hintIndicator, loadingDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
