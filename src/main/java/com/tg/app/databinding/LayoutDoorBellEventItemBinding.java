/*
 * Binds one doorbell event item layout: a RelativeLayout root containing a date-time label, an
 * image, an inner RelativeLayout, a name label and a rounded image view. The inflate methods
 * inflate the resource and pass the root to bind. bind finds the five children in field order and
 * returns a binding with every field set. Otherwise it throws with the resource name of the first
 * id it could not find.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.joooonho.SelectableRoundedImageView;
import com.tg.app.R;

public final class LayoutDoorBellEventItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView doorbellEventItemDatetime;

  @NonNull
  public final ImageView doorbellEventItemImage;

  /**
   * This is a separate RelativeLayout below the root, not the root itself. bind therefore looks it
   * up by id like the other children.
   */
  @NonNull
  public final RelativeLayout doorbellEventItemLayout;

  @NonNull
  public final TextView doorbellEventItemName;

  /**
   * The type comes from the SelectableRoundedImageView library. The layout must declare a view of
   * that class under this id, or the typed lookup result will not match.
   */
  @NonNull
  public final SelectableRoundedImageView ivDoorbellEventView;

  public LayoutDoorBellEventItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView doorbellEventItemDatetime, @NonNull ImageView doorbellEventItemImage,
      @NonNull RelativeLayout doorbellEventItemLayout, @NonNull TextView doorbellEventItemName,
      @NonNull SelectableRoundedImageView ivDoorbellEventView) {
    this.rootView = rootView;
    this.doorbellEventItemDatetime = doorbellEventItemDatetime;
    this.doorbellEventItemImage = doorbellEventItemImage;
    this.doorbellEventItemLayout = doorbellEventItemLayout;
    this.doorbellEventItemName = doorbellEventItemName;
    this.ivDoorbellEventView = ivDoorbellEventView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDoorBellEventItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDoorBellEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_door_bell_event_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDoorBellEventItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.doorbell_event_item_datetime;
      TextView doorbellEventItemDatetime = ViewBindings.findChildViewById(rootView, id);
      if (doorbellEventItemDatetime == null) {
        break missingId;
      }

      id = R.id.doorbell_event_item_image;
      ImageView doorbellEventItemImage = ViewBindings.findChildViewById(rootView, id);
      if (doorbellEventItemImage == null) {
        break missingId;
      }

      // This lookup searches only descendants of the root. If this id were placed on the root
      // itself, the lookup would fail and bind would throw naming doorbell_event_item_layout.
      id = R.id.doorbell_event_item_layout;
      RelativeLayout doorbellEventItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (doorbellEventItemLayout == null) {
        break missingId;
      }

      id = R.id.doorbell_event_item_name;
      TextView doorbellEventItemName = ViewBindings.findChildViewById(rootView, id);
      if (doorbellEventItemName == null) {
        break missingId;
      }

      // This is the last lookup, so a missing rounded image is reported only when all four earlier
      // views were found.
      id = R.id.iv_doorbell_event_view;
      SelectableRoundedImageView ivDoorbellEventView = ViewBindings.findChildViewById(rootView, id);
      if (ivDoorbellEventView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new LayoutDoorBellEventItemBinding((RelativeLayout) rootView,
          doorbellEventItemDatetime, doorbellEventItemImage, doorbellEventItemLayout,
          doorbellEventItemName, ivDoorbellEventView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
