package com.tg.app.databinding;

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
import com.tg.app.R;

public final class ActivitySimSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch switchInternalSim;

  @NonNull
  public final Switch switchExternalSim;

  @NonNull
  public final TextView tvInternalSimType;

  @NonNull
  public final TextView tvInternalSimNum;

  @NonNull
  public final TextView tvExternalSimType;

  @NonNull
  public final TextView tvExternalSimNum;

  @NonNull
  public final View header;

  @NonNull
  public final TextView tvBack;

  private ActivitySimSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBack,
      @NonNull Switch switchInternalSim,
      @NonNull Switch switchExternalSim,
      @NonNull TextView tvInternalSimType,
      @NonNull TextView tvInternalSimNum,
      @NonNull TextView tvExternalSimType,
      @NonNull TextView tvExternalSimNum,
      @NonNull View header) {
    this.rootView = rootView;
    this.tvBack = tvBack;
    this.switchInternalSim = switchInternalSim;
    this.switchExternalSim = switchExternalSim;
    this.tvInternalSimType = tvInternalSimType;
    this.tvInternalSimNum = tvInternalSimNum;
    this.tvExternalSimType = tvExternalSimType;
    this.tvExternalSimNum = tvExternalSimNum;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sim_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.switch_internal_sim;
      Switch switchInternalSim = ViewBindings.findChildViewById(rootView, id);
      if (switchInternalSim == null) {
        break missingId;
      }

      id = R.id.switch_external_sim;
      Switch switchExternalSim = ViewBindings.findChildViewById(rootView, id);
      if (switchExternalSim == null) {
        break missingId;
      }

      id = R.id.tv_internal_sim_type;
      TextView tvInternalSimType = ViewBindings.findChildViewById(rootView, id);
      if (tvInternalSimType == null) {
        break missingId;
      }

      id = R.id.tv_internal_sim_num;
      TextView tvInternalSimNum = ViewBindings.findChildViewById(rootView, id);
      if (tvInternalSimNum == null) {
        break missingId;
      }

      id = R.id.tv_external_sim_type;
      TextView tvExternalSimType = ViewBindings.findChildViewById(rootView, id);
      if (tvExternalSimType == null) {
        break missingId;
      }

      id = R.id.tv_external_sim_num;
      TextView tvExternalSimNum = ViewBindings.findChildViewById(rootView, id);
      if (tvExternalSimNum == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new ActivitySimSettingsBinding((LinearLayout) rootView, tvBack, switchInternalSim, switchExternalSim, tvInternalSimType, tvInternalSimNum, tvExternalSimType, tvExternalSimNum, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
