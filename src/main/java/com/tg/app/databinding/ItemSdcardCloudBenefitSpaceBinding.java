/*
 * Wraps the item_sdcard_cloud_benefit_space layout, binding nothing but its LinearLayout root. The
 * inflate overloads create the tree and hand it to bind, which rejects null and casts the root.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tg.app.R;

public final class ItemSdcardCloudBenefitSpaceBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemSdcardCloudBenefitSpaceBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSdcardCloudBenefitSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSdcardCloudBenefitSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params. The view is attached by addView when attachToParent is
    // true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_sdcard_cloud_benefit_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSdcardCloudBenefitSpaceBinding bind(@NonNull View rootView) {
    // A null root would survive the cast below, so this check turns it into an immediate
    // NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a LinearLayout.
    return new ItemSdcardCloudBenefitSpaceBinding((LinearLayout) rootView);
  }
}
