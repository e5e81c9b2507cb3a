package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.widget.RangeSeekBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_setting.R;

public final class DialogWaterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View closeBtn;

  @NonNull
  public final TextView qualityValueText;

  @NonNull
  public final RangeSeekBar qualitySeekBar;

  @NonNull
  public final TextView maxValue;

  @NonNull
  public final View confirmBtn;

  private DialogWaterBinding(@NonNull LinearLayout rootView, @NonNull View confirmBtn, @NonNull TextView maxValue, @NonNull RangeSeekBar qualitySeekBar, @NonNull TextView qualityValueText,
      @NonNull View closeBtn) {
    this.rootView = rootView;
    this.confirmBtn = confirmBtn;
    this.maxValue = maxValue;
    this.qualitySeekBar = qualitySeekBar;
    this.qualityValueText = qualityValueText;
    this.closeBtn = closeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWaterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_water, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWaterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.confirmBtn;
      View confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.maxValue;
      TextView maxValue = ViewBindings.findChildViewById(rootView, id);
      if (maxValue == null) {
        break missingId;
      }

      id = R.id.qualitySeekBar;
      RangeSeekBar qualitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (qualitySeekBar == null) {
        break missingId;
      }

      id = R.id.qualityValueText;
      TextView qualityValueText = ViewBindings.findChildViewById(rootView, id);
      if (qualityValueText == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      View closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      return new DialogWaterBinding((LinearLayout) rootView, confirmBtn, maxValue, qualitySeekBar, qualityValueText, closeBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
