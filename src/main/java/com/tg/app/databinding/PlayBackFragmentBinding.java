/*
 * Gives typed, direct access to the views of the play_back_fragment layout, whose root is a
 * LinearLayout. inflate builds the view hierarchy, can add it to a parent, and always passes the
 * result to bind. bind looks up each required child by its ID, wraps the two included layouts in
 * their own binding classes, and passes everything to the constructor. Fields are final and set
 * once, so a binding stays tied to the one hierarchy it was built from. If any child is absent,
 * bind throws instead of returning a partly filled binding.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.RoundWebview;
import com.tg.app.R;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CloudAdView;
import com.tg.message.databinding.LayoutCalendarControlBinding;
import com.tg.message.msg.TGServiceErrorView;

public final class PlayBackFragmentBinding implements ViewBinding {
  /**
   * Outermost view of the layout: the same object that was given to bind, cast to LinearLayout,
   * and the value getRoot returns.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * This field is a nested binding rather than a bare view; its own fields reach the children of
   * the included layout, and bind builds it from the view found under bottom_control_view.
   */
  @NonNull
  public final CameraViewBottomControlViewBinding bottomControlView;

  @NonNull
  public final TextView btnPlaybackSdcardLearnCloud;

  @NonNull
  public final TextView btnPlaybackSdcardSolution;

  /**
   * Also a nested binding, built in bind from the view found under the calendarControl ID, so the
   * calendar's children are reached through this object.
   */
  @NonNull
  public final LayoutCalendarControlBinding calendarControl;

  /**
   * bind looks up each of the four speed TextViews by its own ID, so all four must exist for
   * binding to succeed, even though they sit alongside a shared container field.
   */
  @NonNull
  public final TextView cameraLivePlayerSpeed;

  @NonNull
  public final TextView cameraLivePlayerSpeed2;

  @NonNull
  public final TextView cameraLivePlayerSpeed4;

  @NonNull
  public final TextView cameraLivePlayerSpeed8;

  @NonNull
  public final LinearLayout cameraLivePlayerSpeedLayout;

  @NonNull
  public final RoundWebview cloudServiceWebview;

  @NonNull
  public final ConstraintLayout dateContainer;

  @NonNull
  public final TGServiceErrorView errorLockService;

  @NonNull
  public final NestedScrollView llPlaybackViewSdcardNoCardUpgrade;

  @NonNull
  public final LinearLayout llSdcardCloudUpgradeBanner;

  @NonNull
  public final CloudAdView playBackSdcardAd;

  @NonNull
  public final View playbackCenterLine;

  /**
   * Distinct from playbackview below: the two names differ only in letter case and come from
   * different IDs, playback_view (an ACPlayBackView) and playbackview (a RelativeLayout).
   */
  @NonNull
  public final ACPlayBackView playbackView;

  @NonNull
  public final RelativeLayout playbackview;

  @NonNull
  public final RelativeLayout rlStatus;

  @NonNull
  public final RelativeLayout rlWebview;

  @NonNull
  public final RecyclerView rvPlaybackDate;

  @NonNull
  public final LinearLayout sdcardNoCardCloudEntry;

  @NonNull
  public final LinearLayout sdcardNoCardContent;

  @NonNull
  public final ProgressBar statusLoading;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final LinearLayout topView;

  @NonNull
  public final TextView tvSdcardCloudUpgradeAction;

  @NonNull
  public final TextView tvSdcardCloudUpgradeRemain;

  public PlayBackFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull CameraViewBottomControlViewBinding bottomControlView,
      @NonNull TextView btnPlaybackSdcardLearnCloud, @NonNull TextView btnPlaybackSdcardSolution,
      @NonNull LayoutCalendarControlBinding calendarControl, @NonNull TextView cameraLivePlayerSpeed,
      @NonNull TextView cameraLivePlayerSpeed2, @NonNull TextView cameraLivePlayerSpeed4,
      @NonNull TextView cameraLivePlayerSpeed8,
      @NonNull LinearLayout cameraLivePlayerSpeedLayout, @NonNull RoundWebview cloudServiceWebview,
      @NonNull ConstraintLayout dateContainer, @NonNull TGServiceErrorView errorLockService,
      @NonNull NestedScrollView llPlaybackViewSdcardNoCardUpgrade,
      @NonNull LinearLayout llSdcardCloudUpgradeBanner, @NonNull CloudAdView playBackSdcardAd,
      @NonNull View playbackCenterLine, @NonNull ACPlayBackView playbackView,
      @NonNull RelativeLayout playbackview, @NonNull RelativeLayout rlStatus,
      @NonNull RelativeLayout rlWebview, @NonNull RecyclerView rvPlaybackDate,
      @NonNull LinearLayout sdcardNoCardCloudEntry, @NonNull LinearLayout sdcardNoCardContent,
      @NonNull ProgressBar statusLoading, @NonNull TextView statusView,
      @NonNull LinearLayout topView, @NonNull TextView tvSdcardCloudUpgradeAction,
      @NonNull TextView tvSdcardCloudUpgradeRemain) {
    this.rootView = rootView;
    this.bottomControlView = bottomControlView;
    this.btnPlaybackSdcardLearnCloud = btnPlaybackSdcardLearnCloud;
    this.btnPlaybackSdcardSolution = btnPlaybackSdcardSolution;
    this.calendarControl = calendarControl;
    this.cameraLivePlayerSpeed = cameraLivePlayerSpeed;
    this.cameraLivePlayerSpeed2 = cameraLivePlayerSpeed2;
    this.cameraLivePlayerSpeed4 = cameraLivePlayerSpeed4;
    this.cameraLivePlayerSpeed8 = cameraLivePlayerSpeed8;
    this.cameraLivePlayerSpeedLayout = cameraLivePlayerSpeedLayout;
    this.cloudServiceWebview = cloudServiceWebview;
    this.dateContainer = dateContainer;
    this.errorLockService = errorLockService;
    this.llPlaybackViewSdcardNoCardUpgrade = llPlaybackViewSdcardNoCardUpgrade;
    this.llSdcardCloudUpgradeBanner = llSdcardCloudUpgradeBanner;
    this.playBackSdcardAd = playBackSdcardAd;
    this.playbackCenterLine = playbackCenterLine;
    this.playbackView = playbackView;
    this.playbackview = playbackview;
    this.rlStatus = rlStatus;
    this.rlWebview = rlWebview;
    this.rvPlaybackDate = rvPlaybackDate;
    this.sdcardNoCardCloudEntry = sdcardNoCardCloudEntry;
    this.sdcardNoCardContent = sdcardNoCardContent;
    this.statusLoading = statusLoading;
    this.statusView = statusView;
    this.topView = topView;
    this.tvSdcardCloudUpgradeAction = tvSdcardCloudUpgradeAction;
    this.tvSdcardCloudUpgradeRemain = tvSdcardCloudUpgradeRemain;
  }

  /**
   * Returns the root as LinearLayout rather than plain View, so callers get the concrete type
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means that layout_ attributes set on the root in XML have no parent to
   * resolve against when the view is inflated.
   */
  @NonNull
  public static PlayBackFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and then adds the root by hand, so the method returns the
   * inflated root rather than parent, while parent still supplies layout params. When
   * attachToParent is true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static PlayBackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.play_back_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Wraps an existing hierarchy and inflates nothing, so it also works on a view that was inflated
   * elsewhere, as long as its root is a LinearLayout. Children are checked in a fixed order, and
   * the first missing one ends the search, so any later missing IDs go unreported.
   */
  @NonNull
  public static PlayBackFragmentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its ID can be reported.
    int id;
    // id is reassigned before every lookup, so after a break it still holds the ID that failed;
    // for example, if error_lock_service is absent, id equals R.id.error_lock_service when control
    // reaches the throw.
    missingId: {
      id = R.id.bottom_control_view;
      View bottomControlView = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlView == null) {
        break missingId;
      }
      // The included layout is bound as soon as it is found, so its own binding runs before any of
      // the later IDs are looked up.
      CameraViewBottomControlViewBinding bindingBottomControlView = CameraViewBottomControlViewBinding.bind(bottomControlView);

      id = R.id.btn_playback_sdcard_learn_cloud;
      TextView btnPlaybackSdcardLearnCloud = ViewBindings.findChildViewById(rootView, id);
      if (btnPlaybackSdcardLearnCloud == null) {
        break missingId;
      }

      id = R.id.btn_playback_sdcard_solution;
      TextView btnPlaybackSdcardSolution = ViewBindings.findChildViewById(rootView, id);
      if (btnPlaybackSdcardSolution == null) {
        break missingId;
      }

      id = R.id.calendarControl;
      View calendarControl = ViewBindings.findChildViewById(rootView, id);
      if (calendarControl == null) {
        break missingId;
      }
      LayoutCalendarControlBinding bindingCalendarControl = LayoutCalendarControlBinding.bind(calendarControl);

      id = R.id.camera_live_player_speed;
      TextView cameraLivePlayerSpeed = ViewBindings.findChildViewById(rootView, id);
      if (cameraLivePlayerSpeed == null) {
        break missingId;
      }

      id = R.id.camera_live_player_speed2;
      TextView cameraLivePlayerSpeed2 = ViewBindings.findChildViewById(rootView, id);
      if (cameraLivePlayerSpeed2 == null) {
        break missingId;
      }

      id = R.id.camera_live_player_speed4;
      TextView cameraLivePlayerSpeed4 = ViewBindings.findChildViewById(rootView, id);
      if (cameraLivePlayerSpeed4 == null) {
        break missingId;
      }

      id = R.id.camera_live_player_speed8;
      TextView cameraLivePlayerSpeed8 = ViewBindings.findChildViewById(rootView, id);
      if (cameraLivePlayerSpeed8 == null) {
        break missingId;
      }

      id = R.id.camera_live_player_speed_layout;
      LinearLayout cameraLivePlayerSpeedLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLivePlayerSpeedLayout == null) {
        break missingId;
      }

      id = R.id.cloud_service_webview;
      RoundWebview cloudServiceWebview = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceWebview == null) {
        break missingId;
      }

      id = R.id.dateContainer;
      ConstraintLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
      if (dateContainer == null) {
        break missingId;
      }

      id = R.id.error_lock_service;
      TGServiceErrorView errorLockService = ViewBindings.findChildViewById(rootView, id);
      if (errorLockService == null) {
        break missingId;
      }

      id = R.id.ll_playback_view_sdcard_no_card_upgrade;
      NestedScrollView llPlaybackViewSdcardNoCardUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (llPlaybackViewSdcardNoCardUpgrade == null) {
        break missingId;
      }

      id = R.id.ll_sdcard_cloud_upgrade_banner;
      LinearLayout llSdcardCloudUpgradeBanner = ViewBindings.findChildViewById(rootView, id);
      if (llSdcardCloudUpgradeBanner == null) {
        break missingId;
      }

      id = R.id.play_back_sdcard_ad;
      CloudAdView playBackSdcardAd = ViewBindings.findChildViewById(rootView, id);
      if (playBackSdcardAd == null) {
        break missingId;
      }

      id = R.id.playback_center_line;
      View playbackCenterLine = ViewBindings.findChildViewById(rootView, id);
      if (playbackCenterLine == null) {
        break missingId;
      }

      id = R.id.playback_view;
      ACPlayBackView playbackView = ViewBindings.findChildViewById(rootView, id);
      if (playbackView == null) {
        break missingId;
      }

      id = R.id.playbackview;
      RelativeLayout playbackview = ViewBindings.findChildViewById(rootView, id);
      if (playbackview == null) {
        break missingId;
      }

      id = R.id.rl_status;
      RelativeLayout rlStatus = ViewBindings.findChildViewById(rootView, id);
      if (rlStatus == null) {
        break missingId;
      }

      id = R.id.rl_webview;
      RelativeLayout rlWebview = ViewBindings.findChildViewById(rootView, id);
      if (rlWebview == null) {
        break missingId;
      }

      id = R.id.rv_playback_date;
      RecyclerView rvPlaybackDate = ViewBindings.findChildViewById(rootView, id);
      if (rvPlaybackDate == null) {
        break missingId;
      }

      id = R.id.sdcard_no_card_cloud_entry;
      LinearLayout sdcardNoCardCloudEntry = ViewBindings.findChildViewById(rootView, id);
      if (sdcardNoCardCloudEntry == null) {
        break missingId;
      }

      id = R.id.sdcard_no_card_content;
      LinearLayout sdcardNoCardContent = ViewBindings.findChildViewById(rootView, id);
      if (sdcardNoCardContent == null) {
        break missingId;
      }

      id = R.id.status_loading;
      ProgressBar statusLoading = ViewBindings.findChildViewById(rootView, id);
      if (statusLoading == null) {
        break missingId;
      }

      id = R.id.status_view;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.topView;
      LinearLayout topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.tv_sdcard_cloud_upgrade_action;
      TextView tvSdcardCloudUpgradeAction = ViewBindings.findChildViewById(rootView, id);
      if (tvSdcardCloudUpgradeAction == null) {
        break missingId;
      }

      id = R.id.tv_sdcard_cloud_upgrade_remain;
      TextView tvSdcardCloudUpgradeRemain = ViewBindings.findChildViewById(rootView, id);
      if (tvSdcardCloudUpgradeRemain == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup has succeeded; a root of another
      // type raises ClassCastException here instead of the missing-view error.
      return new PlayBackFragmentBinding((LinearLayout) rootView, bindingBottomControlView,
          btnPlaybackSdcardLearnCloud, btnPlaybackSdcardSolution, bindingCalendarControl,
          cameraLivePlayerSpeed, cameraLivePlayerSpeed2, cameraLivePlayerSpeed4,
          cameraLivePlayerSpeed8, cameraLivePlayerSpeedLayout, cloudServiceWebview, dateContainer,
          errorLockService, llPlaybackViewSdcardNoCardUpgrade, llSdcardCloudUpgradeBanner,
          playBackSdcardAd, playbackCenterLine, playbackView, playbackview, rlStatus, rlWebview,
          rvPlaybackDate, sdcardNoCardCloudEntry, sdcardNoCardContent, statusLoading, statusView,
          topView, tvSdcardCloudUpgradeAction, tvSdcardCloudUpgradeRemain);
    }
    // getResourceName turns the integer ID into its package:type/name form for the message, and
    // this runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the @NonNull promise on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
