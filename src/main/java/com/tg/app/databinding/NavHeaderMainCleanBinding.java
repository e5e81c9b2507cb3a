/*
 * Wraps the views of the nav_header_main_clean layout in one object that has a typed final field
 * per view, so callers read them without repeated lookups. inflate builds the view tree from the
 * layout resource and passes its root to bind; bind can also be called directly on a tree that was
 * inflated elsewhere. bind looks up each child by resource ID in a fixed order and stops at the
 * first ID it cannot find, throwing a NullPointerException that names it. A binding returned by
 * bind therefore has every field set.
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
 * Holds only references: it creates no views itself, and its only state is these final fields,
 * each assigned once in the constructor.
 */
@SuppressWarnings("all")
public final class NavHeaderMainCleanBinding implements ViewBinding {
  /**
   * Root of the inflated layout; getRoot returns it, and bind also stores this same object in
   * rlNavHeader.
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
  public final ImageView hibirdLogo;

  @NonNull
  public final LinearLayout llAccount;

  /**
   * Looked up by ID like the other children, so the element with this ID in the layout must really
   * be a TGNativeView, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final TGNativeView nativeAdView;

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

  /**
   * Declared as a plain View, so any view class that carries this ID satisfies bind.
   */
  @NonNull
  public final View selfRenderView;

  @NonNull
  public final TextView textPhone;

  /**
   * Stores each argument unchanged and does no null checks of its own; bind passes it only views
   * that it has already found.
   */
  public NavHeaderMainCleanBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView deviceCount, @NonNull RelativeLayout firstArea,
      @NonNull ImageView headerAbout, @NonNull ImageView headerDeveloper,
      @NonNull ImageView headerExitsdk, @NonNull ImageView headerHelp,
      @NonNull ImageView headerLogout, @NonNull ImageView headerSecure,
      @NonNull ImageView headerTool, @NonNull ImageView hibirdLogo,
      @NonNull LinearLayout llAccount, @NonNull TGNativeView nativeAdView,
      @NonNull RelativeLayout rlNavHeader, @NonNull RelativeLayout rlNavHeaderAbout,
      @NonNull RelativeLayout rlNavHeaderAccount, @NonNull RelativeLayout rlNavHeaderDeveloper,
      @NonNull RelativeLayout rlNavHeaderExitSdk, @NonNull RelativeLayout rlNavHeaderHelp,
      @NonNull RelativeLayout rlNavHeaderLogout, @NonNull RelativeLayout rlNavHeaderPhone,
      @NonNull RelativeLayout rlNavHeaderTool, @NonNull View selfRenderView,
      @NonNull TextView textPhone) {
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
    this.hibirdLogo = hibirdLogo;
    this.llAccount = llAccount;
    this.nativeAdView = nativeAdView;
    this.rlNavHeader = rlNavHeader;
    this.rlNavHeaderAbout = rlNavHeaderAbout;
    this.rlNavHeaderAccount = rlNavHeaderAccount;
    this.rlNavHeaderDeveloper = rlNavHeaderDeveloper;
    this.rlNavHeaderExitSdk = rlNavHeaderExitSdk;
    this.rlNavHeaderHelp = rlNavHeaderHelp;
    this.rlNavHeaderLogout = rlNavHeaderLogout;
    this.rlNavHeaderPhone = rlNavHeaderPhone;
    this.rlNavHeaderTool = rlNavHeaderTool;
    this.selfRenderView = selfRenderView;
    this.textPhone = textPhone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout params from the XML are not resolved against any
   * container, and the returned tree stays detached until the caller adds it.
   */
  @NonNull
  public static NavHeaderMainCleanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainCleanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView afterwards keeps the result the layout root. With
    // attachToRoot true, LayoutInflater would return the parent instead, and bind would then
    // search the wrong tree. attachToParent may be true only when parent is non-null.
    View root = inflater.inflate(R.layout.nav_header_main_clean, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainCleanBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up; when a lookup fails, control leaves the labeled
    // block with id still set to that ID, and the code after the block turns it into a name.
    int id;
    // Each break missingId skips the return and goes to the throw below, so reaching the return
    // means every lookup succeeded.
    missingId: {
      id = R.id.device_count;
      // findChildViewById searches beneath rootView. For example, if device_count is present but
      // first_area is absent, id becomes R.id.first_area, that lookup yields null, and the
      // exception names first_area; the views after it are never looked up.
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

      id = R.id.hibirdLogo;
      ImageView hibirdLogo = ViewBindings.findChildViewById(rootView, id);
      if (hibirdLogo == null) {
        break missingId;
      }

      id = R.id.ll_account;
      LinearLayout llAccount = ViewBindings.findChildViewById(rootView, id);
      if (llAccount == null) {
        break missingId;
      }

      id = R.id.native_ad_view;
      TGNativeView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      // The root itself fills this field, so it needs no lookup and cannot be missing. The cast
      // throws ClassCastException if the root is not a RelativeLayout, before the remaining
      // lookups run.
      RelativeLayout rlNavHeader = (RelativeLayout) rootView;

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

      // rootView is cast again for the root field, so getRoot() and rlNavHeader return the same
      // object.
      return new NavHeaderMainCleanBinding((RelativeLayout) rootView, deviceCount, firstArea,
          headerAbout, headerDeveloper, headerExitsdk, headerHelp, headerLogout, headerSecure,
          headerTool, hibirdLogo, llAccount, nativeAdView, rlNavHeader, rlNavHeaderAbout,
          rlNavHeaderAccount, rlNavHeaderDeveloper, rlNavHeaderExitSdk, rlNavHeaderHelp,
          rlNavHeaderLogout, rlNavHeaderPhone, rlNavHeaderTool, selfRenderView, textPhone);
    }
    // getResourceName turns the numeric ID into its full name, in the form
    // <package>:id/text_phone, so the message says which view the layout lacks rather than showing
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
