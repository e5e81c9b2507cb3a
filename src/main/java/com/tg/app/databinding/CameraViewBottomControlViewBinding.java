/*
 * Binds the views of the camera_view_bottom_control_view layout to typed final fields, with a
 * FrameLayout as root. Both inflate methods lead into bind, which looks up twenty-nine children by
 * id in a fixed order and builds the binding only when all of them are present. The first absent
 * child ends the lookups with a NullPointerException carrying that child's resource name. The root
 * is held once, in rootView, which getRoot returns.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

/**
 * Holds references only: all thirty fields are final and are set once by the constructor.
 */
public final class CameraViewBottomControlViewBinding implements ViewBinding {
  /**
   * The inflated layout root itself, not one of the children; bind casts the view it was given to
   * FrameLayout and stores it here.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout callGroup;

  @NonNull
  public final FrameLayout closeCameraGroup;

  @NonNull
  public final FrameLayout deleteGroup;

  @NonNull
  public final FrameLayout downloadGroup;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final FrameLayout eagleCallGroup;

  @NonNull
  public final FrameLayout liveMoreGroup;

  @NonNull
  public final ImageView liveMoreIcon;

  @NonNull
  public final TextView liveMoreText;

  @NonNull
  public final ImageView microphone;

  @NonNull
  public final ImageView microphoneBackground;

  @NonNull
  public final FrameLayout microphoneGroup;

  @NonNull
  public final TextView microphoneText;

  @NonNull
  public final TextView pressMicrophone;

  @NonNull
  public final ImageView pressMicrophoneClose;

  @NonNull
  public final FrameLayout pressMicrophoneGroup;

  @NonNull
  public final FrameLayout qualityGroup;

  /**
   * Typed AppCompatTextView rather than TextView, so the layout must declare a view of that class
   * or a subclass under qualityText, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView qualityText;

  @NonNull
  public final FrameLayout screencapGroup;

  @NonNull
  public final ImageView screencapIcon;

  @NonNull
  public final TextView screencapText;

  @NonNull
  public final FrameLayout screenshotGroup;

  @NonNull
  public final ImageView screenshotIcon;

  @NonNull
  public final TextView screenshotText;

  @NonNull
  public final FrameLayout speedGroup;

  /**
   * Typed AppCompatImageView for the same reason as qualityText: a plain ImageView under speedIcon
   * fails the assignment in bind.
   */
  @NonNull
  public final AppCompatImageView speedIcon;

  @NonNull
  public final TextView speedText;

