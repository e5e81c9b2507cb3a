/*
 * Wraps the views of the nav_header_main_fill layout in one object that has a typed final field
 * per view. inflate builds the tree from that layout and hands its root to bind, which can also be
 * used on a tree inflated elsewhere. bind looks up each child ID in a fixed order and throws a
 * NullPointerException naming the first one it cannot find, so a binding returned by bind has all
 * of its views. This layout must supply a different set of IDs from the one
 * NavHeaderMainCleanBinding checks: it adds five right_arrow_* views and second_area, and it does
 * not look up header_logout or hibirdLogo.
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
 * Holds only references to views owned by the inflated tree; its only state is final fields that
 * the constructor assigns once.
 */
@SuppressWarnings("all")
public final class NavHeaderMainFillBinding implements ViewBinding {
  /**
   * Root of the inflated layout; getRoot returns it, and rlNavHeader refers to the same object
   * after bind.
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
  public final ImageView headerSecure;

  @NonNull
  public final ImageView headerTool;

  @NonNull
  public final LinearLayout llAccount;

  /**
   * The layout element with native_ad_view must be a TGNativeView, or the assignment in bind
   * throws ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final TGNativeView nativeAdView;

  /**
   * These five arrows are required by bind, so a fill layout without any one of them cannot be
   * bound at all.
   */
  @NonNull
  public final ImageView rightArrowAbout;

  @NonNull
  public final ImageView rightArrowDeveloper;

  @NonNull
  public final ImageView rightArrowHelp;

  @NonNull
  public final ImageView rightArrowSafety;

  @NonNull
  public final ImageView rightArrowTools;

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
   * Required here but absent from NavHeaderMainCleanBinding, so code that switches between the two
   * bindings cannot rely on this field being on both.
   */
  @NonNull
  public final RelativeLayout secondArea;

  /**
   * Typed as a plain View, so whatever view class has this ID is accepted.
   */
  @NonNull
  public final View selfRenderView;

  @NonNull
  public final TextView textPhone;

  /**
   * Assigns each argument to its field without checking it; bind calls this only after every
   * lookup has returned a view.
   */
  public NavHeaderMainFillBinding(@NonNull RelativeLayout rootView, @NonNull TextView deviceCount,
      @NonNull RelativeLayout firstArea, @NonNull ImageView headerAbout,
      @NonNull ImageView headerDeveloper, @NonNull ImageView headerExitsdk,
      @NonNull ImageView headerHelp, @NonNull ImageView headerSecure,
      @NonNull ImageView headerTool, @NonNull LinearLayout llAccount,
      @NonNull TGNativeView nativeAdView, @NonNull ImageView rightArrowAbout,
      @NonNull ImageView rightArrowDeveloper, @NonNull ImageView rightArrowHelp,
      @NonNull ImageView rightArrowSafety, @NonNull ImageView rightArrowTools,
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
    this.headerSecure = headerSecure;
    this.headerTool = headerTool;
    this.llAccount = llAccount;
    this.nativeAdView = nativeAdView;
    this.rightArrowAbout = rightArrowAbout;
    this.rightArrowDeveloper = rightArrowDeveloper;
    this.rightArrowHelp = rightArrowHelp;
    this.rightArrowSafety = rightArrowSafety;
    this.rightArrowTools = rightArrowTools;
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

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params are not resolved against a container
   * and the result stays detached.
   */
  @NonNull
  public static NavHeaderMainFillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainFillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the call returns the layout root itself; attaching
    // through addView afterwards keeps bind working on that root rather than on parent.
    // attachToParent may be true only with a non-null parent.
    View root = inflater.inflate(R.layout.nav_header_main_fill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainFillBinding bind(@NonNull View rootView) {
    // Records the ID of the lookup in progress; it still holds the failing ID when control breaks
    // out of the labeled block.
    int id;
    // Any break missingId jumps over the return straight to the throw after the block, so the
    // return is reached only when all lookups succeed.
    missingId: {
      id = R.id.device_count;
      // findChildViewById searches beneath rootView. If, for example, every view up to header_tool
      // is found but ll_account is absent, id is R.id.ll_account when the break happens, and the
      // exception names ll_account; the later IDs are never checked.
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

      id = R.id.native_ad_view;
      TGNativeView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.right_arrow_about;
      ImageView rightArrowAbout = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowAbout == null) {
        break missingId;
      }

      id = R.id.right_arrow_developer;
      ImageView rightArrowDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowDeveloper == null) {
        break missingId;
      }

      id = R.id.right_arrow_help;
      ImageView rightArrowHelp = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowHelp == null) {
        break missingId;
      }

      id = R.id.right_arrow_safety;
      ImageView rightArrowSafety = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowSafety == null) {
        break missingId;
      }

      id = R.id.right_arrow_tools;
      ImageView rightArrowTools = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowTools == null) {
        break missingId;
      }

      // Taken from the root itself rather than by lookup, so it can never be the missing view. The
      // cast fails with ClassCastException if the root is not a RelativeLayout, before the lookups
      // that follow.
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

      // The root is cast once more for rootView, so rootView and rlNavHeader are the same object.
      return new NavHeaderMainFillBinding((RelativeLayout) rootView, deviceCount, firstArea,
          headerAbout, headerDeveloper, headerExitsdk, headerHelp, headerSecure, headerTool,
          llAccount, nativeAdView, rightArrowAbout, rightArrowDeveloper, rightArrowHelp,
          rightArrowSafety, rightArrowTools, rlNavHeader, rlNavHeaderAbout, rlNavHeaderAccount,
          rlNavHeaderDeveloper, rlNavHeaderExitSdk, rlNavHeaderHelp, rlNavHeaderLogout,
          rlNavHeaderPhone, rlNavHeaderTool, secondArea, selfRenderView, textPhone);
    }
    // getResourceName maps the integer ID to a name such as <package>:id/second_area, so the
    // message names the view that the layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
