/*
 * Binds a doorbell list item layout: a RelativeLayout root holding a rounded image, a message
 * label, a tag image and a time label. The inflate methods inflate the resource and pass the root
 * to bind. bind finds the four children by id in field order and returns the binding, or throws
 * with the resource name of the first missing id.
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

public final class LayoutDoorbellItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final SelectableRoundedImageView iv;

  @NonNull
  public final TextView msgtv;

  /**
   * This is the same object as rootView. bind fills it from the root instead of a lookup.
   */
  @NonNull
  public final RelativeLayout relPlaybackEventView;

  @NonNull
  public final ImageView tagiv;

  @NonNull
  public final TextView timetv;

  public LayoutDoorbellItemBinding(@NonNull RelativeLayout rootView,
      @NonNull SelectableRoundedImageView iv, @NonNull TextView msgtv,
      @NonNull RelativeLayout relPlaybackEventView, @NonNull ImageView tagiv,
      @NonNull TextView timetv) {
    this.rootView = rootView;
    this.iv = iv;
    this.msgtv = msgtv;
    this.relPlaybackEventView = relPlaybackEventView;
    this.tagiv = tagiv;
    this.timetv = timetv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDoorbellItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDoorbellItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. When attachToParent is true it must be non-null,
    // since the root is added to it below.
    View root = inflater.inflate(R.layout.layout_doorbell_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDoorbellItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.iv;
      SelectableRoundedImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.msgtv;
      TextView msgtv = ViewBindings.findChildViewById(rootView, id);
      if (msgtv == null) {
        break missingId;
      }

      // This step sets no id and cannot fail, so a break after it still reports tagiv or timetv.
      // It throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout relPlaybackEventView = (RelativeLayout) rootView;

      id = R.id.tagiv;
      ImageView tagiv = ViewBindings.findChildViewById(rootView, id);
      if (tagiv == null) {
        break missingId;
      }

      id = R.id.timetv;
      TextView timetv = ViewBindings.findChildViewById(rootView, id);
      if (timetv == null) {
        break missingId;
      }

      // The same root is passed twice, once as rootView and once as relPlaybackEventView, so both
      // fields refer to one view.
      return new LayoutDoorbellItemBinding((RelativeLayout) rootView, iv, msgtv,
          relPlaybackEventView, tagiv, timetv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
