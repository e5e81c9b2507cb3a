/*
 * Holds typed references to the views of the nav_header_main_standard layout so callers can reach
 * them without their own id lookups. The two inflate methods build the view tree from the layout
 * and pass its root to bind. bind resolves every child id into a local and hands them all to the
 * constructor in one call. bind can also wrap a tree inflated elsewhere, as long as its root is a
 * RelativeLayout and every listed id exists under it; otherwise it throws instead of returning a
 * half-filled binding. Once built, the object holds no other state and all its fields are final.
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
 * Instances come only from bind, directly or through inflate. The fields are fixed at
 * construction, so wrapping a new view tree means creating a new binding.
 */
public final class NavHeaderMainStandardBinding implements ViewBinding {
  /**
   * The top view of the tree and the value getRoot returns; bind stores this same object again as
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
  public final ImageView headerSecure;

  @NonNull
  public final ImageView headerTool;

  @NonNull
  public final LinearLayout llAccount;

  @NonNull
  public final TGNativeView nativeAdView;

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

  /**
   * Not looked up by id: bind fills it by casting the root itself, so it is always the same object
   * as rootView.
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
   * Typed as plain View, so bind accepts any view class under self_render_view, and callers must
   * cast it themselves to use anything beyond View methods.
   */
  @NonNull
  public final View selfRenderView;

  @NonNull
  public final TextView textPhone;

  public NavHeaderMainStandardBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView deviceCount, @NonNull RelativeLayout firstArea,
      @NonNull ImageView headerAbout, @NonNull ImageView headerDeveloper,
      @NonNull ImageView headerExitsdk, @NonNull ImageView headerHelp,
      @NonNull ImageView headerSecure, @NonNull ImageView headerTool, @NonNull LinearLayout llAccount,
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

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainStandardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach. The root then gets no layout params from a
    // parent, and the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A given parent only supplies layout params for the root,
    // and attaching is done separately below, so the binding always wraps the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.nav_header_main_standard, parent, false);
    // Passing attachToParent as true needs a non-null parent; with a null parent the addView call
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainStandardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first writes its id into id, then breaks out of this labeled block if the view
    // is absent. After the block, id therefore names the first missing view, and the return at the
    // end of the block is the only normal exit.
    missingId: {
      id = R.id.device_count;
      // The result is cast to the declared variable type, so a view of another class under this id
      // fails with ClassCastException rather than reaching the break.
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

      // The root is cast rather than searched for, so no id check guards it; a root that is not a
      // RelativeLayout fails here with ClassCastException.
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

      // Arguments must follow the constructor's parameter order exactly. The root appears twice,
      // once as rootView and again through rlNavHeader.
      return new NavHeaderMainStandardBinding((RelativeLayout) rootView, deviceCount, firstArea,
          headerAbout, headerDeveloper, headerExitsdk, headerHelp, headerSecure, headerTool,
          llAccount, nativeAdView, rightArrowAbout, rightArrowDeveloper, rightArrowHelp,
          rightArrowSafety, rightArrowTools, rlNavHeader, rlNavHeaderAbout, rlNavHeaderAccount,
          rlNavHeaderDeveloper, rlNavHeaderExitSdk, rlNavHeaderHelp, rlNavHeaderLogout,
          rlNavHeaderPhone, rlNavHeaderTool, secondArea, selfRenderView, textPhone);
    }
    // Example: if every lookup through header_exitsdk succeeds but header_help is absent, id still
    // holds R.id.header_help. getResourceName then gives its full package:id/header_help form, and
    // the message is "Missing required view with ID: " followed by that name. Lookups after the
    // first missing one never run, so only one id is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
