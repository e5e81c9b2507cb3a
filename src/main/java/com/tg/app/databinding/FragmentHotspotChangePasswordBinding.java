package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class FragmentHotspotChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final ImageView ivPasswordShow1;

  @NonNull
  public final ImageView ivPasswordShow2;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final EditText inputPassword1;

  @NonNull
  public final EditText inputPassword2;

  @NonNull
  public final TextView tvPasswordTip1;

  @NonNull
  public final TextView tvPasswordTip2;

  private FragmentHotspotChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBack,
      @NonNull ImageView ivPasswordShow1,
      @NonNull ImageView ivPasswordShow2,
      @NonNull Button btnConfirm,
      @NonNull EditText inputPassword1,
      @NonNull EditText inputPassword2,
      @NonNull TextView tvPasswordTip1,
      @NonNull TextView tvPasswordTip2) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.ivPasswordShow1 = ivPasswordShow1;
    this.ivPasswordShow2 = ivPasswordShow2;
    this.btnConfirm = btnConfirm;
    this.inputPassword1 = inputPassword1;
    this.inputPassword2 = inputPassword2;
    this.tvPasswordTip1 = tvPasswordTip1;
    this.tvPasswordTip2 = tvPasswordTip2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHotspotChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHotspotChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hotspot_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHotspotChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.iv_password_show1;
      ImageView ivPasswordShow1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordShow1 == null) {
        break missingId;
      }

      id = R.id.iv_password_show2;
      ImageView ivPasswordShow2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordShow2 == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.input_password1;
      EditText inputPassword1 = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword1 == null) {
        break missingId;
      }

      id = R.id.input_password2;
      EditText inputPassword2 = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword2 == null) {
        break missingId;
      }

      id = R.id.tv_password_tip1;
      TextView tvPasswordTip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTip1 == null) {
        break missingId;
      }

      id = R.id.tv_password_tip2;
      TextView tvPasswordTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTip2 == null) {
        break missingId;
      }

      return new FragmentHotspotChangePasswordBinding((LinearLayout) rootView, btnBack, ivPasswordShow1, ivPasswordShow2, btnConfirm, inputPassword1, inputPassword2, tvPasswordTip1, tvPasswordTip2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
