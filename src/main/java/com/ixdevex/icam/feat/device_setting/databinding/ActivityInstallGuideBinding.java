package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_setting.R;

public final class ActivityInstallGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView guidePage;

  @NonNull
  public final RecyclerView guideIndicator;

  @NonNull
  public final View next;

  private ActivityInstallGuideBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView guidePage,
      @NonNull RecyclerView guideIndicator,
      @NonNull View next) {
    this.rootView = rootView;
    this.guidePage = guidePage;
    this.guideIndicator = guideIndicator;
    this.next = next;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInstallGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInstallGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_install_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInstallGuideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.guide_page;
      RecyclerView guidePage = ViewBindings.findChildViewById(rootView, id);
      if (guidePage == null) {
        break missingId;
      }

      id = R.id.guide_indicator;
      RecyclerView guideIndicator = ViewBindings.findChildViewById(rootView, id);
      if (guideIndicator == null) {
        break missingId;
      }

      id = R.id.next;
      View next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      return new ActivityInstallGuideBinding((LinearLayout) rootView, guidePage, guideIndicator, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
