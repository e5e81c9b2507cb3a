package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.tg.raldavo.ui.RaldaVoLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class ActivityFourVideoMsgDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View fullScreenBtn1;

  @NonNull
  public final View fullScreenBtn2;

  @NonNull
  public final View fullScreenBtn3;

  @NonNull
  public final View fullScreenBtn4;

  @NonNull
  public final View landScapeBackBtn;

  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final FrameLayout playerContainer2;

  @NonNull
  public final FrameLayout playerContainer3;

  @NonNull
  public final FrameLayout playerContainer4;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final View playerRoot1;

  @NonNull
  public final View playerRoot2;

  @NonNull
  public final View playerRoot3;

  @NonNull
  public final View playerRoot4;

  @NonNull
  public final View replayBg;

  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final View playerRoot;

  @NonNull
  public final RaldaVoLayout raldaVoLayout;

  @NonNull
  public final FrameLayout playerTopLayout;

  @NonNull
  public final FrameLayout playerBottomLayout;

  @NonNull
  public final View playerWrapper1;

  @NonNull
  public final View playerWrapper2;

  @NonNull
  public final View playerWrapper3;

  @NonNull
  public final View playerWrapper4;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final FrameLayout bottomLayout;

  private ActivityFourVideoMsgDetailBinding(@NonNull LinearLayout rootView,
      @NonNull View fullScreenBtn1,
      @NonNull View fullScreenBtn2,
      @NonNull View fullScreenBtn3,
      @NonNull View fullScreenBtn4,
      @NonNull View landScapeBackBtn,
      @NonNull FrameLayout playerContainer1,
      @NonNull FrameLayout playerContainer2,
      @NonNull FrameLayout playerContainer3,
      @NonNull FrameLayout playerContainer4,
      @NonNull FrameLayout playerContainerParent,
      @NonNull FrameLayout playerLayout,
      @NonNull View playerRoot1,
      @NonNull View playerRoot2,
      @NonNull View playerRoot3,
      @NonNull View playerRoot4,
      @NonNull View replayBg,
      @NonNull ScrollView rootScrollView,
      @NonNull FrameLayout topLayout,
      @NonNull View playerRoot,
      @NonNull RaldaVoLayout raldaVoLayout,
      @NonNull FrameLayout playerTopLayout,
      @NonNull FrameLayout playerBottomLayout,
      @NonNull View playerWrapper1,
      @NonNull View playerWrapper2,
      @NonNull View playerWrapper3,
      @NonNull View playerWrapper4,
      @NonNull FrameLayout topBar,
      @NonNull FrameLayout bottomLayout) {
    this.rootView = rootView;
    this.fullScreenBtn1 = fullScreenBtn1;
    this.fullScreenBtn2 = fullScreenBtn2;
    this.fullScreenBtn3 = fullScreenBtn3;
    this.fullScreenBtn4 = fullScreenBtn4;
    this.landScapeBackBtn = landScapeBackBtn;
    this.playerContainer1 = playerContainer1;
    this.playerContainer2 = playerContainer2;
    this.playerContainer3 = playerContainer3;
    this.playerContainer4 = playerContainer4;
    this.playerContainerParent = playerContainerParent;
    this.playerLayout = playerLayout;
    this.playerRoot1 = playerRoot1;
    this.playerRoot2 = playerRoot2;
    this.playerRoot3 = playerRoot3;
    this.playerRoot4 = playerRoot4;
    this.replayBg = replayBg;
    this.rootScrollView = rootScrollView;
    this.topLayout = topLayout;
    this.playerRoot = playerRoot;
    this.raldaVoLayout = raldaVoLayout;
    this.playerTopLayout = playerTopLayout;
    this.playerBottomLayout = playerBottomLayout;
    this.playerWrapper1 = playerWrapper1;
    this.playerWrapper2 = playerWrapper2;
    this.playerWrapper3 = playerWrapper3;
    this.playerWrapper4 = playerWrapper4;
    this.topBar = topBar;
    this.bottomLayout = bottomLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFourVideoMsgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFourVideoMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_four_video_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFourVideoMsgDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fullScreenBtn1;
      View fullScreenBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn1 == null) {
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

      id = R.id.landScapeBackBtn;
      View landScapeBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (landScapeBackBtn == null) {
        break missingId;
      }

      id = R.id.player_container_1;
      FrameLayout playerContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer1 == null) {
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

      id = R.id.player_container_parent;
      FrameLayout playerContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerParent == null) {
        break missingId;
      }

      id = R.id.playerLayout;
      FrameLayout playerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerLayout == null) {
        break missingId;
      }

      id = R.id.playerRoot1;
      View playerRoot1 = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot1 == null) {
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

      id = R.id.replay_bg;
      View replayBg = ViewBindings.findChildViewById(rootView, id);
      if (replayBg == null) {
        break missingId;
      }

      id = R.id.rootScrollView;
      ScrollView rootScrollView = ViewBindings.findChildViewById(rootView, id);
      if (rootScrollView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.playerRoot;
      View playerRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot == null) {
        break missingId;
      }

      id = R.id.raldaVoLayout;
      RaldaVoLayout raldaVoLayout = ViewBindings.findChildViewById(rootView, id);
      if (raldaVoLayout == null) {
        break missingId;
      }

      id = R.id.player_top_layout;
      FrameLayout playerTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerTopLayout == null) {
        break missingId;
      }

      id = R.id.player_bottom_layout;
      FrameLayout playerBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerBottomLayout == null) {
        break missingId;
      }

      id = R.id.player_wrapper1;
      View playerWrapper1 = ViewBindings.findChildViewById(rootView, id);
      if (playerWrapper1 == null) {
        break missingId;
      }

      id = R.id.player_wrapper2;
      View playerWrapper2 = ViewBindings.findChildViewById(rootView, id);
      if (playerWrapper2 == null) {
        break missingId;
      }

      id = R.id.player_wrapper3;
      View playerWrapper3 = ViewBindings.findChildViewById(rootView, id);
      if (playerWrapper3 == null) {
        break missingId;
      }

      id = R.id.player_wrapper4;
      View playerWrapper4 = ViewBindings.findChildViewById(rootView, id);
      if (playerWrapper4 == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      return new ActivityFourVideoMsgDetailBinding((LinearLayout) rootView, fullScreenBtn1, fullScreenBtn2, fullScreenBtn3, fullScreenBtn4, landScapeBackBtn, playerContainer1, playerContainer2, playerContainer3, playerContainer4, playerContainerParent, playerLayout, playerRoot1, playerRoot2, playerRoot3, playerRoot4, replayBg, rootScrollView, topLayout, playerRoot, raldaVoLayout, playerTopLayout, playerBottomLayout, playerWrapper1, playerWrapper2, playerWrapper3, playerWrapper4, topBar, bottomLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
