/*
 * Wraps one inflated message-detail layout and holds a typed, non-null reference to each of its 46
 * named child views, so callers reach them as fields instead of looking up ids themselves. Callers
 * either inflate the layout through one of the two inflate methods or hand an already inflated
 * tree to bind. Either way, bind resolves every id under the root in a fixed order and builds the
 * object through the constructor. If any id is absent, no object is returned. The lookup stops at
 * the first absent id and a NullPointerException names that id's resource name.
 */
package com.tg.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.tg.message.R;
import com.tg.message.msg.AISimilarityView;

/**
 * Immutable holder: every field is final and set once in the constructor, so a given instance
 * always points at the same view objects. It satisfies the ViewBinding contract by exposing the
 * root through getRoot.
 */
public final class LayoutMessageInfoBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts whatever root it receives to RelativeLayout, so the
   * layout's outermost element must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout aiFeedbackNo;

  @NonNull
  public final LinearLayout aiFeedbackView;

  @NonNull
  public final RelativeLayout aiFeedbackYes;

  @NonNull
  public final AISimilarityView aiSimilarity;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button btnService;

  @NonNull
  public final RelativeLayout cloudServiceAdView;

  @NonNull
  public final ImageView cloudServiceAdViewIcon;

  /**
   * The field name mirrors the layout id download_labell exactly. Renaming one without the other
   * breaks the lookup in bind.
   */
  @NonNull
  public final TextView downloadLabell;

  @NonNull
  public final TextView downloadTypeTv;

  @NonNull
  public final TextView fullVideoTv;

  @NonNull
  public final ImageView iconAddress;

  @NonNull
  public final ImageView iconAi;

  @NonNull
  public final ImageView iconArrowDownload;

  @NonNull
  public final ImageView iconDevice;

  @NonNull
  public final ImageView iconDown;

  @NonNull
  public final ImageView iconDownload;

  @NonNull
  public final ImageView iconDownloadStatus;

  @NonNull
  public final ImageView iconFullVideo;

  @NonNull
  public final ImageView iconMessage;

  @NonNull
  public final ImageView iconTime;

  @NonNull
  public final ImageView iconUp;

  @NonNull
  public final TextView label;

  @NonNull
  public final RelativeLayout lineAddress;

  @NonNull
  public final RelativeLayout lineAiSimilarity;

  @NonNull
  public final RelativeLayout lineDevice;

  @NonNull
  public final RelativeLayout lineDownload;

  @NonNull
  public final RelativeLayout lineFullVideo;

  @NonNull
  public final RelativeLayout lineMessage;

  @NonNull
  public final RelativeLayout lineTime;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * Typed as TGNativeView. The view under native_ad_view must be that class or a subclass, or bind
   * fails with a cast error.
   */
  @NonNull
  public final TGNativeView nativeAdView;

  @NonNull
  public final ScrollView normalMessageLayout;

  @NonNull
  public final RelativeLayout rlAdviewContainer;

  /**
   * Declared as plain View, so any view class under self_render_view is accepted. Callers must
   * cast it themselves to use anything beyond View methods.
   */
  @NonNull
  public final View selfRenderView;

  @NonNull
  public final ShadowLayout serviceBtnLayout;

  @NonNull
  public final TextView textMsgTypeLabel;

  /**
   * Also a plain View; no subtype is required by bind for top_bar_alpha_bg.
   */
  @NonNull
  public final View topBarAlphaBg;

  @NonNull
  public final FrameLayout topContainer;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvAlertSetting;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvEventType;

  @NonNull
  public final TextView tvMessageDetail;

  @NonNull
  public final TextView tvTime;

  /**
   * Takes the root plus one argument per field, in the same order as the field declarations. bind
   * passes them positionally. Because many parameters share a type, swapping two of the same type
   * would still compile but wire fields to the wrong views.
   */
  public LayoutMessageInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout aiFeedbackNo, @NonNull LinearLayout aiFeedbackView,
      @NonNull RelativeLayout aiFeedbackYes, @NonNull AISimilarityView aiSimilarity,
      @NonNull ImageButton backBtn, @NonNull Button btnService,
      @NonNull RelativeLayout cloudServiceAdView, @NonNull ImageView cloudServiceAdViewIcon,
      @NonNull TextView downloadLabell, @NonNull TextView downloadTypeTv,
      @NonNull TextView fullVideoTv, @NonNull ImageView iconAddress, @NonNull ImageView iconAi,
      @NonNull ImageView iconArrowDownload, @NonNull ImageView iconDevice,
      @NonNull ImageView iconDown, @NonNull ImageView iconDownload,
      @NonNull ImageView iconDownloadStatus, @NonNull ImageView iconFullVideo,
      @NonNull ImageView iconMessage, @NonNull ImageView iconTime, @NonNull ImageView iconUp,
      @NonNull TextView label, @NonNull RelativeLayout lineAddress,
      @NonNull RelativeLayout lineAiSimilarity, @NonNull RelativeLayout lineDevice,
      @NonNull RelativeLayout lineDownload, @NonNull RelativeLayout lineFullVideo,
      @NonNull RelativeLayout lineMessage, @NonNull RelativeLayout lineTime,
      @NonNull FrameLayout mapContainer, @NonNull TGNativeView nativeAdView,
      @NonNull ScrollView normalMessageLayout, @NonNull RelativeLayout rlAdviewContainer,
      @NonNull View selfRenderView, @NonNull ShadowLayout serviceBtnLayout,
      @NonNull TextView textMsgTypeLabel, @NonNull View topBarAlphaBg,
      @NonNull FrameLayout topContainer, @NonNull TextView tvAddress,
      @NonNull TextView tvAlertSetting, @NonNull TextView tvDate, @NonNull TextView tvDeviceName,
      @NonNull TextView tvEventType, @NonNull TextView tvMessageDetail, @NonNull TextView tvTime) {
    // Straight one-to-one assignment with no checks. The @NonNull guarantees rest on bind, which
    // only calls this after every lookup has returned non-null.
    this.rootView = rootView;
    this.aiFeedbackNo = aiFeedbackNo;
    this.aiFeedbackView = aiFeedbackView;
    this.aiFeedbackYes = aiFeedbackYes;
    this.aiSimilarity = aiSimilarity;
    this.backBtn = backBtn;
    this.btnService = btnService;
    this.cloudServiceAdView = cloudServiceAdView;
    this.cloudServiceAdViewIcon = cloudServiceAdViewIcon;
    this.downloadLabell = downloadLabell;
    this.downloadTypeTv = downloadTypeTv;
    this.fullVideoTv = fullVideoTv;
    this.iconAddress = iconAddress;
    this.iconAi = iconAi;
    this.iconArrowDownload = iconArrowDownload;
    this.iconDevice = iconDevice;
    this.iconDown = iconDown;
    this.iconDownload = iconDownload;
    this.iconDownloadStatus = iconDownloadStatus;
    this.iconFullVideo = iconFullVideo;
    this.iconMessage = iconMessage;
    this.iconTime = iconTime;
    this.iconUp = iconUp;
    this.label = label;
    this.lineAddress = lineAddress;
    this.lineAiSimilarity = lineAiSimilarity;
    this.lineDevice = lineDevice;
    this.lineDownload = lineDownload;
    this.lineFullVideo = lineFullVideo;
    this.lineMessage = lineMessage;
    this.lineTime = lineTime;
    this.mapContainer = mapContainer;
    this.nativeAdView = nativeAdView;
    this.normalMessageLayout = normalMessageLayout;
    this.rlAdviewContainer = rlAdviewContainer;
    this.selfRenderView = selfRenderView;
    this.serviceBtnLayout = serviceBtnLayout;
    this.textMsgTypeLabel = textMsgTypeLabel;
    this.topBarAlphaBg = topBarAlphaBg;
    this.topContainer = topContainer;
    this.tvAddress = tvAddress;
    this.tvAlertSetting = tvAlertSetting;
    this.tvDate = tvDate;
    this.tvDeviceName = tvDeviceName;
    this.tvEventType = tvEventType;
    this.tvMessageDetail = tvMessageDetail;
    this.tvTime = tvTime;
  }

  /**
   * Returns the same RelativeLayout given at construction. It is typically what a caller sets as
   * the content or adds to a container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates with no parent and no attachment. The root's layout params from
   * the XML are therefore not resolved against any parent type, and the caller must add the root
   * to a hierarchy itself.
   */
  @NonNull
  public static LayoutMessageInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; with a null parent the addView call
   * below throws a NullPointerException. When it is false, parent may be null and is only used for
   * layout params.
   */
  @NonNull
  public static LayoutMessageInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot always false, even when attaching. This way LayoutInflater
    // returns the layout's own root rather than the parent. Passing parent still lets the root's
    // layout_width and layout_height be turned into params of the parent's type.
    View root = inflater.inflate(R.layout.layout_message_info, parent, false);
    if (attachToParent) {
      // Attachment is done here, after inflation, so the returned binding's root is the inflated
      // view, not parent. The root is appended as the parent's last child.
      parent.addView(root);
    }
    // Delegates all child lookups to bind. An inflated layout that lacks any required id fails
    // here with the same exception bind throws.
    return bind(root);
  }

  /**
   * Works on any view tree, not only one from inflate; for example, a root from an include or an
   * already set content view. The tree must contain all 46 ids and a RelativeLayout root. Lookups
   * run in field order and stop at the first missing id, so only one missing id is reported per
   * call.
   */
  @NonNull
  public static LayoutMessageInfoBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that, after a break, it still holds the id whose lookup
    // just failed. The code below uses it for the error message.
    int id;
    // Labeled block used as an early exit. Every failed lookup breaks out to the exception code
    // after the block, and the only normal way out is the return at its end.
    missingId: {
      // Each step first records the id in id and then searches for it. This order matters: if the
      // assignment came after the search, a failure would report the previous id.
      id = R.id.ai_feedback_no;
      // ViewBindings.findChildViewById searches rootView's descendants for the id and returns null
      // when none matches. The result is cast to the declared local type. A view found under this
      // id but of another class causes a ClassCastException here, not the missing-view exception.
      RelativeLayout aiFeedbackNo = ViewBindings.findChildViewById(rootView, id);
      if (aiFeedbackNo == null) {
        break missingId;
      }

      id = R.id.ai_feedback_view;
      LinearLayout aiFeedbackView = ViewBindings.findChildViewById(rootView, id);
      if (aiFeedbackView == null) {
        break missingId;
      }

      id = R.id.ai_feedback_yes;
      RelativeLayout aiFeedbackYes = ViewBindings.findChildViewById(rootView, id);
      if (aiFeedbackYes == null) {
        break missingId;
      }

      id = R.id.ai_similarity;
      // The view at ai_similarity must be an AISimilarityView, or a subclass, for this assignment
      // to succeed.
      AISimilarityView aiSimilarity = ViewBindings.findChildViewById(rootView, id);
      if (aiSimilarity == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.btn_service;
      Button btnService = ViewBindings.findChildViewById(rootView, id);
      if (btnService == null) {
        break missingId;
      }

      id = R.id.cloud_service_ad_view;
      RelativeLayout cloudServiceAdView = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceAdView == null) {
        break missingId;
      }

      id = R.id.cloud_service_ad_view_icon;
      ImageView cloudServiceAdViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceAdViewIcon == null) {
        break missingId;
      }

      id = R.id.download_labell;
      TextView downloadLabell = ViewBindings.findChildViewById(rootView, id);
      if (downloadLabell == null) {
        break missingId;
      }

      id = R.id.download_type_tv;
      TextView downloadTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (downloadTypeTv == null) {
        break missingId;
      }

      id = R.id.full_video_tv;
      TextView fullVideoTv = ViewBindings.findChildViewById(rootView, id);
      if (fullVideoTv == null) {
        break missingId;
      }

      id = R.id.icon_address;
      ImageView iconAddress = ViewBindings.findChildViewById(rootView, id);
      if (iconAddress == null) {
        break missingId;
      }

      id = R.id.icon_ai;
      ImageView iconAi = ViewBindings.findChildViewById(rootView, id);
      if (iconAi == null) {
        break missingId;
      }

      id = R.id.icon_arrow_download;
      ImageView iconArrowDownload = ViewBindings.findChildViewById(rootView, id);
      if (iconArrowDownload == null) {
        break missingId;
      }

      id = R.id.icon_device;
      ImageView iconDevice = ViewBindings.findChildViewById(rootView, id);
      if (iconDevice == null) {
        break missingId;
      }

      id = R.id.icon_down;
      ImageView iconDown = ViewBindings.findChildViewById(rootView, id);
      if (iconDown == null) {
        break missingId;
      }

      id = R.id.icon_download;
      ImageView iconDownload = ViewBindings.findChildViewById(rootView, id);
      if (iconDownload == null) {
        break missingId;
      }

      id = R.id.icon_download_status;
      ImageView iconDownloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (iconDownloadStatus == null) {
        break missingId;
      }

      id = R.id.icon_full_video;
      ImageView iconFullVideo = ViewBindings.findChildViewById(rootView, id);
      if (iconFullVideo == null) {
        break missingId;
      }

      id = R.id.icon_message;
      ImageView iconMessage = ViewBindings.findChildViewById(rootView, id);
      if (iconMessage == null) {
        break missingId;
      }

      id = R.id.icon_time;
      ImageView iconTime = ViewBindings.findChildViewById(rootView, id);
      if (iconTime == null) {
        break missingId;
      }

      id = R.id.icon_up;
      ImageView iconUp = ViewBindings.findChildViewById(rootView, id);
      if (iconUp == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.line_address;
      RelativeLayout lineAddress = ViewBindings.findChildViewById(rootView, id);
      if (lineAddress == null) {
        break missingId;
      }

      id = R.id.line_ai_similarity;
      RelativeLayout lineAiSimilarity = ViewBindings.findChildViewById(rootView, id);
      if (lineAiSimilarity == null) {
        break missingId;
      }

      id = R.id.line_device;
      RelativeLayout lineDevice = ViewBindings.findChildViewById(rootView, id);
      if (lineDevice == null) {
        break missingId;
      }

      id = R.id.line_download;
      RelativeLayout lineDownload = ViewBindings.findChildViewById(rootView, id);
      if (lineDownload == null) {
        break missingId;
      }

      id = R.id.line_full_video;
      RelativeLayout lineFullVideo = ViewBindings.findChildViewById(rootView, id);
      if (lineFullVideo == null) {
        break missingId;
      }

      id = R.id.line_message;
      RelativeLayout lineMessage = ViewBindings.findChildViewById(rootView, id);
      if (lineMessage == null) {
        break missingId;
      }

      id = R.id.line_time;
      RelativeLayout lineTime = ViewBindings.findChildViewById(rootView, id);
      if (lineTime == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.native_ad_view;
      TGNativeView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.normal_message_layout;
      ScrollView normalMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalMessageLayout == null) {
        break missingId;
      }

      id = R.id.rl_adview_container;
      RelativeLayout rlAdviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlAdviewContainer == null) {
        break missingId;
      }

      id = R.id.self_render_view;
      // Declared as View, so this lookup can only fail for absence, never for type.
      View selfRenderView = ViewBindings.findChildViewById(rootView, id);
      if (selfRenderView == null) {
        break missingId;
      }

      id = R.id.service_btn_layout;
      // Requires a ShadowLayout under service_btn_layout; any other view class fails the cast at
      // this assignment.
      ShadowLayout serviceBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (serviceBtnLayout == null) {
        break missingId;
      }

      id = R.id.text_msg_type_label;
      TextView textMsgTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textMsgTypeLabel == null) {
        break missingId;
      }

      id = R.id.top_bar_alpha_bg;
      View topBarAlphaBg = ViewBindings.findChildViewById(rootView, id);
      if (topBarAlphaBg == null) {
        break missingId;
      }

      id = R.id.top_container;
      FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_alert_setting;
      TextView tvAlertSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertSetting == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_event_type;
      TextView tvEventType = ViewBindings.findChildViewById(rootView, id);
      if (tvEventType == null) {
        break missingId;
      }

      id = R.id.tv_message_detail;
      TextView tvMessageDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageDetail == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means all 46 ids were found with compatible types.
      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root cast to RelativeLayout happens only here, after every child lookup has succeeded.
      // A tree with all ids but a different root class therefore fails with a ClassCastException,
      // not the NullPointerException below.
      return new LayoutMessageInfoBinding((RelativeLayout) rootView, aiFeedbackNo, aiFeedbackView,
          aiFeedbackYes, aiSimilarity, backBtn, btnService, cloudServiceAdView,
          cloudServiceAdViewIcon, downloadLabell, downloadTypeTv, fullVideoTv, iconAddress, iconAi,
          iconArrowDownload, iconDevice, iconDown, iconDownload, iconDownloadStatus, iconFullVideo,
          iconMessage, iconTime, iconUp, label, lineAddress, lineAiSimilarity, lineDevice,
          lineDownload, lineFullVideo, lineMessage, lineTime, mapContainer, nativeAdView,
          normalMessageLayout, rlAdviewContainer, selfRenderView, serviceBtnLayout,
          textMsgTypeLabel, topBarAlphaBg, topContainer, tvAddress, tvAlertSetting, tvDate,
          tvDeviceName, tvEventType, tvMessageDetail, tvTime);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, so the message
    // identifies the view by name. If the id is not known to these resources, getResourceName
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only for the first missing id, per the order above. The exception type is
    // NullPointerException even though the cause is an absent view. Callers catching a specific
    // exception type for this case must catch this one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
