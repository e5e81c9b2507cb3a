/*
 * Holds typed references to the views of R.layout.nav_header_main_button, so callers avoid
 * repeated findViewById calls. Either inflate overload builds the tree and passes it to bind. bind
 * looks up twenty-two children by id, in the order they are listed, and stops at the first that is
 * missing. It also takes the root itself, cast to RelativeLayout, as both rootView and
 * rlNavHeader. The twenty-five final fields are set once in the constructor, so they always refer
 * to views in one inflated tree.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.tg.app.R;

/**
 * Calling bind or inflate again yields a new instance; earlier instances keep pointing at the old
 * tree.
 */
public final class NavHeaderMainButtonBinding implements ViewBinding {
  /**
   * The same object as rlNavHeader, since bind passes the cast root for both.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView deviceCount;

  @NonNull
  public final RelativeLayout firstArea;

  @NonNull
  public final ImageView headerAbout;

  @NonNull
  public final ImageView headerDeveloper;

  @NonNull
  public final ImageView headerExitsdk;

  @NonNull
  public final ImageView headerHelp;

  @NonNull
  public final ImageView headerLogout;

  @NonNull
  public final ImageView headerSecure;

  @NonNull
  public final ImageView headerTool;

  @NonNull
  public final LinearLayout llAccount;

  @NonNull
  public final TGNativeView nativeAdView;

  @NonNull
  public final ImageView rightArrowDeveloper;

  /**
   * This is not found by id: bind assigns the root view here, so changing it also changes
   * rootView.
   */
  @NonNull
  public final RelativeLayout rlNavHeader;

  @NonNull
  public final RelativeLayout rlNavHeaderAbout;

  @NonNull
  public final RelativeLayout rlNavHeaderAccount;

  @NonNull
  public final RelativeLayout rlNavHeaderDeveloper;

  @NonNull
  public final RelativeLayout rlNavHeaderExitSdk;

  @NonNull
  public final RelativeLayout rlNavHeaderHelp;

  @NonNull
  public final RelativeLayout rlNavHeaderLogout;

  @NonNull
  public final RelativeLayout rlNavHeaderPhone;

  @NonNull
  public final RelativeLayout rlNavHeaderTool;

  @NonNull
  public final RelativeLayout secondArea;

  /**
   * Declared as plain View, so bind accepts any view type at self_render_view without a cast
   * check.
   */
  @NonNull
  public final View selfRenderView;

  @NonNull
  public final TextView textPhone;

