package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ScrollView;
import com.tg.raldavo.ui.RaldaVoLayout;
import com.widget.RangeSeekBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class ActivitySingleVideoMsgDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final View playerRoot;

  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final android.widget.FrameLayout playerRoot1;

  @NonNull
  public final View replayBg;

  @NonNull
  public final View loading;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final ImageView cover1;

  @NonNull
  public final ImageView btnMute;

  @NonNull
  public final RangeSeekBar seekBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final View fullScreenBtn1;

  @NonNull
  public final FrameLayout tipsLayout;

  @NonNull
  public final FrameLayout cloudStorageLayoutZh;

  @NonNull
  public final FrameLayout cloudStorageLayoutEn;

  @NonNull
  public final android.widget.ImageButton back;

  @NonNull
  public final TextView replay;

  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final View landScapeBackBtn;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final FrameLayout playerContainer2;

  @NonNull
  public final FrameLayout playerContainer3;

  @NonNull
  public final FrameLayout playerContainer4;

  @NonNull
  public final View playerRoot2;

  @NonNull
  public final View playerRoot3;

  @NonNull
  public final View playerRoot4;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final View normalInfoLine;

  @NonNull
  public final View lineDevice;

  @NonNull
  public final View fullScreenBtn2;

  @NonNull
  public final View fullScreenBtn3;

  @NonNull
  public final View fullScreenBtn4;

  @NonNull
  public final RaldaVoLayout raldaVoLayout;

  private ActivitySingleVideoMsgDetailBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout playerContainerParent,
      @NonNull View playerRoot,
      @NonNull FrameLayout playerContainer1,
      @NonNull android.widget.FrameLayout playerRoot1,
      @NonNull View replayBg,
      @NonNull View loading,
      @NonNull FrameLayout playerLayout,
      @NonNull ImageView cover1,
      @NonNull ImageView btnMute,
      @NonNull RangeSeekBar seekBar,
      @NonNull TextView progressText,
      @NonNull ImageView playIcon,
      @NonNull View fullScreenBtn1,
      @NonNull FrameLayout tipsLayout,
      @NonNull FrameLayout cloudStorageLayoutZh,
      @NonNull FrameLayout cloudStorageLayoutEn,
      @NonNull android.widget.ImageButton back,
      @NonNull TextView replay,
      @NonNull ScrollView rootScrollView,
      @NonNull View landScapeBackBtn,
      @NonNull FrameLayout topLayout,
      @NonNull FrameLayout playerContainer2,
      @NonNull FrameLayout playerContainer3,
      @NonNull FrameLayout playerContainer4,
      @NonNull View playerRoot2,
      @NonNull View playerRoot3,
      @NonNull View playerRoot4,
      @NonNull FrameLayout bottomLayout,
      @NonNull View normalInfoLine,
      @NonNull View lineDevice,
      @NonNull View fullScreenBtn2,
      @NonNull View fullScreenBtn3,
      @NonNull View fullScreenBtn4,
      @NonNull RaldaVoLayout raldaVoLayout) {
    this.rootView = rootView;
    this.playerContainerParent = playerContainerParent;
    this.playerRoot = playerRoot;
    this.playerContainer1 = playerContainer1;
    this.playerRoot1 = playerRoot1;
    this.replayBg = replayBg;
    this.loading = loading;
    this.playerLayout = playerLayout;
    this.cover1 = cover1;
    this.btnMute = btnMute;
    this.seekBar = seekBar;
    this.progressText = progressText;
    this.playIcon = playIcon;
    this.fullScreenBtn1 = fullScreenBtn1;
    this.tipsLayout = tipsLayout;
    this.cloudStorageLayoutZh = cloudStorageLayoutZh;
    this.cloudStorageLayoutEn = cloudStorageLayoutEn;
    this.back = back;
    this.replay = replay;
    this.rootScrollView = rootScrollView;
    this.landScapeBackBtn = landScapeBackBtn;
    this.topLayout = topLayout;
    this.playerContainer2 = playerContainer2;
    this.playerContainer3 = playerContainer3;
    this.playerContainer4 = playerContainer4;
    this.playerRoot2 = playerRoot2;
    this.playerRoot3 = playerRoot3;
    this.playerRoot4 = playerRoot4;
    this.bottomLayout = bottomLayout;
    this.normalInfoLine = normalInfoLine;
    this.lineDevice = lineDevice;
    this.fullScreenBtn2 = fullScreenBtn2;
    this.fullScreenBtn3 = fullScreenBtn3;
    this.fullScreenBtn4 = fullScreenBtn4;
    this.raldaVoLayout = raldaVoLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySingleVideoMsgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySingleVideoMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_single_video_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySingleVideoMsgDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.player_container_parent;
      FrameLayout playerContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerParent == null) {
        break missingId;
      }

      id = R.id.playerRoot;
      View playerRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot == null) {
        break missingId;
      }

      id = R.id.player_container_1;
      FrameLayout playerContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer1 == null) {
        break missingId;
      }

      id = R.id.playerRoot1;
      android.widget.FrameLayout playerRoot1 = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot1 == null) {
        break missingId;
      }

      id = R.id.replay_bg;
      View replayBg = ViewBindings.findChildViewById(rootView, id);
      if (replayBg == null) {
        break missingId;
      }

      id = R.id.loading;
      View loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.playerLayout;
      FrameLayout playerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerLayout == null) {
        break missingId;
      }

      id = R.id.cover1;
      ImageView cover1 = ViewBindings.findChildViewById(rootView, id);
      if (cover1 == null) {
        break missingId;
      }

      id = R.id.btnMute;
      ImageView btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      RangeSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.fullScreenBtn1;
      View fullScreenBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn1 == null) {
        break missingId;
      }

      id = R.id.tipsLayout;
      FrameLayout tipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipsLayout == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutZh;
      FrameLayout cloudStorageLayoutZh = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutZh == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutEn;
      FrameLayout cloudStorageLayoutEn = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutEn == null) {
        break missingId;
      }

      id = R.id.back;
      android.widget.ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.replay;
      TextView replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }

      id = R.id.rootScrollView;
      ScrollView rootScrollView = ViewBindings.findChildViewById(rootView, id);
      if (rootScrollView == null) {
        break missingId;
      }

      id = R.id.landScapeBackBtn;
      View landScapeBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (landScapeBackBtn == null) {
        break missingId;
      }

      id = R.id.topLayout;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.player_container2;
      FrameLayout playerContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer2 == null) {
        break missingId;
      }

      id = R.id.player_container3;
      FrameLayout playerContainer3 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer3 == null) {
        break missingId;
      }

      id = R.id.player_container4;
      FrameLayout playerContainer4 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer4 == null) {
        break missingId;
      }

      id = R.id.player_root2;
      View playerRoot2 = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot2 == null) {
        break missingId;
      }

      id = R.id.player_root3;
      View playerRoot3 = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot3 == null) {
        break missingId;
      }

      id = R.id.player_root4;
      View playerRoot4 = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot4 == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.normal_info_line;
      View normalInfoLine = ViewBindings.findChildViewById(rootView, id);
      if (normalInfoLine == null) {
        break missingId;
      }

      id = R.id.lineDevice;
      View lineDevice = ViewBindings.findChildViewById(rootView, id);
      if (lineDevice == null) {
        break missingId;
      }

      id = R.id.full_screen_btn2;
      View fullScreenBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn2 == null) {
        break missingId;
      }

      id = R.id.full_screen_btn3;
      View fullScreenBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn3 == null) {
        break missingId;
      }

      id = R.id.full_screen_btn4;
      View fullScreenBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn4 == null) {
        break missingId;
      }

      id = R.id.raldaVoLayout;
      RaldaVoLayout raldaVoLayout = ViewBindings.findChildViewById(rootView, id);
      if (raldaVoLayout == null) {
        break missingId;
      }

      return new ActivitySingleVideoMsgDetailBinding((LinearLayout) rootView, playerContainerParent, playerRoot, playerContainer1, playerRoot1, replayBg, loading, playerLayout, cover1, btnMute, seekBar, progressText, playIcon, fullScreenBtn1, tipsLayout, cloudStorageLayoutZh, cloudStorageLayoutEn, back, replay, rootScrollView, landScapeBackBtn, topLayout, playerContainer2, playerContainer3, playerContainer4, playerRoot2, playerRoot3, playerRoot4, bottomLayout, normalInfoLine, lineDevice, fullScreenBtn2, fullScreenBtn3, fullScreenBtn4, raldaVoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
