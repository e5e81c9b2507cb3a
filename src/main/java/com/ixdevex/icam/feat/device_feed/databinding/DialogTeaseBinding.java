package com.ixdevex.icam.feat.device_feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_feed.R;
import com.zaldefen.view.PtzControlView;

public final class DialogTeaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View laserLed;

  @NonNull
  public final TextView laserOnOffText;

  @NonNull
  public final View close;

  @NonNull
  public final View laserOnOff;

  @NonNull
  public final View circle;

  @NonNull
  public final View shake;

  @NonNull
  public final PtzControlView ptz;

  @NonNull
  public final PtzControlView ptzUniversal;

  @NonNull
  public final View resetLL;

  private DialogTeaseBinding(@NonNull LinearLayout rootView,
      @NonNull View laserLed,
      @NonNull TextView laserOnOffText,
      @NonNull View close,
      @NonNull View laserOnOff,
      @NonNull View circle,
      @NonNull View shake,
      @NonNull PtzControlView ptz,
      @NonNull PtzControlView ptzUniversal,
      @NonNull View resetLL) {
    this.rootView = rootView;
    this.laserLed = laserLed;
    this.laserOnOffText = laserOnOffText;
    this.close = close;
    this.laserOnOff = laserOnOff;
    this.circle = circle;
    this.shake = shake;
    this.ptz = ptz;
    this.ptzUniversal = ptzUniversal;
    this.resetLL = resetLL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTeaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTeaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_tease, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTeaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.laserLed;
      View laserLed = ViewBindings.findChildViewById(rootView, id);
      if (laserLed == null) {
        break missingId;
      }

      id = R.id.laserOnOffText;
      TextView laserOnOffText = ViewBindings.findChildViewById(rootView, id);
      if (laserOnOffText == null) {
        break missingId;
      }

      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.laserOnOff;
      View laserOnOff = ViewBindings.findChildViewById(rootView, id);
      if (laserOnOff == null) {
        break missingId;
      }

      id = R.id.circle;
      View circle = ViewBindings.findChildViewById(rootView, id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.shake;
      View shake = ViewBindings.findChildViewById(rootView, id);
      if (shake == null) {
        break missingId;
      }

      id = R.id.ptz;
      PtzControlView ptz = ViewBindings.findChildViewById(rootView, id);
      if (ptz == null) {
        break missingId;
      }

      id = R.id.ptz_universal;
      PtzControlView ptzUniversal = ViewBindings.findChildViewById(rootView, id);
      if (ptzUniversal == null) {
        break missingId;
      }

      id = R.id.resetLL;
      View resetLL = ViewBindings.findChildViewById(rootView, id);
      if (resetLL == null) {
        break missingId;
      }

      return new DialogTeaseBinding((LinearLayout) rootView, laserLed, laserOnOffText, close, laserOnOff, circle, shake, ptz, ptzUniversal, resetLL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
