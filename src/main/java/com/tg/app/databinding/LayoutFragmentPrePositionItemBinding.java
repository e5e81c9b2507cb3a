/*
 * Binds the pre-position list item layout under a ConstraintLayout root: a guard icon and its
 * container, a checkbox, a rounded image, a text label, a background container and a second text
 * view. The inflate overloads inflate the layout and pass the root to bind. Bind must find all
 * seven children before it builds the binding. Lookups stop at the first absent view, and the
 * thrown exception reports its id.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.joooonho.SelectableRoundedImageView;
import com.tg.app.R;

/**
 * All fields are final and set once in the constructor, so each binding stays tied to the one view
 * tree it was built from.
 */
public final class LayoutFragmentPrePositionItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivGuard;

  @NonNull
  public final CheckBox prePositionItemCheckbox;

  @NonNull
  public final SelectableRoundedImageView prePositionItemImg;

  @NonNull
  public final TextView prePositionItemText;

  @NonNull
  public final RelativeLayout rlBkg;

  @NonNull
  public final RelativeLayout rlGuard;

  @NonNull
  public final TextView text;

  /**
   * Takes the views as given without checking them; only bind guarantees that none is null.
   */
  public LayoutFragmentPrePositionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivGuard, @NonNull CheckBox prePositionItemCheckbox,
      @NonNull SelectableRoundedImageView prePositionItemImg, @NonNull TextView prePositionItemText,
      @NonNull RelativeLayout rlBkg, @NonNull RelativeLayout rlGuard, @NonNull TextView text) {
    this.rootView = rootView;
    this.ivGuard = ivGuard;
    this.prePositionItemCheckbox = prePositionItemCheckbox;
    this.prePositionItemImg = prePositionItemImg;
    this.prePositionItemText = prePositionItemText;
    this.rlBkg = rlBkg;
    this.rlGuard = rlGuard;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentPrePositionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentPrePositionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation, because attachToRoot is false. A
    // true attachToParent then adds the view through addView, which fails with a
    // NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.layout_fragment_pre_position_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentPrePositionItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in order: iv_guard, pre_position_item_checkbox, pre_position_item_img,
    // pre_position_item_text, rl_bkg, rl_guard, text. If both rl_guard and text are missing, id
    // holds rl_guard at the break and that is the name reported.
    missingId: {
      id = R.id.iv_guard;
      ImageView ivGuard = ViewBindings.findChildViewById(rootView, id);
      if (ivGuard == null) {
        break missingId;
      }

      id = R.id.pre_position_item_checkbox;
      CheckBox prePositionItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (prePositionItemCheckbox == null) {
        break missingId;
      }

      id = R.id.pre_position_item_img;
      // The generic lookup is cast to SelectableRoundedImageView at this assignment. A view with
      // this id of another type therefore throws ClassCastException here rather than the
      // missing-view exception.
      SelectableRoundedImageView prePositionItemImg = ViewBindings.findChildViewById(rootView, id);
      if (prePositionItemImg == null) {
        break missingId;
      }

      id = R.id.pre_position_item_text;
      TextView prePositionItemText = ViewBindings.findChildViewById(rootView, id);
      if (prePositionItemText == null) {
        break missingId;
      }

      id = R.id.rl_bkg;
      RelativeLayout rlBkg = ViewBindings.findChildViewById(rootView, id);
      if (rlBkg == null) {
        break missingId;
      }

      id = R.id.rl_guard;
      RelativeLayout rlGuard = ViewBindings.findChildViewById(rootView, id);
      if (rlGuard == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException unless it is a ConstraintLayout.
      return new LayoutFragmentPrePositionItemBinding((ConstraintLayout) rootView, ivGuard,
          prePositionItemCheckbox, prePositionItemImg, prePositionItemText, rlBkg, rlGuard, text);
    }
    // Only reached through a break, with id holding the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