  /**
   * Assigns each argument as given and does no null or type checks; bind performs those checks
   * before calling this.
   */
  public NavHeaderMainButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView deviceCount, @NonNull RelativeLayout firstArea,
      @NonNull ImageView headerAbout, @NonNull ImageView headerDeveloper,
      @NonNull ImageView headerExitsdk, @NonNull ImageView headerHelp,
      @NonNull ImageView headerLogout, @NonNull ImageView headerSecure,
      @NonNull ImageView headerTool, @NonNull LinearLayout llAccount,
      @NonNull TGNativeView nativeAdView, @NonNull ImageView rightArrowDeveloper,
      @NonNull RelativeLayout rlNavHeader, @NonNull RelativeLayout rlNavHeaderAbout,
      @NonNull RelativeLayout rlNavHeaderAccount, @NonNull RelativeLayout rlNavHeaderDeveloper,
      @NonNull RelativeLayout rlNavHeaderExitSdk, @NonNull RelativeLayout rlNavHeaderHelp,
      @NonNull RelativeLayout rlNavHeaderLogout, @NonNull RelativeLayout rlNavHeaderPhone,
      @NonNull RelativeLayout rlNavHeaderTool, @NonNull RelativeLayout secondArea,
      @NonNull View selfRenderView, @NonNull TextView textPhone) {
    this.rootView = rootView;
    this.deviceCount = deviceCount;
    this.firstArea = firstArea;
    this.headerAbout = headerAbout;
    this.headerDeveloper = headerDeveloper;
    this.headerExitsdk = headerExitsdk;
    this.headerHelp = headerHelp;
    this.headerLogout = headerLogout;
    this.headerSecure = headerSecure;
    this.headerTool = headerTool;
    this.llAccount = llAccount;
    this.nativeAdView = nativeAdView;
    this.rightArrowDeveloper = rightArrowDeveloper;
    this.rlNavHeader = rlNavHeader;
    this.rlNavHeaderAbout = rlNavHeaderAbout;
    this.rlNavHeaderAccount = rlNavHeaderAccount;
    this.rlNavHeaderDeveloper = rlNavHeaderDeveloper;
    this.rlNavHeaderExitSdk = rlNavHeaderExitSdk;
    this.rlNavHeaderHelp = rlNavHeaderHelp;
    this.rlNavHeaderLogout = rlNavHeaderLogout;
    this.rlNavHeaderPhone = rlNavHeaderPhone;
    this.rlNavHeaderTool = rlNavHeaderTool;
    this.secondArea = secondArea;
    this.selfRenderView = selfRenderView;
    this.textPhone = textPhone;
  }

  /**
   * Returns the root RelativeLayout, which is also exposed as rlNavHeader.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container LayoutParams and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater size the root from parent's
    // LayoutParams and leaves the attach choice to the next step.
    View root = inflater.inflate(R.layout.nav_header_main_button, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any id missing from the inflated layout surfaces here as a NullPointerException naming that
    // id.
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainButtonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    // Each failed lookup breaks out of this block to the error path below, skipping the
    // constructor, so no partly filled binding is ever returned. If header_help and text_phone are
    // both missing, header_help is checked first, so it is the one reported.
    missingId: {
      // Each id is stored in the shared variable before its lookup, so after a break the variable
      // holds the id that failed.
      id = R.id.device_count;
      TextView deviceCount = ViewBindings.findChildViewById(rootView, id);
      if (deviceCount == null) {
        break missingId;
      }

      id = R.id.first_area;
      RelativeLayout firstArea = ViewBindings.findChildViewById(rootView, id);
      if (firstArea == null) {
        break missingId;
      }

      id = R.id.header_about;
      ImageView headerAbout = ViewBindings.findChildViewById(rootView, id);
      if (headerAbout == null) {
        break missingId;
      }

      id = R.id.header_developer;
      ImageView headerDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (headerDeveloper == null) {
        break missingId;
      }

      id = R.id.header_exitsdk;
      ImageView headerExitsdk = ViewBindings.findChildViewById(rootView, id);
      if (headerExitsdk == null) {
        break missingId;
      }

      id = R.id.header_help;
      ImageView headerHelp = ViewBindings.findChildViewById(rootView, id);
      if (headerHelp == null) {
        break missingId;
      }

      id = R.id.header_logout;
      ImageView headerLogout = ViewBindings.findChildViewById(rootView, id);
      if (headerLogout == null) {
        break missingId;
      }

      id = R.id.header_secure;
      ImageView headerSecure = ViewBindings.findChildViewById(rootView, id);
      if (headerSecure == null) {
        break missingId;
      }

      id = R.id.header_tool;
      ImageView headerTool = ViewBindings.findChildViewById(rootView, id);
      if (headerTool == null) {
        break missingId;
      }

      id = R.id.ll_account;
      LinearLayout llAccount = ViewBindings.findChildViewById(rootView, id);
      if (llAccount == null) {
        break missingId;
      }

      // The lookup result is assigned straight to TGNativeView; a view of another class under this
      // id fails with a ClassCastException here rather than through the missing-view path.
      id = R.id.native_ad_view;
      TGNativeView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.right_arrow_developer;
      ImageView rightArrowDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowDeveloper == null) {
        break missingId;
      }

      // The lookup searches the root's descendants, not the root itself, so the root is taken
      // directly here. id is not updated at this step, which does not matter because this step
      // cannot break.
      RelativeLayout rlNavHeader = (RelativeLayout) rootView;

      // The lookups start again after the root step, so a missing rl_nav_header_about is still the
      // id reported.
      id = R.id.rl_nav_header_about;
      RelativeLayout rlNavHeaderAbout = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderAbout == null) {
        break missingId;
      }

      id = R.id.rl_nav_header_account;
      RelativeLayout rlNavHeaderAccount = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderAccount == null) {
        break missingId;
      }

      id = R.id.rl_nav_header_developer;
      RelativeLayout rlNavHeaderDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderDeveloper == null) {
        break missingId;
      }

      id = R.id.rl_nav_header_exit_sdk;
      RelativeLayout rlNavHeaderExitSdk = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderExitSdk == null) {
        break missingId;
      }

      id = R.id.rl_nav_header_help;
      RelativeLayout rlNavHeaderHelp = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderHelp == null) {
        break missingId;
      }

      id = R.id.rl_nav_header_logout;
      RelativeLayout rlNavHeaderLogout = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderLogout == null) {
        break missingId;
      }

      id = R.id.rl_nav_header_phone;
      RelativeLayout rlNavHeaderPhone = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderPhone == null) {
        break missingId;
      }

      id = R.id.rl_nav_header_tool;
      RelativeLayout rlNavHeaderTool = ViewBindings.findChildViewById(rootView, id);
      if (rlNavHeaderTool == null) {
        break missingId;
      }

      id = R.id.second_area;
      RelativeLayout secondArea = ViewBindings.findChildViewById(rootView, id);
      if (secondArea == null) {
        break missingId;
      }

      id = R.id.self_render_view;
      View selfRenderView = ViewBindings.findChildViewById(rootView, id);
      if (selfRenderView == null) {
        break missingId;
      }

      id = R.id.text_phone;
      TextView textPhone = ViewBindings.findChildViewById(rootView, id);
      if (textPhone == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null; the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new NavHeaderMainButtonBinding((RelativeLayout) rootView, deviceCount, firstArea,
          headerAbout, headerDeveloper, headerExitsdk, headerHelp, headerLogout, headerSecure,
          headerTool, llAccount, nativeAdView, rightArrowDeveloper, rlNavHeader, rlNavHeaderAbout,
          rlNavHeaderAccount, rlNavHeaderDeveloper, rlNavHeaderExitSdk, rlNavHeaderHelp,
          rlNavHeaderLogout, rlNavHeaderPhone, rlNavHeaderTool, secondArea, selfRenderView,
          textPhone);
    }
    // Only a break reaches here, so id is the last id tried; getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