  /**
   * Parameters follow the order in which bind looks the views up, with the root first. Many share
   * a type, such as FrameLayout, ImageView and TextView, so swapping two arguments of one type
   * still compiles and binds the wrong view to a field.
   */
  public CameraViewBottomControlViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout callGroup, @NonNull FrameLayout closeCameraGroup,
      @NonNull FrameLayout deleteGroup, @NonNull FrameLayout downloadGroup,
      @NonNull ImageView downloadIcon, @NonNull ProgressBar downloadProgress,
      @NonNull TextView downloadText, @NonNull FrameLayout eagleCallGroup,
      @NonNull FrameLayout liveMoreGroup, @NonNull ImageView liveMoreIcon,
      @NonNull TextView liveMoreText, @NonNull ImageView microphone,
      @NonNull ImageView microphoneBackground, @NonNull FrameLayout microphoneGroup,
      @NonNull TextView microphoneText, @NonNull TextView pressMicrophone,
      @NonNull ImageView pressMicrophoneClose, @NonNull FrameLayout pressMicrophoneGroup,
      @NonNull FrameLayout qualityGroup, @NonNull AppCompatTextView qualityText,
      @NonNull FrameLayout screencapGroup,
      @NonNull ImageView screencapIcon, @NonNull TextView screencapText,
      @NonNull FrameLayout screenshotGroup, @NonNull ImageView screenshotIcon,
      @NonNull TextView screenshotText, @NonNull FrameLayout speedGroup,
      @NonNull AppCompatImageView speedIcon, @NonNull TextView speedText) {
    this.rootView = rootView;
    this.callGroup = callGroup;
    this.closeCameraGroup = closeCameraGroup;
    this.deleteGroup = deleteGroup;
    this.downloadGroup = downloadGroup;
    this.downloadIcon = downloadIcon;
    this.downloadProgress = downloadProgress;
    this.downloadText = downloadText;
    this.eagleCallGroup = eagleCallGroup;
    this.liveMoreGroup = liveMoreGroup;
    this.liveMoreIcon = liveMoreIcon;
    this.liveMoreText = liveMoreText;
    this.microphone = microphone;
    this.microphoneBackground = microphoneBackground;
    this.microphoneGroup = microphoneGroup;
    this.microphoneText = microphoneText;
    this.pressMicrophone = pressMicrophone;
    this.pressMicrophoneClose = pressMicrophoneClose;
    this.pressMicrophoneGroup = pressMicrophoneGroup;
    this.qualityGroup = qualityGroup;
    this.qualityText = qualityText;
    this.screencapGroup = screencapGroup;
    this.screencapIcon = screencapIcon;
    this.screencapText = screencapText;
    this.screenshotGroup = screenshotGroup;
    this.screenshotIcon = screenshotIcon;
    this.screenshotText = screenshotText;
    this.speedGroup = speedGroup;
    this.speedIcon = speedIcon;
    this.speedText = speedText;
  }

  /**
   * Satisfies ViewBinding by returning rootView, the view a caller attaches or shows.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraViewBottomControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and attach false, so the root's layout attributes get no LayoutParams from
    // a parent and the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraViewBottomControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching is requested, because attaching here would
    // return the parent instead of the FrameLayout root that bind needs; a non-null parent still
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.camera_view_bottom_control_view, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView. The root is
    // added before bind, so if bind throws, the partly unusable view stays in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraViewBottomControlViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still in "id".
    int id;
    // Each null lookup leaves this labeled block with break, skipping the return at its end, so
    // control reaches the error code below only when some child is missing.
    missingId: {
      id = R.id.callGroup;
      // findChildViewById searches only below rootView and returns null when no child has the id;
      // a root that is not a ViewGroup therefore fails here and is reported as callGroup. A child
      // with the id but an unexpected class fails the typed assignment with ClassCastException
      // instead.
      FrameLayout callGroup = ViewBindings.findChildViewById(rootView, id);
      if (callGroup == null) {
        break missingId;
      }

      id = R.id.closeCameraGroup;
      FrameLayout closeCameraGroup = ViewBindings.findChildViewById(rootView, id);
      if (closeCameraGroup == null) {
        break missingId;
      }

      id = R.id.deleteGroup;
      FrameLayout deleteGroup = ViewBindings.findChildViewById(rootView, id);
      if (deleteGroup == null) {
        break missingId;
      }

      id = R.id.downloadGroup;
      FrameLayout downloadGroup = ViewBindings.findChildViewById(rootView, id);
      if (downloadGroup == null) {
        break missingId;
      }

      id = R.id.downloadIcon;
      ImageView downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.downloadText;
      TextView downloadText = ViewBindings.findChildViewById(rootView, id);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.eagleCallGroup;
      FrameLayout eagleCallGroup = ViewBindings.findChildViewById(rootView, id);
      if (eagleCallGroup == null) {
        break missingId;
      }

      id = R.id.liveMoreGroup;
      FrameLayout liveMoreGroup = ViewBindings.findChildViewById(rootView, id);
      if (liveMoreGroup == null) {
        break missingId;
      }

      id = R.id.liveMoreIcon;
      ImageView liveMoreIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveMoreIcon == null) {
        break missingId;
      }

      id = R.id.liveMoreText;
      TextView liveMoreText = ViewBindings.findChildViewById(rootView, id);
      if (liveMoreText == null) {
        break missingId;
      }

      id = R.id.microphone;
      ImageView microphone = ViewBindings.findChildViewById(rootView, id);
      if (microphone == null) {
        break missingId;
      }

      id = R.id.microphoneBackground;
      ImageView microphoneBackground = ViewBindings.findChildViewById(rootView, id);
      if (microphoneBackground == null) {
        break missingId;
      }

      id = R.id.microphoneGroup;
      FrameLayout microphoneGroup = ViewBindings.findChildViewById(rootView, id);
      if (microphoneGroup == null) {
        break missingId;
      }

      id = R.id.microphoneText;
      TextView microphoneText = ViewBindings.findChildViewById(rootView, id);
      if (microphoneText == null) {
        break missingId;
      }

      id = R.id.pressMicrophone;
      TextView pressMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (pressMicrophone == null) {
        break missingId;
      }

      id = R.id.pressMicrophoneClose;
      ImageView pressMicrophoneClose = ViewBindings.findChildViewById(rootView, id);
      if (pressMicrophoneClose == null) {
        break missingId;
      }

      id = R.id.pressMicrophoneGroup;
      FrameLayout pressMicrophoneGroup = ViewBindings.findChildViewById(rootView, id);
      if (pressMicrophoneGroup == null) {
        break missingId;
      }

      id = R.id.qualityGroup;
      FrameLayout qualityGroup = ViewBindings.findChildViewById(rootView, id);
      if (qualityGroup == null) {
        break missingId;
      }

      id = R.id.qualityText;
      AppCompatTextView qualityText = ViewBindings.findChildViewById(rootView, id);
      if (qualityText == null) {
        break missingId;
      }

      id = R.id.screencapGroup;
      FrameLayout screencapGroup = ViewBindings.findChildViewById(rootView, id);
      if (screencapGroup == null) {
        break missingId;
      }

      id = R.id.screencapIcon;
      ImageView screencapIcon = ViewBindings.findChildViewById(rootView, id);
      if (screencapIcon == null) {
        break missingId;
      }

      id = R.id.screencapText;
      TextView screencapText = ViewBindings.findChildViewById(rootView, id);
      if (screencapText == null) {
        break missingId;
      }

      id = R.id.screenshotGroup;
      FrameLayout screenshotGroup = ViewBindings.findChildViewById(rootView, id);
      if (screenshotGroup == null) {
        break missingId;
      }

      id = R.id.screenshotIcon;
      ImageView screenshotIcon = ViewBindings.findChildViewById(rootView, id);
      if (screenshotIcon == null) {
        break missingId;
      }

      id = R.id.screenshotText;
      TextView screenshotText = ViewBindings.findChildViewById(rootView, id);
      if (screenshotText == null) {
        break missingId;
      }

      id = R.id.speedGroup;
      FrameLayout speedGroup = ViewBindings.findChildViewById(rootView, id);
      if (speedGroup == null) {
        break missingId;
      }

      id = R.id.speedIcon;
      AppCompatImageView speedIcon = ViewBindings.findChildViewById(rootView, id);
      if (speedIcon == null) {
        break missingId;
      }

      id = R.id.speedText;
      TextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A ViewGroup root that is not a FrameLayout
      // passes all twenty-nine lookups and then throws ClassCastException at this cast instead of
      // the missing-view exception.
      return new CameraViewBottomControlViewBinding((FrameLayout) rootView, callGroup,
          closeCameraGroup, deleteGroup, downloadGroup, downloadIcon, downloadProgress, downloadText,
          eagleCallGroup, liveMoreGroup, liveMoreIcon, liveMoreText, microphone, microphoneBackground,
          microphoneGroup, microphoneText, pressMicrophone, pressMicrophoneClose,
          pressMicrophoneGroup, qualityGroup, qualityText, screencapGroup, screencapIcon,
          screencapText, screenshotGroup, screenshotIcon, screenshotText, speedGroup, speedIcon,
          speedText);
    }
    // Reached only after a break, with id still set to the first absent child in lookup order. For
    // example, if downloadText and speedText were both absent, the message names downloadText
    // because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying the full resource name, so a caller must
    // catch that type to handle a layout lacking one of these views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
