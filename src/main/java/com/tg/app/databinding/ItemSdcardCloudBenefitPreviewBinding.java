/*
 * Wraps the item_sdcard_cloud_benefit_preview layout. Only its LinearLayout root is bound, exposed
 * through rootView and getRoot. Both inflate overloads funnel into bind, which validates and casts
 * that root.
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

public final class ItemSdcardCloudBenefitPreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemSdcardCloudBenefitPreviewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSdcardCloudBenefitPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSdcardCloudBenefitPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. addView attaches the view when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_sdcard_cloud_benefit_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSdcardCloudBenefitPreviewBinding bind(@NonNull View rootView) {
    // Fails fast on null, since the annotation alone does not stop a null and the cast below would
    // let it through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new ItemSdcardCloudBenefitPreviewBinding((LinearLayout) rootView);
  }
}
