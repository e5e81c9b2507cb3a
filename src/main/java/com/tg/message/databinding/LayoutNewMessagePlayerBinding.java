/*
 * Gives typed access to the sixteen child views of the message player layout and to its
 * LinearLayout root, so callers avoid looking each one up by id. An instance comes either from
 * inflate, which inflates R.layout.layout_new_message_player, optionally adds it to a parent and
 * passes the result to bind, or from calling bind directly on a view that is already inflated.
 * bind looks up every required id in a fixed order and builds the binding only when all of them
 * are found. Otherwise it throws, naming the first id it could not find.
 */
package com.tg.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.ScaleGestureImageView;
import com.brirolin.xbanner.XBanner;
import com.tg.message.R;
import com.tg.message.msg.MessagePlayerProgressView;

public final class LayoutNewMessagePlayerBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton backToolBar;

  @NonNull
  public final XBanner banner;

  @NonNull
  public final ImageButton btnCameraPlayerScreen;

  @NonNull
  public final TextView btnDownloadText;

  @NonNull
  public final ImageButton btnMute;

  @NonNull
  public final ScaleGestureImageView cover;

  @NonNull
  public final FrameLayout flFullScreen;

  @NonNull
  public final ImageView loading;

  @NonNull
  public final RelativeLayout messagePlayLayoutInside;

  @NonNull
  public final TextView openBtn;

  @NonNull
  public final LinearLayout picOpenView;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final MessagePlayerProgressView playerProgress;

  @NonNull
  public final TextView replay;

  @NonNull
  public final RelativeLayout replayBg;

  @NonNull
  public final ImageView watchIcon;

  public LayoutNewMessagePlayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backToolBar, @NonNull XBanner banner,
      @NonNull ImageButton btnCameraPlayerScreen, @NonNull TextView btnDownloadText,
      @NonNull ImageButton btnMute, @NonNull ScaleGestureImageView cover,
      @NonNull FrameLayout flFullScreen, @NonNull ImageView loading,
      @NonNull RelativeLayout messagePlayLayoutInside, @NonNull TextView openBtn,
      @NonNull LinearLayout picOpenView, @NonNull FrameLayout playerContainer,
      @NonNull MessagePlayerProgressView playerProgress, @NonNull TextView replay,
      @NonNull RelativeLayout replayBg, @NonNull ImageView watchIcon) {
    this.rootView = rootView;
    this.backToolBar = backToolBar;
    this.banner = banner;
    this.btnCameraPlayerScreen = btnCameraPlayerScreen;
    this.btnDownloadText = btnDownloadText;
    this.btnMute = btnMute;
    this.cover = cover;
    this.flFullScreen = flFullScreen;
    this.loading = loading;
    this.messagePlayLayoutInside = messagePlayLayoutInside;
    this.openBtn = openBtn;
    this.picOpenView = picOpenView;
    this.playerContainer = playerContainer;
    this.playerProgress = playerProgress;
    this.replay = replay;
    this.replayBg = replayBg;
    this.watchIcon = watchIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the object to add to a window or container, as opposed to any of the child fields.
    return rootView;
  }

  @NonNull
  public static LayoutNewMessagePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, any layout_ attributes on the root element are not resolved against a
    // container, and the view is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewMessagePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the new root rather than the parent; a
    // non-null parent is still used to build the root's layout params, and attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.layout_new_message_player, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent reaches this call and throws
      // NullPointerException, so callers that attach must pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewMessagePlayerBinding bind(@NonNull View rootView) {
    // Declared outside the block so that after a break it still holds the id whose lookup returned
    // null.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and falling through
    // to the throw at the end.
    missingId: {
      id = R.id.backToolBar;
      // Searches rootView's descendants for the id and returns null when no view has it.
      ImageButton backToolBar = ViewBindings.findChildViewById(rootView, id);
      if (backToolBar == null) {
        break missingId;
      }

      id = R.id.banner;
      XBanner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.btn_camera_player_screen;
      ImageButton btnCameraPlayerScreen = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraPlayerScreen == null) {
        break missingId;
      }

      id = R.id.btnDownloadText;
      TextView btnDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadText == null) {
        break missingId;
      }

      id = R.id.btnMute;
      ImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.cover;
      ScaleGestureImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.fl_full_screen;
      FrameLayout flFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (flFullScreen == null) {
        break missingId;
      }

      id = R.id.loading;
      ImageView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.message_play_layout_inside;
      RelativeLayout messagePlayLayoutInside = ViewBindings.findChildViewById(rootView, id);
      if (messagePlayLayoutInside == null) {
        break missingId;
      }

      id = R.id.openBtn;
      TextView openBtn = ViewBindings.findChildViewById(rootView, id);
      if (openBtn == null) {
        break missingId;
      }

      id = R.id.picOpenView;
      LinearLayout picOpenView = ViewBindings.findChildViewById(rootView, id);
      if (picOpenView == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.player_progress;
      MessagePlayerProgressView playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      id = R.id.replay;
      TextView replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }

      id = R.id.replay_bg;
      RelativeLayout replayBg = ViewBindings.findChildViewById(rootView, id);
      if (replayBg == null) {
        break missingId;
      }

      id = R.id.watchIcon;
      ImageView watchIcon = ViewBindings.findChildViewById(rootView, id);
      if (watchIcon == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new LayoutNewMessagePlayerBinding((LinearLayout) rootView, backToolBar, banner,
          btnCameraPlayerScreen, btnDownloadText, btnMute, cover, flFullScreen, loading,
          messagePlayLayoutInside, openBtn, picOpenView, playerContainer, playerProgress, replay,
          replayBg, watchIcon);
    }
    // For example, if cover is absent, id still equals R.id.cover, so the message ends with that
    // resource's full name in package:id/cover form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
