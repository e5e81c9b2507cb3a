/*
 * Binds the layout for adding a pre-position, exposing a background RelativeLayout and a text view
 * alongside the RelativeLayout root. Either inflate overload inflates the layout and hands the
 * root to bind. Bind resolves both children in order and throws, naming the first missing id, if
 * either is absent.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutFragmentPrePositionAddBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlBkg;

  @NonNull
  public final TextView text;

  public LayoutFragmentPrePositionAddBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlBkg, @NonNull TextView text) {
    this.rootView = rootView;
    this.rlBkg = rlBkg;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentPrePositionAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentPrePositionAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the result is the layout root. attachToParent set to true adds
    // it afterwards and then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_fragment_pre_position_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentPrePositionAddBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so the code after the block can report the one that
    // failed. If both rl_bkg and text are missing, rl_bkg is the one named.
    missingId: {
      id = R.id.rl_bkg;
      RelativeLayout rlBkg = ViewBindings.findChildViewById(rootView, id);
      if (rlBkg == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new LayoutFragmentPrePositionAddBinding((RelativeLayout) rootView, rlBkg, text);
    }
    // Builds the message from the resource name of the id left by the break; an id these resources
    // do not know makes getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
