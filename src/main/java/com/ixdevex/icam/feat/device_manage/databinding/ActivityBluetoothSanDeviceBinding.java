package com.ixdevex.icam.feat.device_manage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_manage.R;

public final class ActivityBluetoothSanDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout description;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView descriptionIcon;

  @NonNull
  public final TextView hintBg;

  @NonNull
  public final TextView hintTitle;

  @NonNull
  public final LinearLayout hintOpenBluetoothMenu;

  @NonNull
  public final LinearLayout hintOpenPermissionMenu;

  @NonNull
  public final TextView hintOpenBluetoothMenuText;

  @NonNull
  public final TextView hintOpenPermissionMenuText;

  @NonNull
  public final RecyclerView bluetoothDeviceList;

  private ActivityBluetoothSanDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout description,
      @NonNull TextView descriptionText,
      @NonNull ImageView descriptionIcon,
      @NonNull TextView hintBg,
      @NonNull TextView hintTitle,
      @NonNull LinearLayout hintOpenBluetoothMenu,
      @NonNull LinearLayout hintOpenPermissionMenu,
      @NonNull TextView hintOpenBluetoothMenuText,
      @NonNull TextView hintOpenPermissionMenuText,
      @NonNull RecyclerView bluetoothDeviceList) {
    this.rootView = rootView;
    this.description = description;
    this.descriptionText = descriptionText;
    this.descriptionIcon = descriptionIcon;
    this.hintBg = hintBg;
    this.hintTitle = hintTitle;
    this.hintOpenBluetoothMenu = hintOpenBluetoothMenu;
    this.hintOpenPermissionMenu = hintOpenPermissionMenu;
    this.hintOpenBluetoothMenuText = hintOpenBluetoothMenuText;
    this.hintOpenPermissionMenuText = hintOpenPermissionMenuText;
    this.bluetoothDeviceList = bluetoothDeviceList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBluetoothSanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBluetoothSanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bluetooth_san_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBluetoothSanDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description;
      LinearLayout description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.description_icon;
      ImageView descriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (descriptionIcon == null) {
        break missingId;
      }

      id = R.id.hint_bg;
      TextView hintBg = ViewBindings.findChildViewById(rootView, id);
      if (hintBg == null) {
        break missingId;
      }

      id = R.id.hintTitle;
      TextView hintTitle = ViewBindings.findChildViewById(rootView, id);
      if (hintTitle == null) {
        break missingId;
      }

      id = R.id.hint_open_bluetooth_menu;
      LinearLayout hintOpenBluetoothMenu = ViewBindings.findChildViewById(rootView, id);
      if (hintOpenBluetoothMenu == null) {
        break missingId;
      }

      id = R.id.hint_open_permission_menu;
      LinearLayout hintOpenPermissionMenu = ViewBindings.findChildViewById(rootView, id);
      if (hintOpenPermissionMenu == null) {
        break missingId;
      }

      id = R.id.hint_open_bluetooth_menu_text;
      TextView hintOpenBluetoothMenuText = ViewBindings.findChildViewById(rootView, id);
      if (hintOpenBluetoothMenuText == null) {
        break missingId;
      }

      id = R.id.hint_open_permission_menu_text;
      TextView hintOpenPermissionMenuText = ViewBindings.findChildViewById(rootView, id);
      if (hintOpenPermissionMenuText == null) {
        break missingId;
      }

      id = R.id.bluetooth_device_list;
      RecyclerView bluetoothDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothDeviceList == null) {
        break missingId;
      }

      return new ActivityBluetoothSanDeviceBinding((LinearLayout) rootView, description, descriptionText, descriptionIcon, hintBg, hintTitle, hintOpenBluetoothMenu, hintOpenPermissionMenu, hintOpenBluetoothMenuText, hintOpenPermissionMenuText, bluetoothDeviceList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
