/*
 * Binds the views of the camera_view_activity layout to typed final fields, so callers reach each
 * child without looking it up themselves. Both inflate methods end in bind, and a caller holding
 * an already inflated root can call bind directly. bind looks up each required child by id in a
 * fixed order and calls the constructor only when every lookup succeeds. The first child it cannot
 * find stops it with a NullPointerException naming that id. The root ConstraintLayout is stored
 * twice, in root and in rootView, and getRoot returns root.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dotview.DotTextView;
import com.zaldefen.view.NoSwipeViewPager;
import com.zaldefen.view.SettingItemTextViewEx;
import com.zaldefen.view.TGTabSwitchView;
import com.tg.app.R;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACCameraShowErrorView;

/**
 * Holds references only and creates no views itself; every field is final and is set once by the
 * constructor.
 */
public final class CameraViewActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object here and to rootView.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout adviewContainer;

  @NonNull
  public final ImageButton btnCameraViewBackToolbar;

  @NonNull
  public final ImageButton btnCameraViewSettings;

  @NonNull
  public final FrameLayout cameraViewContainer;

  @NonNull
  public final ACCameraPlayerView cameraViewPlayer;

  @NonNull
  public final DotTextView dotView;

  @NonNull
  public final FrameLayout feedControlSheetContainer;

  @NonNull
  public final FrameLayout feedControlToolbarContainer;

  @NonNull
  public final ImageButton ivCustomerToolbar;

  @NonNull
  public final LinearLayout llCameraPermission;

  @NonNull
  public final LinearLayout llCameraTab;

  @NonNull
  public final ACCameraShowErrorView llPlaybackViewCloudServiceNone;

  @NonNull
  public final Button rbVideoMini;

  @NonNull
  public final RelativeLayout relCameraViewLayout;

  @NonNull
  public final RelativeLayout rlAdviewContainer;

  @NonNull
  public final RelativeLayout rlCameraViewToolbar;

  /**
   * Same object as root, filled from the rootLayout cast in bind, so either field reaches the top
   * of the layout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SettingItemTextViewEx settingsItem;

  @NonNull
  public final TGTabSwitchView switchTab;

  @NonNull
  public final TextView tvCameraViewDeviceName;

  @NonNull
  public final NoSwipeViewPager viewPager;

  public CameraViewActivityBinding(@NonNull ConstraintLayout root,
      @NonNull FrameLayout adviewContainer, @NonNull ImageButton btnCameraViewBackToolbar,
      @NonNull ImageButton btnCameraViewSettings, @NonNull FrameLayout cameraViewContainer,
      @NonNull ACCameraPlayerView cameraViewPlayer, @NonNull DotTextView dotView,
      @NonNull FrameLayout feedControlSheetContainer,
      @NonNull FrameLayout feedControlToolbarContainer, @NonNull ImageButton ivCustomerToolbar,
      @NonNull LinearLayout llCameraPermission, @NonNull LinearLayout llCameraTab,
      @NonNull ACCameraShowErrorView llPlaybackViewCloudServiceNone, @NonNull Button rbVideoMini,
      @NonNull RelativeLayout relCameraViewLayout, @NonNull RelativeLayout rlAdviewContainer,
      @NonNull RelativeLayout rlCameraViewToolbar, @NonNull ConstraintLayout rootView,
      @NonNull SettingItemTextViewEx settingsItem, @NonNull TGTabSwitchView switchTab,
      @NonNull TextView tvCameraViewDeviceName, @NonNull NoSwipeViewPager viewPager) {
    this.root = root;
    this.adviewContainer = adviewContainer;
    this.btnCameraViewBackToolbar = btnCameraViewBackToolbar;
    this.btnCameraViewSettings = btnCameraViewSettings;
    this.cameraViewContainer = cameraViewContainer;
    this.cameraViewPlayer = cameraViewPlayer;
    this.dotView = dotView;
    this.feedControlSheetContainer = feedControlSheetContainer;
    this.feedControlToolbarContainer = feedControlToolbarContainer;
    this.ivCustomerToolbar = ivCustomerToolbar;
    this.llCameraPermission = llCameraPermission;
    this.llCameraTab = llCameraTab;
    this.llPlaybackViewCloudServiceNone = llPlaybackViewCloudServiceNone;
    this.rbVideoMini = rbVideoMini;
    this.relCameraViewLayout = relCameraViewLayout;
    this.rlAdviewContainer = rlAdviewContainer;
    this.rlCameraViewToolbar = rlCameraViewToolbar;
    this.rootView = rootView;
    this.settingsItem = settingsItem;
    this.switchTab = switchTab;
    this.tvCameraViewDeviceName = tvCameraViewDeviceName;
    this.viewPager = viewPager;
  }

  /**
   * Satisfies ViewBinding by returning root, the view a caller passes on, for example to
   * setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CameraViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout attributes on the root element get no LayoutParams from a parent,
    // and the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, even when attachToParent is true, because attaching here
    // would return the parent instead of the layout root that bind needs; a non-null parent still
    // supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.camera_view_activity, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView. The view is
    // added before bind runs, so if bind then throws, the root stays inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraViewActivityBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still in "id".
    int id;
    // Each failed lookup leaves this labeled block with break and skips the return; a full pass
    // returns from inside the block and never reaches the code after it.
    missingId: {
      id = R.id.adview_container;
      // findChildViewById searches only below rootView and yields null when no child has the id,
      // so a root that is not a ViewGroup fails right here and is reported as adview_container. A
      // child that has the id but another class fails the typed assignment with ClassCastException
      // and never reaches the null check.
      FrameLayout adviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adviewContainer == null) {
        break missingId;
      }

      id = R.id.btn_camera_view_back_toolbar;
      ImageButton btnCameraViewBackToolbar = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraViewBackToolbar == null) {
        break missingId;
      }

      id = R.id.btn_camera_view_settings;
      ImageButton btnCameraViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraViewSettings == null) {
        break missingId;
      }

      id = R.id.camera_view_container;
      FrameLayout cameraViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewContainer == null) {
        break missingId;
      }

      id = R.id.camera_view_player;
      ACCameraPlayerView cameraViewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewPlayer == null) {
        break missingId;
      }

      id = R.id.dot_view;
      DotTextView dotView = ViewBindings.findChildViewById(rootView, id);
      if (dotView == null) {
        break missingId;
      }

      id = R.id.feed_control_sheet_container;
      FrameLayout feedControlSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedControlSheetContainer == null) {
        break missingId;
      }

      id = R.id.feed_control_toolbar_container;
      FrameLayout feedControlToolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedControlToolbarContainer == null) {
        break missingId;
      }

      id = R.id.iv_customer_toolbar;
      ImageButton ivCustomerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomerToolbar == null) {
        break missingId;
      }

      id = R.id.ll_camera_permission;
      LinearLayout llCameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPermission == null) {
        break missingId;
      }

      id = R.id.ll_camera_tab;
      LinearLayout llCameraTab = ViewBindings.findChildViewById(rootView, id);
      if (llCameraTab == null) {
        break missingId;
      }

      id = R.id.ll_playback_view_cloud_service_none;
      ACCameraShowErrorView llPlaybackViewCloudServiceNone = ViewBindings.findChildViewById(rootView, id);
      if (llPlaybackViewCloudServiceNone == null) {
        break missingId;
      }

      id = R.id.rb_video_mini;
      Button rbVideoMini = ViewBindings.findChildViewById(rootView, id);
      if (rbVideoMini == null) {
        break missingId;
      }

      id = R.id.rel_camera_view_layout;
      RelativeLayout relCameraViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (relCameraViewLayout == null) {
        break missingId;
      }

      id = R.id.rl_adview_container;
      RelativeLayout rlAdviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlAdviewContainer == null) {
        break missingId;
      }

      id = R.id.rl_camera_view_toolbar;
      RelativeLayout rlCameraViewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlCameraViewToolbar == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only after the first sixteen children are found, before settings_item
      // is checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.settings_item;
      SettingItemTextViewEx settingsItem = ViewBindings.findChildViewById(rootView, id);
      if (settingsItem == null) {
        break missingId;
      }

      id = R.id.switchTab;
      TGTabSwitchView switchTab = ViewBindings.findChildViewById(rootView, id);
      if (switchTab == null) {
        break missingId;
      }

      id = R.id.tv_camera_view_device_name;
      TextView tvCameraViewDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraViewDeviceName == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NoSwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed; the first argument and rootLayout are the
      // same object, filling root and rootView.
      return new CameraViewActivityBinding((ConstraintLayout) rootView, adviewContainer,
          btnCameraViewBackToolbar, btnCameraViewSettings, cameraViewContainer, cameraViewPlayer,
          dotView, feedControlSheetContainer, feedControlToolbarContainer, ivCustomerToolbar,
          llCameraPermission, llCameraTab, llPlaybackViewCloudServiceNone, rbVideoMini,
          relCameraViewLayout, rlAdviewContainer, rlCameraViewToolbar, rootLayout, settingsItem,
          switchTab, tvCameraViewDeviceName, viewPager);
    }
    // Runs only after a break, when id holds the first absent view in lookup order. For example,
    // if dot_view and viewPager were both absent, the message names dot_view because it is looked
    // up first. The String shares its name with the block label, which is allowed because labels
    // and variables are separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to handle a missing view must catch NullPointerException, since that is
    // the type thrown here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
