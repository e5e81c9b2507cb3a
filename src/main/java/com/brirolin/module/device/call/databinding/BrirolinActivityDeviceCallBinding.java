package com.brirolin.module.device.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brirolin.module.device.call.R;
import com.zaldefen.view.PtzControlView;

public final class BrirolinActivityDeviceCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout llAnsweredLayoutRight;

  @NonNull
  public final ImageView answeredLayoutRightIv;

  @NonNull
  public final FrameLayout llVerticalVideoClose;

  @NonNull
  public final TextView bottomRingingSelectSoundTv;

  @NonNull
  public final FrameLayout cameraContainer;

  @NonNull
  public final View videoCall;

  @NonNull
  public final View cameraState;

  @NonNull
  public final ImageView videoCallIcon;

  @NonNull
  public final TextView videoCallText;

  @NonNull
  public final View voiceCall;

  @NonNull
  public final ImageView bottomAnsweredLayoutMicrophoneIv;

  @NonNull
  public final TextView bottomAnsweredLayoutMicrophoneTv;

  @NonNull
  public final View switchCameraIv;

  @NonNull
  public final ImageView cameraIcon;

  @NonNull
  public final ImageView ptzIcon;

  @NonNull
  public final TextView definition;

  @NonNull
  public final View screenshotIv;

  @NonNull
  public final View switchCameraTv;

  @NonNull
  public final TextView cameraText;

  @NonNull
  public final TextView ptzText;

  @NonNull
  public final TextView definitionText;

  @NonNull
  public final FrameLayout answeredLayoutRightTv;

  @NonNull
  public final View screenshotTv;

  @NonNull
  public final FrameLayout bottomAnsweredLayoutHangup;

  @NonNull
  public final View bottomTumbleBtnCancel;

  @NonNull
  public final View bottomTumbleBtn;

  @NonNull
  public final FrameLayout bottomRingingLayoutHangupBtn;

  @NonNull
  public final FrameLayout bottomRingingLayoutAnswerBtn;

  @NonNull
  public final View bottomRingingSelectSoundBtn;

  @NonNull
  public final FrameLayout bottomRingingLayout;

  @NonNull
  public final FrameLayout bottomAnsweredLayout;

  @NonNull
  public final FrameLayout bottomTumbleLayout;

  @NonNull
  public final TextView tvTumbleDeviceName;

  @NonNull
  public final View coverPlaceholder;

  @NonNull
  public final View definitionState;

  @NonNull
  public final View ptz;

  @NonNull
  public final PtzControlView ptzVerticalDevice;

  @NonNull
  public final FrameLayout ptzControlLayout;

  @NonNull
  public final View videoChatRoot;

  @NonNull
  public final View cameraSwitch;

  @NonNull
  public final View bottomAnsweredSwitchCameraTv;

  @NonNull
  public final View playerView;

  @NonNull
  public final View subPlayerView;

  @NonNull
  public final FrameLayout playerViewContainer;

  @NonNull
  public final FrameLayout subPlayerViewContainer;

  @NonNull
  public final View selectedBorder;

  @NonNull
  public final ImageView videoCover;

  @NonNull
  public final ImageView subVideoCover;

  @NonNull
  public final TextView textDoorbellRing;

  @NonNull
  public final FrameLayout llScreenshot;

  @NonNull
  public final FrameLayout llSwitchCamera;

  @NonNull
  public final View playerViewRoot;

  @NonNull
  public final FrameLayout ptzControlLayoutClose;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final TextView decorationStatus;

  private BrirolinActivityDeviceCallBinding(@NonNull LinearLayout rootView, @NonNull TextView decorationStatus,
      @NonNull FrameLayout llAnsweredLayoutRight,
      @NonNull ImageView answeredLayoutRightIv,
      @NonNull FrameLayout llVerticalVideoClose,
      @NonNull TextView bottomRingingSelectSoundTv,
      @NonNull FrameLayout cameraContainer,
      @NonNull View videoCall,
      @NonNull View cameraState,
      @NonNull ImageView videoCallIcon,
      @NonNull TextView videoCallText,
      @NonNull View voiceCall,
      @NonNull ImageView bottomAnsweredLayoutMicrophoneIv,
      @NonNull TextView bottomAnsweredLayoutMicrophoneTv,
      @NonNull View switchCameraIv,
      @NonNull ImageView cameraIcon,
      @NonNull ImageView ptzIcon,
      @NonNull TextView definition,
      @NonNull View screenshotIv,
      @NonNull View switchCameraTv,
      @NonNull TextView cameraText,
      @NonNull TextView ptzText,
      @NonNull TextView definitionText,
      @NonNull FrameLayout answeredLayoutRightTv,
      @NonNull View screenshotTv,
      @NonNull FrameLayout bottomAnsweredLayoutHangup,
      @NonNull View bottomTumbleBtnCancel,
      @NonNull View bottomTumbleBtn,
      @NonNull FrameLayout bottomRingingLayoutHangupBtn,
      @NonNull FrameLayout bottomRingingLayoutAnswerBtn,
      @NonNull View bottomRingingSelectSoundBtn,
      @NonNull FrameLayout bottomRingingLayout,
      @NonNull FrameLayout bottomAnsweredLayout,
      @NonNull FrameLayout bottomTumbleLayout,
      @NonNull TextView tvTumbleDeviceName,
      @NonNull View coverPlaceholder,
      @NonNull View definitionState,
      @NonNull View ptz,
      @NonNull PtzControlView ptzVerticalDevice,
      @NonNull FrameLayout ptzControlLayout,
      @NonNull View videoChatRoot,
      @NonNull View cameraSwitch,
      @NonNull View bottomAnsweredSwitchCameraTv,
      @NonNull View playerView,
      @NonNull View subPlayerView,
      @NonNull FrameLayout playerViewContainer,
      @NonNull FrameLayout subPlayerViewContainer,
      @NonNull View selectedBorder,
      @NonNull ImageView videoCover,
      @NonNull ImageView subVideoCover,
      @NonNull TextView textDoorbellRing,
      @NonNull FrameLayout llScreenshot,
      @NonNull FrameLayout llSwitchCamera,
      @NonNull View playerViewRoot,
      @NonNull FrameLayout ptzControlLayoutClose,
      @NonNull FrameLayout loadingLayout) {
    this.rootView = rootView;
    this.decorationStatus = decorationStatus;
    this.llAnsweredLayoutRight = llAnsweredLayoutRight;
    this.answeredLayoutRightIv = answeredLayoutRightIv;
    this.llVerticalVideoClose = llVerticalVideoClose;
    this.bottomRingingSelectSoundTv = bottomRingingSelectSoundTv;
    this.cameraContainer = cameraContainer;
    this.videoCall = videoCall;
    this.cameraState = cameraState;
    this.videoCallIcon = videoCallIcon;
    this.videoCallText = videoCallText;
    this.voiceCall = voiceCall;
    this.bottomAnsweredLayoutMicrophoneIv = bottomAnsweredLayoutMicrophoneIv;
    this.bottomAnsweredLayoutMicrophoneTv = bottomAnsweredLayoutMicrophoneTv;
    this.switchCameraIv = switchCameraIv;
    this.cameraIcon = cameraIcon;
    this.ptzIcon = ptzIcon;
    this.definition = definition;
    this.screenshotIv = screenshotIv;
    this.switchCameraTv = switchCameraTv;
    this.cameraText = cameraText;
    this.ptzText = ptzText;
    this.definitionText = definitionText;
    this.answeredLayoutRightTv = answeredLayoutRightTv;
    this.screenshotTv = screenshotTv;
    this.bottomAnsweredLayoutHangup = bottomAnsweredLayoutHangup;
    this.bottomTumbleBtnCancel = bottomTumbleBtnCancel;
    this.bottomTumbleBtn = bottomTumbleBtn;
    this.bottomRingingLayoutHangupBtn = bottomRingingLayoutHangupBtn;
    this.bottomRingingLayoutAnswerBtn = bottomRingingLayoutAnswerBtn;
    this.bottomRingingSelectSoundBtn = bottomRingingSelectSoundBtn;
    this.bottomRingingLayout = bottomRingingLayout;
    this.bottomAnsweredLayout = bottomAnsweredLayout;
    this.bottomTumbleLayout = bottomTumbleLayout;
    this.tvTumbleDeviceName = tvTumbleDeviceName;
    this.coverPlaceholder = coverPlaceholder;
    this.definitionState = definitionState;
    this.ptz = ptz;
    this.ptzVerticalDevice = ptzVerticalDevice;
    this.ptzControlLayout = ptzControlLayout;
    this.videoChatRoot = videoChatRoot;
    this.cameraSwitch = cameraSwitch;
    this.bottomAnsweredSwitchCameraTv = bottomAnsweredSwitchCameraTv;
    this.playerView = playerView;
    this.subPlayerView = subPlayerView;
    this.playerViewContainer = playerViewContainer;
    this.subPlayerViewContainer = subPlayerViewContainer;
    this.selectedBorder = selectedBorder;
    this.videoCover = videoCover;
    this.subVideoCover = subVideoCover;
    this.textDoorbellRing = textDoorbellRing;
    this.llScreenshot = llScreenshot;
    this.llSwitchCamera = llSwitchCamera;
    this.playerViewRoot = playerViewRoot;
    this.ptzControlLayoutClose = ptzControlLayoutClose;
    this.loadingLayout = loadingLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrirolinActivityDeviceCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrirolinActivityDeviceCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.brirolin_activity_device_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrirolinActivityDeviceCallBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.decorationStatus;
      TextView decorationStatus = ViewBindings.findChildViewById(rootView, id);
      if (decorationStatus == null) {
        break missingId;
      }

      id = R.id.ll_answered_layout_right;
      FrameLayout llAnsweredLayoutRight = ViewBindings.findChildViewById(rootView, id);
      if (llAnsweredLayoutRight == null) {
        break missingId;
      }

      id = R.id.answered_layout_right_iv;
      ImageView answeredLayoutRightIv = ViewBindings.findChildViewById(rootView, id);
      if (answeredLayoutRightIv == null) {
        break missingId;
      }

      id = R.id.llVerticalVideoClose;
      FrameLayout llVerticalVideoClose = ViewBindings.findChildViewById(rootView, id);
      if (llVerticalVideoClose == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_select_sound_tv;
      TextView bottomRingingSelectSoundTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingSelectSoundTv == null) {
        break missingId;
      }

      id = R.id.camera_container;
      FrameLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.video_call;
      View videoCall = ViewBindings.findChildViewById(rootView, id);
      if (videoCall == null) {
        break missingId;
      }

      id = R.id.camera_state;
      View cameraState = ViewBindings.findChildViewById(rootView, id);
      if (cameraState == null) {
        break missingId;
      }

      id = R.id.video_call_icon;
      ImageView videoCallIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoCallIcon == null) {
        break missingId;
      }

      id = R.id.video_call_text;
      TextView videoCallText = ViewBindings.findChildViewById(rootView, id);
      if (videoCallText == null) {
        break missingId;
      }

      id = R.id.voice_call;
      View voiceCall = ViewBindings.findChildViewById(rootView, id);
      if (voiceCall == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout_microphone_iv;
      ImageView bottomAnsweredLayoutMicrophoneIv = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayoutMicrophoneIv == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout_microphone_tv;
      TextView bottomAnsweredLayoutMicrophoneTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayoutMicrophoneTv == null) {
        break missingId;
      }

      id = R.id.switch_camera_iv;
      View switchCameraIv = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraIv == null) {
        break missingId;
      }

      id = R.id.camera_icon;
      ImageView cameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraIcon == null) {
        break missingId;
      }

      id = R.id.ptz_icon;
      ImageView ptzIcon = ViewBindings.findChildViewById(rootView, id);
      if (ptzIcon == null) {
        break missingId;
      }

      id = R.id.definition;
      TextView definition = ViewBindings.findChildViewById(rootView, id);
      if (definition == null) {
        break missingId;
      }

      id = R.id.screenshot_iv;
      View screenshotIv = ViewBindings.findChildViewById(rootView, id);
      if (screenshotIv == null) {
        break missingId;
      }

      id = R.id.switch_camera_tv;
      View switchCameraTv = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraTv == null) {
        break missingId;
      }

      id = R.id.camera_text;
      TextView cameraText = ViewBindings.findChildViewById(rootView, id);
      if (cameraText == null) {
        break missingId;
      }

      id = R.id.ptz_text;
      TextView ptzText = ViewBindings.findChildViewById(rootView, id);
      if (ptzText == null) {
        break missingId;
      }

      id = R.id.definition_text;
      TextView definitionText = ViewBindings.findChildViewById(rootView, id);
      if (definitionText == null) {
        break missingId;
      }

      id = R.id.answered_layout_right_tv;
      FrameLayout answeredLayoutRightTv = ViewBindings.findChildViewById(rootView, id);
      if (answeredLayoutRightTv == null) {
        break missingId;
      }

      id = R.id.screenshot_tv;
      View screenshotTv = ViewBindings.findChildViewById(rootView, id);
      if (screenshotTv == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout_hangup;
      FrameLayout bottomAnsweredLayoutHangup = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayoutHangup == null) {
        break missingId;
      }

      id = R.id.bottom_tumble_btn_cancel;
      View bottomTumbleBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (bottomTumbleBtnCancel == null) {
        break missingId;
      }

      id = R.id.bottom_tumble_btn;
      View bottomTumbleBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomTumbleBtn == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout_hangup_btn;
      FrameLayout bottomRingingLayoutHangupBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayoutHangupBtn == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout_answer_btn;
      FrameLayout bottomRingingLayoutAnswerBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayoutAnswerBtn == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_select_sound_btn;
      View bottomRingingSelectSoundBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingSelectSoundBtn == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout;
      FrameLayout bottomRingingLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayout == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout;
      FrameLayout bottomAnsweredLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayout == null) {
        break missingId;
      }

      id = R.id.bottom_tumble_layout;
      FrameLayout bottomTumbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomTumbleLayout == null) {
        break missingId;
      }

      id = R.id.tv_tumble_device_name;
      TextView tvTumbleDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvTumbleDeviceName == null) {
        break missingId;
      }

      id = R.id.cover_placeholder;
      View coverPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (coverPlaceholder == null) {
        break missingId;
      }

      id = R.id.definition_state;
      View definitionState = ViewBindings.findChildViewById(rootView, id);
      if (definitionState == null) {
        break missingId;
      }

      id = R.id.ptz;
      View ptz = ViewBindings.findChildViewById(rootView, id);
      if (ptz == null) {
        break missingId;
      }

      id = R.id.ptzVerticalDevice;
      PtzControlView ptzVerticalDevice = ViewBindings.findChildViewById(rootView, id);
      if (ptzVerticalDevice == null) {
        break missingId;
      }

      id = R.id.ptzControlLayout;
      FrameLayout ptzControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptzControlLayout == null) {
        break missingId;
      }

      id = R.id.video_chat_root;
      View videoChatRoot = ViewBindings.findChildViewById(rootView, id);
      if (videoChatRoot == null) {
        break missingId;
      }

      id = R.id.camera_switch;
      View cameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitch == null) {
        break missingId;
      }

      id = R.id.bottom_answered_switch_camera_tv;
      View bottomAnsweredSwitchCameraTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredSwitchCameraTv == null) {
        break missingId;
      }

      id = R.id.player_view;
      View playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.sub_player_view;
      View subPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (subPlayerView == null) {
        break missingId;
      }

      id = R.id.player_view_container;
      FrameLayout playerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerViewContainer == null) {
        break missingId;
      }

      id = R.id.sub_player_view_container;
      FrameLayout subPlayerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (subPlayerViewContainer == null) {
        break missingId;
      }

      id = R.id.selected_border;
      View selectedBorder = ViewBindings.findChildViewById(rootView, id);
      if (selectedBorder == null) {
        break missingId;
      }

      id = R.id.video_cover;
      ImageView videoCover = ViewBindings.findChildViewById(rootView, id);
      if (videoCover == null) {
        break missingId;
      }

      id = R.id.sub_video_cover;
      ImageView subVideoCover = ViewBindings.findChildViewById(rootView, id);
      if (subVideoCover == null) {
        break missingId;
      }

      id = R.id.text_doorbell_ring;
      TextView textDoorbellRing = ViewBindings.findChildViewById(rootView, id);
      if (textDoorbellRing == null) {
        break missingId;
      }

      id = R.id.ll_screenshot;
      FrameLayout llScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (llScreenshot == null) {
        break missingId;
      }

      id = R.id.ll_switch_camera;
      FrameLayout llSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchCamera == null) {
        break missingId;
      }

      id = R.id.player_view_root;
      View playerViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerViewRoot == null) {
        break missingId;
      }

      id = R.id.ptzControlLayoutClose;
      FrameLayout ptzControlLayoutClose = ViewBindings.findChildViewById(rootView, id);
      if (ptzControlLayoutClose == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      return new BrirolinActivityDeviceCallBinding((LinearLayout) rootView, decorationStatus, llAnsweredLayoutRight, answeredLayoutRightIv, llVerticalVideoClose, bottomRingingSelectSoundTv, cameraContainer, videoCall, cameraState, videoCallIcon, videoCallText, voiceCall, bottomAnsweredLayoutMicrophoneIv, bottomAnsweredLayoutMicrophoneTv, switchCameraIv, cameraIcon, ptzIcon, definition, screenshotIv, switchCameraTv, cameraText, ptzText, definitionText, answeredLayoutRightTv, screenshotTv, bottomAnsweredLayoutHangup, bottomTumbleBtnCancel, bottomTumbleBtn, bottomRingingLayoutHangupBtn, bottomRingingLayoutAnswerBtn, bottomRingingSelectSoundBtn, bottomRingingLayout, bottomAnsweredLayout, bottomTumbleLayout, tvTumbleDeviceName, coverPlaceholder, definitionState, ptz, ptzVerticalDevice, ptzControlLayout, videoChatRoot, cameraSwitch, bottomAnsweredSwitchCameraTv, playerView, subPlayerView, playerViewContainer, subPlayerViewContainer, selectedBorder, videoCover, subVideoCover, textDoorbellRing, llScreenshot, llSwitchCamera, playerViewRoot, ptzControlLayoutClose, loadingLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
