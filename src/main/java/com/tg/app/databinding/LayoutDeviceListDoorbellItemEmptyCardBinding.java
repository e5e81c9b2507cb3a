/*
 * Binds the layout_device_list_doorbell_item_empty_card layout to typed fields: a LinearLayout
 * root, an ImageView and a TextView. Both inflate overloads end in bind. bind casts the root and
 * looks up each child by id. The first child it cannot find stops it with a NullPointerException
 * that names that id.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutDeviceListDoorbellItemEmptyCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind passes the cast root for both constructor
   * arguments.
   */
  @NonNull
  public final LinearLayout deviceListDoorbellEmpty;

  @NonNull
  public final ImageView deviceListDoorbellEmptyImg;

  @NonNull
  public final TextView deviceListDoorbellEmptyText;

  public LayoutDeviceListDoorbellItemEmptyCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deviceListDoorbellEmpty, @NonNull ImageView deviceListDoorbellEmptyImg,
      @NonNull TextView deviceListDoorbellEmptyText) {
    this.rootView = rootView;
    this.deviceListDoorbellEmpty = deviceListDoorbellEmpty;
    this.deviceListDoorbellEmptyImg = deviceListDoorbellEmptyImg;
    this.deviceListDoorbellEmptyText = deviceListDoorbellEmptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceListDoorbellItemEmptyCardBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceListDoorbellItemEmptyCardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching applies the parent's layout params and still
    // returns this layout's own root for bind. When attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.layout_device_list_doorbell_item_empty_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceListDoorbellItemEmptyCardBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // The root is the deviceListDoorbellEmpty field, so a root that is not a LinearLayout throws
      // ClassCastException here, before any lookup.
      LinearLayout deviceListDoorbellEmpty = (LinearLayout) rootView;

      id = R.id.device_list_doorbell_empty_img;
      ImageView deviceListDoorbellEmptyImg = ViewBindings.findChildViewById(rootView, id);
      if (deviceListDoorbellEmptyImg == null) {
        break missingId;
      }

      id = R.id.device_list_doorbell_empty_text;
      TextView deviceListDoorbellEmptyText = ViewBindings.findChildViewById(rootView, id);
      // If the image is found but the text is not, the break leaves id at
      // device_list_doorbell_empty_text, and the exception names that resource.
      if (deviceListDoorbellEmptyText == null) {
        break missingId;
      }

      return new LayoutDeviceListDoorbellItemEmptyCardBinding((LinearLayout) rootView,
          deviceListDoorbellEmpty, deviceListDoorbellEmptyImg, deviceListDoorbellEmptyText);
    }
    // Reached only through a break, since success returns inside the labelled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
