/*
 * Wraps the item_sdcard_cloud_benefit_offline layout, whose only bound view is its LinearLayout
 * root. The inflate overloads build the tree and pass it to bind, which only checks and casts the
 * root before constructing the binding.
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

public final class ItemSdcardCloudBenefitOfflineBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemSdcardCloudBenefitOfflineBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSdcardCloudBenefitOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSdcardCloudBenefitOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only. With attachToParent true, addView attaches the view, and
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_sdcard_cloud_benefit_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSdcardCloudBenefitOfflineBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, and casting null succeeds. This check keeps a null root
    // from being stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemSdcardCloudBenefitOfflineBinding((LinearLayout) rootView);
  }
}
