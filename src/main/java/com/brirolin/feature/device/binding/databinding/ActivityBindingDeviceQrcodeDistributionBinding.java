package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;

public final class ActivityBindingDeviceQrcodeDistributionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final QrCodeRecognitionView qrCodeScan;

  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final TextView noScanResult;

  @NonNull
  public final TextView otherBindingType;

  private ActivityBindingDeviceQrcodeDistributionBinding(@NonNull RelativeLayout rootView,
      @NonNull QrCodeRecognitionView qrCodeScan, @NonNull BasicNavigationPageTop top,
      @NonNull TextView noScanResult, @NonNull TextView otherBindingType) {
    this.rootView = rootView;
    this.qrCodeScan = qrCodeScan;
    this.top = top;
    this.noScanResult = noScanResult;
    this.otherBindingType = otherBindingType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_binding_device_qrcode_distribution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.qr_code_scan;
      QrCodeRecognitionView qrCodeScan = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeScan == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.no_scan_result;
      TextView noScanResult = ViewBindings.findChildViewById(rootView, id);
      if (noScanResult == null) {
        break missingId;
      }

      id = R.id.other_binding_type;
      TextView otherBindingType = ViewBindings.findChildViewById(rootView, id);
      if (otherBindingType == null) {
        break missingId;
      }

      return new ActivityBindingDeviceQrcodeDistributionBinding((RelativeLayout) rootView, qrCodeScan,
          top, noScanResult, otherBindingType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
