/*
 * Binds the views of the layout_camera_player_view layout resource to typed final fields, so
 * callers reach each child without their own findViewById calls. Either inflate overload builds
 * the view tree from that resource and hands the root to bind. bind looks up every required child
 * by resource id in a fixed order and passes them all to the constructor. It stops at the first
 * child it cannot find and throws a NullPointerException naming that id, so a returned binding
 * never holds a null field. The sim_activation_notice child is wrapped in its own
 * LayoutSimActivationNoticeBinding, and the root must be a ConstraintLayout because it is cast to
 * one.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.SolarBatteryView;
import com.zaldefen.view.TGFocusingView;
import com.tg.app.R;
import com.tg.app.view.CameraBatteryStatusView;
import com.tg.app.view.CameraPlayerPlayBackControlView;
import com.tg.app.view.CameraPlayerPtzView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.app.view.CameraPlayerToolbarView;
import com.tg.app.view.SimServicePayBanner;
import com.tg.app.widget.ZoomView;

/**
 * Holds one reference per required child plus the root. Every field is final and set only by the
 * constructor, so a binding keeps pointing at the views of the tree it was bound to, and a fresh
 * tree needs a fresh binding from bind or inflate.
 */
public final class LayoutCameraPlayerViewBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot; bind casts the view it is given to
   * ConstraintLayout for this field.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CameraBatteryStatusView cameraPlayerBatteryStatusLayout;

  @NonNull
  public final FrameLayout cameraPlayerControlLayout;

  @NonNull
  public final TGFocusingView cameraPlayerFocus;

  @NonNull
  public final CameraPlayerPlayBackControlView cameraPlayerPlaybackControl;

  @NonNull
  public final CameraPlayerPtzView cameraPlayerPtz;

  @NonNull
  public final SolarBatteryView cameraPlayerSolarBattery;

  @NonNull
  public final CameraPlayerStatusView cameraPlayerStatus;

  @NonNull
  public final PlayerTopInfoView cameraPlayerTopInfo;

  @NonNull
  public final ZoomView cameraPlayerZoomview;

  @NonNull
  public final ImageView ivCameraPlayerThumbnail;

  @NonNull
  public final TextView livePlayerStatus;

  @NonNull
  public final LinearLayout llCameraPermission;

  @NonNull
  public final LinearLayout llCameraPlayerPlaybackTimeline;

  @NonNull
  public final LinearLayout llCameraPlayerRecordTime;

  @NonNull
  public final LinearLayout llCameraPlayerThumbnail;

  @NonNull
  public final ConstraintLayout petVoiceLayout;

  /**
   * Not looked up by id: bind stores the same root object here as in rootView, so both fields name
   * one view.
   */
  @NonNull
  public final ConstraintLayout playerView;

  @NonNull
  public final ConstraintLayout ptzControlLayout;

  @NonNull
  public final ImageView ptzControlLayoutClose;

  @NonNull
  public final PtzControlView ptzVerticalDevice;

  @NonNull
  public final RadioButton rbLensesFar;

  @NonNull
  public final RadioButton rbLensesNear;

  @NonNull
  public final CameraPlayerToolbarView relCameraPlayerToolbar;

  @NonNull
  public final RadioGroup rgCameraLenses;

  /**
   * A nested binding rather than a view. bind finds the sim_activation_notice view and wraps it
   * with LayoutSimActivationNoticeBinding.bind, so that view's own children are reached through
   * this object.
   */
  @NonNull
  public final LayoutSimActivationNoticeBinding simActivationNotice;

  @NonNull
  public final SimServicePayBanner simBanner;

  @NonNull
  public final TextView tvCameraPlayerPlaybackTime;

  @NonNull
  public final TextView tvCameraPlayerRecordTime;

  @NonNull
  public final TextView tvCameraPlayerTimeline;

  @NonNull
  public final TextView tvCameraPlayerViewZoom;

  @NonNull
  public final TextView tvCameraPlayerWatchTime;

  @NonNull
  public final TextView tvZoom;

  /**
   * Typed as plain View, so only base View methods are available on it without a cast.
   */
  @NonNull
  public final View viewCameraPlayerRecordStop;

  @NonNull
  public final ImageView voicePetIcon;

  /**
   * This class sets no adapter on it; that is left to whoever uses the binding.
   */
  @NonNull
  public final RecyclerView voicePetRecyclerView;

  @NonNull
  public final TextView voicePetText;

  /**
   * Stores each argument in the field of the same name without checking it, because the NonNull
   * annotations are only hints. Callers other than bind must pass non-null views themselves; bind
   * passes the root as both rootView and playerView.
   */
  public LayoutCameraPlayerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraBatteryStatusView cameraPlayerBatteryStatusLayout,
      @NonNull FrameLayout cameraPlayerControlLayout, @NonNull TGFocusingView cameraPlayerFocus,
      @NonNull CameraPlayerPlayBackControlView cameraPlayerPlaybackControl,
      @NonNull CameraPlayerPtzView cameraPlayerPtz,
      @NonNull SolarBatteryView cameraPlayerSolarBattery,
      @NonNull CameraPlayerStatusView cameraPlayerStatus,
      @NonNull PlayerTopInfoView cameraPlayerTopInfo, @NonNull ZoomView cameraPlayerZoomview,
      @NonNull ImageView ivCameraPlayerThumbnail, @NonNull TextView livePlayerStatus,
      @NonNull LinearLayout llCameraPermission,
      @NonNull LinearLayout llCameraPlayerPlaybackTimeline,
      @NonNull LinearLayout llCameraPlayerRecordTime, @NonNull LinearLayout llCameraPlayerThumbnail,
      @NonNull ConstraintLayout petVoiceLayout, @NonNull ConstraintLayout playerView,
      @NonNull ConstraintLayout ptzControlLayout, @NonNull ImageView ptzControlLayoutClose,
      @NonNull PtzControlView ptzVerticalDevice, @NonNull RadioButton rbLensesFar,
      @NonNull RadioButton rbLensesNear, @NonNull CameraPlayerToolbarView relCameraPlayerToolbar,
      @NonNull RadioGroup rgCameraLenses, @NonNull LayoutSimActivationNoticeBinding simActivationNotice,
      @NonNull SimServicePayBanner simBanner, @NonNull TextView tvCameraPlayerPlaybackTime,
      @NonNull TextView tvCameraPlayerRecordTime, @NonNull TextView tvCameraPlayerTimeline,
      @NonNull TextView tvCameraPlayerViewZoom, @NonNull TextView tvCameraPlayerWatchTime,
      @NonNull TextView tvZoom, @NonNull View viewCameraPlayerRecordStop,
      @NonNull ImageView voicePetIcon, @NonNull RecyclerView voicePetRecyclerView,
      @NonNull TextView voicePetText) {
    this.rootView = rootView;
    this.cameraPlayerBatteryStatusLayout = cameraPlayerBatteryStatusLayout;
    this.cameraPlayerControlLayout = cameraPlayerControlLayout;
    this.cameraPlayerFocus = cameraPlayerFocus;
    this.cameraPlayerPlaybackControl = cameraPlayerPlaybackControl;
    this.cameraPlayerPtz = cameraPlayerPtz;
    this.cameraPlayerSolarBattery = cameraPlayerSolarBattery;
    this.cameraPlayerStatus = cameraPlayerStatus;
    this.cameraPlayerTopInfo = cameraPlayerTopInfo;
    this.cameraPlayerZoomview = cameraPlayerZoomview;
    this.ivCameraPlayerThumbnail = ivCameraPlayerThumbnail;
    this.livePlayerStatus = livePlayerStatus;
    this.llCameraPermission = llCameraPermission;
    this.llCameraPlayerPlaybackTimeline = llCameraPlayerPlaybackTimeline;
    this.llCameraPlayerRecordTime = llCameraPlayerRecordTime;
    this.llCameraPlayerThumbnail = llCameraPlayerThumbnail;
    this.petVoiceLayout = petVoiceLayout;
    this.playerView = playerView;
    this.ptzControlLayout = ptzControlLayout;
    this.ptzControlLayoutClose = ptzControlLayoutClose;
    this.ptzVerticalDevice = ptzVerticalDevice;
    this.rbLensesFar = rbLensesFar;
    this.rbLensesNear = rbLensesNear;
    this.relCameraPlayerToolbar = relCameraPlayerToolbar;
    this.rgCameraLenses = rgCameraLenses;
    this.simActivationNotice = simActivationNotice;
    this.simBanner = simBanner;
    this.tvCameraPlayerPlaybackTime = tvCameraPlayerPlaybackTime;
    this.tvCameraPlayerRecordTime = tvCameraPlayerRecordTime;
    this.tvCameraPlayerTimeline = tvCameraPlayerTimeline;
    this.tvCameraPlayerViewZoom = tvCameraPlayerViewZoom;
    this.tvCameraPlayerWatchTime = tvCameraPlayerWatchTime;
    this.tvZoom = tvZoom;
    this.viewCameraPlayerRecordStop = viewCameraPlayerRecordStop;
    this.voicePetIcon = voicePetIcon;
    this.voicePetRecyclerView = voicePetRecyclerView;
    this.voicePetText = voicePetText;
  }

  /**
   * Satisfies ViewBinding by returning the ConstraintLayout the binding was built on, so the
   * caller can place that tree on screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static LayoutCameraPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true, so the parent only supplies
   * layout params during inflation and attaching is done by an explicit addView. When
   * attachToParent is true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static LayoutCameraPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here lets the inflater build layout params for the root that match the
    // parent's type.
    View root = inflater.inflate(R.layout.layout_camera_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a child is missing, bind throws after the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose root is a ConstraintLayout. Each child is located
   * beneath rootView with ViewBindings.findChildViewById, and if any id is absent the method
   * throws a NullPointerException instead of returning a partial binding.
   */
  @NonNull
  public static LayoutCameraPlayerViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    // On success the new binding is returned from inside this block, so control reaches the code
    // after it only through a break.
    missingId: {
      // Each step assigns id before its lookup, so on a break id names the view that was not
      // found. For example, if camera_player_focus is absent, the two earlier lookups succeed, id
      // equals R.id.camera_player_focus at the break, and the thrown message carries that
      // resource's name.
      id = R.id.camera_player_battery_status_layout;
      // The result type is inferred from the variable, so a view of some other class under this id
      // fails here with ClassCastException, not with the missing-view exception.
      CameraBatteryStatusView cameraPlayerBatteryStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerBatteryStatusLayout == null) {
        break missingId;
      }

      id = R.id.camera_player_control_layout;
      FrameLayout cameraPlayerControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerControlLayout == null) {
        break missingId;
      }

      id = R.id.camera_player_focus;
      TGFocusingView cameraPlayerFocus = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerFocus == null) {
        break missingId;
      }

      id = R.id.camera_player_playback_control;
      CameraPlayerPlayBackControlView cameraPlayerPlaybackControl = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerPlaybackControl == null) {
        break missingId;
      }

      id = R.id.camera_player_ptz;
      CameraPlayerPtzView cameraPlayerPtz = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerPtz == null) {
        break missingId;
      }

      id = R.id.camera_player_solar_battery;
      SolarBatteryView cameraPlayerSolarBattery = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerSolarBattery == null) {
        break missingId;
      }

      id = R.id.camera_player_status;
      CameraPlayerStatusView cameraPlayerStatus = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerStatus == null) {
        break missingId;
      }

      id = R.id.camera_player_top_info;
      PlayerTopInfoView cameraPlayerTopInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerTopInfo == null) {
        break missingId;
      }

      id = R.id.camera_player_zoomview;
      ZoomView cameraPlayerZoomview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerZoomview == null) {
        break missingId;
      }

      id = R.id.iv_camera_player_thumbnail;
      ImageView ivCameraPlayerThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraPlayerThumbnail == null) {
        break missingId;
      }

      id = R.id.livePlayerStatus;
      TextView livePlayerStatus = ViewBindings.findChildViewById(rootView, id);
      if (livePlayerStatus == null) {
        break missingId;
      }

      id = R.id.ll_camera_permission;
      LinearLayout llCameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPermission == null) {
        break missingId;
      }

      id = R.id.ll_camera_player_playback_timeline;
      LinearLayout llCameraPlayerPlaybackTimeline = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPlayerPlaybackTimeline == null) {
        break missingId;
      }

      id = R.id.ll_camera_player_record_time;
      LinearLayout llCameraPlayerRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPlayerRecordTime == null) {
        break missingId;
      }

      id = R.id.ll_camera_player_thumbnail;
      LinearLayout llCameraPlayerThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPlayerThumbnail == null) {
        break missingId;
      }

      id = R.id.petVoiceLayout;
      ConstraintLayout petVoiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (petVoiceLayout == null) {
        break missingId;
      }

      // The root itself serves as playerView, so there is no lookup or null check. The cast throws
      // ClassCastException if the root is not a ConstraintLayout, and that happens only after the
      // sixteen lookups above have succeeded.
      ConstraintLayout playerView = (ConstraintLayout) rootView;

      id = R.id.ptzControlLayout;
      ConstraintLayout ptzControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptzControlLayout == null) {
        break missingId;
      }

      id = R.id.ptzControlLayoutClose;
      ImageView ptzControlLayoutClose = ViewBindings.findChildViewById(rootView, id);
      if (ptzControlLayoutClose == null) {
        break missingId;
      }

      id = R.id.ptzVerticalDevice;
      PtzControlView ptzVerticalDevice = ViewBindings.findChildViewById(rootView, id);
      if (ptzVerticalDevice == null) {
        break missingId;
      }

      id = R.id.rb_lenses_far;
      RadioButton rbLensesFar = ViewBindings.findChildViewById(rootView, id);
      if (rbLensesFar == null) {
        break missingId;
      }

      id = R.id.rb_lenses_near;
      RadioButton rbLensesNear = ViewBindings.findChildViewById(rootView, id);
      if (rbLensesNear == null) {
        break missingId;
      }

      id = R.id.rel_camera_player_toolbar;
      CameraPlayerToolbarView relCameraPlayerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (relCameraPlayerToolbar == null) {
        break missingId;
      }

      id = R.id.rg_camera_lenses;
      RadioGroup rgCameraLenses = ViewBindings.findChildViewById(rootView, id);
      if (rgCameraLenses == null) {
        break missingId;
      }

      id = R.id.sim_activation_notice;
      // Fetched as a plain View because the field keeps a nested binding rather than the view
      // itself.
      View simActivationNotice = ViewBindings.findChildViewById(rootView, id);
      if (simActivationNotice == null) {
        break missingId;
      }
      // Reached only once the view is known to be non-null; the nested bind call then resolves the
      // children inside sim_activation_notice.
      LayoutSimActivationNoticeBinding binding_simActivationNotice = LayoutSimActivationNoticeBinding.bind(simActivationNotice);

      id = R.id.sim_banner;
      SimServicePayBanner simBanner = ViewBindings.findChildViewById(rootView, id);
      if (simBanner == null) {
        break missingId;
      }

      id = R.id.tv_camera_player_playback_time;
      TextView tvCameraPlayerPlaybackTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraPlayerPlaybackTime == null) {
        break missingId;
      }

      id = R.id.tv_camera_player_record_time;
      TextView tvCameraPlayerRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraPlayerRecordTime == null) {
        break missingId;
      }

      id = R.id.tv_camera_player_timeline;
      TextView tvCameraPlayerTimeline = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraPlayerTimeline == null) {
        break missingId;
      }

      id = R.id.tv_camera_player_view_zoom;
      TextView tvCameraPlayerViewZoom = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraPlayerViewZoom == null) {
        break missingId;
      }

      id = R.id.tv_camera_player_watch_time;
      TextView tvCameraPlayerWatchTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraPlayerWatchTime == null) {
        break missingId;
      }

      id = R.id.tv_zoom;
      TextView tvZoom = ViewBindings.findChildViewById(rootView, id);
      if (tvZoom == null) {
        break missingId;
      }

      id = R.id.view_camera_player_record_stop;
      View viewCameraPlayerRecordStop = ViewBindings.findChildViewById(rootView, id);
      if (viewCameraPlayerRecordStop == null) {
        break missingId;
      }

      id = R.id.voicePetIcon;
      ImageView voicePetIcon = ViewBindings.findChildViewById(rootView, id);
      if (voicePetIcon == null) {
        break missingId;
      }

      id = R.id.voicePetRecyclerView;
      RecyclerView voicePetRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (voicePetRecyclerView == null) {
        break missingId;
      }

      id = R.id.voicePetText;
      TextView voicePetText = ViewBindings.findChildViewById(rootView, id);
      if (voicePetText == null) {
        break missingId;
      }

      // Every lookup succeeded, so each argument is non-null. rootView is cast again here, and
      // binding_simActivationNotice is passed in place of the raw view.
      return new LayoutCameraPlayerViewBinding((ConstraintLayout) rootView,
          cameraPlayerBatteryStatusLayout, cameraPlayerControlLayout, cameraPlayerFocus,
          cameraPlayerPlaybackControl, cameraPlayerPtz, cameraPlayerSolarBattery,
          cameraPlayerStatus, cameraPlayerTopInfo, cameraPlayerZoomview, ivCameraPlayerThumbnail,
          livePlayerStatus, llCameraPermission, llCameraPlayerPlaybackTimeline,
          llCameraPlayerRecordTime, llCameraPlayerThumbnail, petVoiceLayout, playerView,
          ptzControlLayout, ptzControlLayoutClose, ptzVerticalDevice, rbLensesFar, rbLensesNear,
          relCameraPlayerToolbar, rgCameraLenses, binding_simActivationNotice, simBanner,
          tvCameraPlayerPlaybackTime, tvCameraPlayerRecordTime, tvCameraPlayerTimeline,
          tvCameraPlayerViewZoom, tvCameraPlayerWatchTime, tvZoom, viewCameraPlayerRecordStop,
          voicePetIcon, voicePetRecyclerView, voicePetText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form; for example, the name ends in id/tv_zoom when the tv_zoom lookup
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, even if several children are absent, because the
    // block is left at the first failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
