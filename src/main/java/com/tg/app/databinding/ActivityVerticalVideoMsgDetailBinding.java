package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class ActivityVerticalVideoMsgDetailBinding implements ViewBinding {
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
  public final FrameLayout container;

  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final FrameLayout tipsLayout;

  @NonNull
  public final FrameLayout centerLayout;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final View landScapeBackBtn;

  @NonNull
  public final View playerRoot1;

  @NonNull
  public final View playerRoot2;

  @NonNull
  public final View playerRoot3;

  @NonNull
  public final View playerRoot4;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final LinearLayout playerRoot;

  @NonNull
  public final View replayBg;

  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final FrameLayout playerContainer2;

  @NonNull
  public final FrameLayout playerContainer3;

  @NonNull
  public final FrameLayout playerContainer4;

  private ActivityVerticalVideoMsgDetailBinding(@NonNull LinearLayout rootView,
      @NonNull View fullScreenBtn1,
      @NonNull View fullScreenBtn2,
      @NonNull View fullScreenBtn3,
      @NonNull View fullScreenBtn4,
      @NonNull FrameLayout container,
      @NonNull ScrollView rootScrollView,
      @NonNull FrameLayout tipsLayout,
      @NonNull FrameLayout centerLayout,
      @NonNull FrameLayout bottomLayout,
      @NonNull FrameLayout topLayout,
      @NonNull FrameLayout topBar,
      @NonNull View landScapeBackBtn,
      @NonNull View playerRoot1,
      @NonNull View playerRoot2,
      @NonNull View playerRoot3,
      @NonNull View playerRoot4,
      @NonNull FrameLayout playerContainerParent,
      @NonNull FrameLayout playerLayout,
      @NonNull LinearLayout playerRoot,
      @NonNull View replayBg,
      @NonNull FrameLayout playerContainer1,
      @NonNull FrameLayout playerContainer2,
      @NonNull FrameLayout playerContainer3,
      @NonNull FrameLayout playerContainer4) {
    this.rootView = rootView;
    this.fullScreenBtn1 = fullScreenBtn1;
    this.fullScreenBtn2 = fullScreenBtn2;
    this.fullScreenBtn3 = fullScreenBtn3;
    this.fullScreenBtn4 = fullScreenBtn4;
    this.container = container;
    this.rootScrollView = rootScrollView;
    this.tipsLayout = tipsLayout;
    this.centerLayout = centerLayout;
    this.bottomLayout = bottomLayout;
    this.topLayout = topLayout;
    this.topBar = topBar;
    this.landScapeBackBtn = landScapeBackBtn;
    this.playerRoot1 = playerRoot1;
    this.playerRoot2 = playerRoot2;
    this.playerRoot3 = playerRoot3;
    this.playerRoot4 = playerRoot4;
    this.playerContainerParent = playerContainerParent;
    this.playerLayout = playerLayout;
    this.playerRoot = playerRoot;
    this.replayBg = replayBg;
    this.playerContainer1 = playerContainer1;
    this.playerContainer2 = playerContainer2;
    this.playerContainer3 = playerContainer3;
    this.playerContainer4 = playerContainer4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerticalVideoMsgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerticalVideoMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vertical_video_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerticalVideoMsgDetailBinding bind(@NonNull View rootView) {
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

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.rootScrollView;
      ScrollView rootScrollView = ViewBindings.findChildViewById(rootView, id);
      if (rootScrollView == null) {
        break missingId;
      }

      id = R.id.tipsLayout;
      FrameLayout tipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipsLayout == null) {
        break missingId;
      }

      id = R.id.centerLayout;
      FrameLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.topLayout;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.landScapeBackBtn;
      View landScapeBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (landScapeBackBtn == null) {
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

      id = R.id.playerRoot;
      LinearLayout playerRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot == null) {
        break missingId;
      }

      id = R.id.replay_bg;
      View replayBg = ViewBindings.findChildViewById(rootView, id);
      if (replayBg == null) {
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

      return new ActivityVerticalVideoMsgDetailBinding((LinearLayout) rootView, fullScreenBtn1, fullScreenBtn2, fullScreenBtn3, fullScreenBtn4, container, rootScrollView, tipsLayout, centerLayout, bottomLayout, topLayout, topBar, landScapeBackBtn, playerRoot1, playerRoot2, playerRoot3, playerRoot4, playerContainerParent, playerLayout, playerRoot, replayBg, playerContainer1, playerContainer2, playerContainer3, playerContainer4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
