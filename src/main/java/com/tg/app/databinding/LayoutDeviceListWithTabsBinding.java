/*
 * Holds typed references to the views of the device list layout with a bottom tab bar. The bar has
 * three tabs, and each tab is a container holding an icon and a label. Both inflate methods
 * inflate the layout resource and pass its root to bind. bind looks up each child by id in a fixed
 * order and either returns a binding with every field set or throws, naming the first id it could
 * not find. All fields are final and are assigned once, in the constructor.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutDeviceListWithTabsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView bottomTabChatIcon;

  @NonNull
  public final LinearLayoutCompat bottomTabChatRoot;

  @NonNull
  public final AppCompatTextView bottomTabChatText;

  @NonNull
  public final AppCompatImageView bottomTabHomeIcon;

  @NonNull
  public final LinearLayoutCompat bottomTabHomeRoot;

  @NonNull
  public final AppCompatTextView bottomTabHomeText;

  @NonNull
  public final LinearLayoutCompat bottomTabLayout;

  @NonNull
  public final AppCompatImageView bottomTabSecondIcon;

  @NonNull
  public final LinearLayoutCompat bottomTabSecondRoot;

  @NonNull
  public final AppCompatTextView bottomTabSecondText;

  /**
   * This is the same object as rootView. bind takes it by casting the root rather than by a
   * lookup, because ViewBindings.findChildViewById searches only the root's descendants and never
   * matches the root itself.
   */
  @NonNull
  public final RelativeLayout layoutDeviceListWithTabsRoot;

  /**
   * Stores the views exactly as passed, without checking them. bind is the path that ensures every
   * argument is non-null before calling this.
   */
  public LayoutDeviceListWithTabsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView bottomTabChatIcon,
      @NonNull LinearLayoutCompat bottomTabChatRoot, @NonNull AppCompatTextView bottomTabChatText,
      @NonNull AppCompatImageView bottomTabHomeIcon,
      @NonNull LinearLayoutCompat bottomTabHomeRoot, @NonNull AppCompatTextView bottomTabHomeText,
      @NonNull LinearLayoutCompat bottomTabLayout,
      @NonNull AppCompatImageView bottomTabSecondIcon,
      @NonNull LinearLayoutCompat bottomTabSecondRoot,
      @NonNull AppCompatTextView bottomTabSecondText,
      @NonNull RelativeLayout layoutDeviceListWithTabsRoot) {
    this.rootView = rootView;
    this.bottomTabChatIcon = bottomTabChatIcon;
    this.bottomTabChatRoot = bottomTabChatRoot;
    this.bottomTabChatText = bottomTabChatText;
    this.bottomTabHomeIcon = bottomTabHomeIcon;
    this.bottomTabHomeRoot = bottomTabHomeRoot;
    this.bottomTabHomeText = bottomTabHomeText;
    this.bottomTabLayout = bottomTabLayout;
    this.bottomTabSecondIcon = bottomTabSecondIcon;
    this.bottomTabSecondRoot = bottomTabSecondRoot;
    this.bottomTabSecondText = bottomTabSecondText;
    this.layoutDeviceListWithTabsRoot = layoutDeviceListWithTabsRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceListWithTabsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // to nothing until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceListWithTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here so the parent only supplies layout params for the root. Attaching
    // happens below through addView, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_device_list_with_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceListWithTabsBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Each lookup sets id just before it runs, so a break carries out the id that failed. Views
    // are checked in field order. For example, if the chat icon is found but bottom_tab_chat_root
    // is not, the message names bottom_tab_chat_root even when later views are also absent.
    missingId: {
      id = R.id.bottom_tab_chat_icon;
      AppCompatImageView bottomTabChatIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabChatIcon == null) {
        break missingId;
      }

      id = R.id.bottom_tab_chat_root;
      LinearLayoutCompat bottomTabChatRoot = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabChatRoot == null) {
        break missingId;
      }

      id = R.id.bottom_tab_chat_text;
      AppCompatTextView bottomTabChatText = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabChatText == null) {
        break missingId;
      }

      id = R.id.bottom_tab_home_icon;
      AppCompatImageView bottomTabHomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabHomeIcon == null) {
        break missingId;
      }

      id = R.id.bottom_tab_home_root;
      LinearLayoutCompat bottomTabHomeRoot = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabHomeRoot == null) {
        break missingId;
      }

      id = R.id.bottom_tab_home_text;
      AppCompatTextView bottomTabHomeText = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabHomeText == null) {
        break missingId;
      }

      id = R.id.bottom_tab_layout;
      LinearLayoutCompat bottomTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabLayout == null) {
        break missingId;
      }

      id = R.id.bottom_tab_second_icon;
      AppCompatImageView bottomTabSecondIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabSecondIcon == null) {
        break missingId;
      }

      id = R.id.bottom_tab_second_root;
      LinearLayoutCompat bottomTabSecondRoot = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabSecondRoot == null) {
        break missingId;
      }

      id = R.id.bottom_tab_second_text;
      AppCompatTextView bottomTabSecondText = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabSecondText == null) {
        break missingId;
      }

      // This cast, and the one in the constructor call, throw ClassCastException if the layout's
      // root is not a RelativeLayout.
      RelativeLayout layoutDeviceListWithTabsRoot = (RelativeLayout) rootView;

      return new LayoutDeviceListWithTabsBinding((RelativeLayout) rootView, bottomTabChatIcon,
          bottomTabChatRoot, bottomTabChatText, bottomTabHomeIcon, bottomTabHomeRoot,
          bottomTabHomeText, bottomTabLayout, bottomTabSecondIcon, bottomTabSecondRoot,
          bottomTabSecondText, layoutDeviceListWithTabsRoot);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
