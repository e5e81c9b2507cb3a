package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ScrollView;
import com.tg.raldavo.ui.RaldaVoLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;
import com.zaldefen.view.ScaleGestureImageView;

public final class ActivityFiveImageMsgDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final com.brirolin.xbanner.XBanner xBanner;

  @NonNull
  public final RaldaVoLayout raldaVoLayout;

  @NonNull
  public final TextView btnDownloadText;

  @NonNull
  public final ScaleGestureImageView cover1;

  @NonNull
  public final View fullScreenBtn1;

  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final View landScapeBackBtn;

  @NonNull
  public final View playerRoot;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final View back;

  @NonNull
  public final View playerRoot1;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final TextView aiEventType;

  @NonNull
  public final TextView aiTime;

  @NonNull
  public final TextView aiEventDesc;

  @NonNull
  public final TextView aiDate;

  @NonNull
  public final TextView aiDeviceName;

  @NonNull
  public final FrameLayout watchLiveLayout;

  @NonNull
  public final FrameLayout aiSentryLayout;

  @NonNull
  public final TextView normalEventType;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final FrameLayout normalMsgLayout;

  @NonNull
  public final FrameLayout cloudStorageLayoutZh;

  @NonNull
  public final FrameLayout cloudStorageLayoutEn;

  @NonNull
  public final TextView cloudDownloadTip;

  @NonNull
  public final TextView cloudDownloadText;

  @NonNull
  public final TextView tvAlertSetting;

  @NonNull
  public final TextView tvRecognitionError;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final View loading;

  @NonNull
  public final FrameLayout downloadLayout;

  @NonNull
  public final ImageView downloadMoreLogo;

  @NonNull
  public final ImageView shareMoreLogo;

  @NonNull
  public final FrameLayout shareLayout;

  private ActivityFiveImageMsgDetailBinding(@NonNull LinearLayout rootView,
      @NonNull com.brirolin.xbanner.XBanner xBanner,
      @NonNull RaldaVoLayout raldaVoLayout,
      @NonNull TextView btnDownloadText,
      @NonNull ScaleGestureImageView cover1,
      @NonNull View fullScreenBtn1,
      @NonNull ScrollView rootScrollView,
      @NonNull View landScapeBackBtn,
      @NonNull View playerRoot,
      @NonNull FrameLayout playerContainerParent,
      @NonNull FrameLayout topLayout,
      @NonNull FrameLayout playerContainer1,
      @NonNull View back,
      @NonNull View playerRoot1,
      @NonNull FrameLayout bottomLayout,
      @NonNull TextView aiEventType,
      @NonNull TextView aiTime,
      @NonNull TextView aiEventDesc,
      @NonNull TextView aiDate,
      @NonNull TextView aiDeviceName,
      @NonNull FrameLayout watchLiveLayout,
      @NonNull FrameLayout aiSentryLayout,
      @NonNull TextView normalEventType,
      @NonNull TextView timeText,
      @NonNull TextView dateText,
      @NonNull TextView deviceName,
      @NonNull FrameLayout normalMsgLayout,
      @NonNull FrameLayout cloudStorageLayoutZh,
      @NonNull FrameLayout cloudStorageLayoutEn,
      @NonNull TextView cloudDownloadTip,
      @NonNull TextView cloudDownloadText,
      @NonNull TextView tvAlertSetting,
      @NonNull TextView tvRecognitionError,
      @NonNull FrameLayout playerLayout,
      @NonNull View loading,
      @NonNull FrameLayout downloadLayout,
      @NonNull ImageView downloadMoreLogo,
      @NonNull ImageView shareMoreLogo,
      @NonNull FrameLayout shareLayout) {
    this.rootView = rootView;
    this.xBanner = xBanner;
    this.raldaVoLayout = raldaVoLayout;
    this.btnDownloadText = btnDownloadText;
    this.cover1 = cover1;
    this.fullScreenBtn1 = fullScreenBtn1;
    this.rootScrollView = rootScrollView;
    this.landScapeBackBtn = landScapeBackBtn;
    this.playerRoot = playerRoot;
    this.playerContainerParent = playerContainerParent;
    this.topLayout = topLayout;
    this.playerContainer1 = playerContainer1;
    this.back = back;
    this.playerRoot1 = playerRoot1;
    this.bottomLayout = bottomLayout;
    this.aiEventType = aiEventType;
    this.aiTime = aiTime;
    this.aiEventDesc = aiEventDesc;
    this.aiDate = aiDate;
    this.aiDeviceName = aiDeviceName;
    this.watchLiveLayout = watchLiveLayout;
    this.aiSentryLayout = aiSentryLayout;
    this.normalEventType = normalEventType;
    this.timeText = timeText;
    this.dateText = dateText;
    this.deviceName = deviceName;
    this.normalMsgLayout = normalMsgLayout;
    this.cloudStorageLayoutZh = cloudStorageLayoutZh;
    this.cloudStorageLayoutEn = cloudStorageLayoutEn;
    this.cloudDownloadTip = cloudDownloadTip;
    this.cloudDownloadText = cloudDownloadText;
    this.tvAlertSetting = tvAlertSetting;
    this.tvRecognitionError = tvRecognitionError;
    this.playerLayout = playerLayout;
    this.loading = loading;
    this.downloadLayout = downloadLayout;
    this.downloadMoreLogo = downloadMoreLogo;
    this.shareMoreLogo = shareMoreLogo;
    this.shareLayout = shareLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFiveImageMsgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFiveImageMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_five_image_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFiveImageMsgDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.xBanner;
      com.brirolin.xbanner.XBanner xBanner = ViewBindings.findChildViewById(rootView, id);
      if (xBanner == null) {
        break missingId;
      }

      id = R.id.raldaVoLayout;
      RaldaVoLayout raldaVoLayout = ViewBindings.findChildViewById(rootView, id);
      if (raldaVoLayout == null) {
        break missingId;
      }

      id = R.id.btnDownloadText;
      TextView btnDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadText == null) {
        break missingId;
      }

      id = R.id.cover1;
      ScaleGestureImageView cover1 = ViewBindings.findChildViewById(rootView, id);
      if (cover1 == null) {
        break missingId;
      }

      id = R.id.fullScreenBtn1;
      View fullScreenBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn1 == null) {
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

      id = R.id.playerRoot;
      View playerRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot == null) {
        break missingId;
      }

      id = R.id.player_container_parent;
      FrameLayout playerContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerParent == null) {
        break missingId;
      }

      id = R.id.topLayout;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.player_container_1;
      FrameLayout playerContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer1 == null) {
        break missingId;
      }

      id = R.id.back;
      View back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.playerRoot1;
      View playerRoot1 = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot1 == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.aiEventType;
      TextView aiEventType = ViewBindings.findChildViewById(rootView, id);
      if (aiEventType == null) {
        break missingId;
      }

      id = R.id.aiTime;
      TextView aiTime = ViewBindings.findChildViewById(rootView, id);
      if (aiTime == null) {
        break missingId;
      }

      id = R.id.aiEventDesc;
      TextView aiEventDesc = ViewBindings.findChildViewById(rootView, id);
      if (aiEventDesc == null) {
        break missingId;
      }

      id = R.id.aiDate;
      TextView aiDate = ViewBindings.findChildViewById(rootView, id);
      if (aiDate == null) {
        break missingId;
      }

      id = R.id.aiDeviceName;
      TextView aiDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (aiDeviceName == null) {
        break missingId;
      }

      id = R.id.watchLiveLayout;
      FrameLayout watchLiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (watchLiveLayout == null) {
        break missingId;
      }

      id = R.id.aiSentryLayout;
      FrameLayout aiSentryLayout = ViewBindings.findChildViewById(rootView, id);
      if (aiSentryLayout == null) {
        break missingId;
      }

      id = R.id.normalEventType;
      TextView normalEventType = ViewBindings.findChildViewById(rootView, id);
      if (normalEventType == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.normalMsgLayout;
      FrameLayout normalMsgLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalMsgLayout == null) {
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

      id = R.id.cloudDownloadTip;
      TextView cloudDownloadTip = ViewBindings.findChildViewById(rootView, id);
      if (cloudDownloadTip == null) {
        break missingId;
      }

      id = R.id.cloudDownloadText;
      TextView cloudDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (cloudDownloadText == null) {
        break missingId;
      }

      id = R.id.tv_alert_setting;
      TextView tvAlertSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertSetting == null) {
        break missingId;
      }

      id = R.id.tv_recognition_error;
      TextView tvRecognitionError = ViewBindings.findChildViewById(rootView, id);
      if (tvRecognitionError == null) {
        break missingId;
      }

      id = R.id.playerLayout;
      FrameLayout playerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerLayout == null) {
        break missingId;
      }

      id = R.id.loading;
      View loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.downloadLayout;
      FrameLayout downloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.downloadMoreLogo;
      ImageView downloadMoreLogo = ViewBindings.findChildViewById(rootView, id);
      if (downloadMoreLogo == null) {
        break missingId;
      }

      id = R.id.shareMoreLogo;
      ImageView shareMoreLogo = ViewBindings.findChildViewById(rootView, id);
      if (shareMoreLogo == null) {
        break missingId;
      }

      id = R.id.shareLayout;
      FrameLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      return new ActivityFiveImageMsgDetailBinding((LinearLayout) rootView, xBanner, raldaVoLayout, btnDownloadText, cover1, fullScreenBtn1, rootScrollView, landScapeBackBtn, playerRoot, playerContainerParent, topLayout, playerContainer1, back, playerRoot1, bottomLayout, aiEventType, aiTime, aiEventDesc, aiDate, aiDeviceName, watchLiveLayout, aiSentryLayout, normalEventType, timeText, dateText, deviceName, normalMsgLayout, cloudStorageLayoutZh, cloudStorageLayoutEn, cloudDownloadTip, cloudDownloadText, tvAlertSetting, tvRecognitionError, playerLayout, loading, downloadLayout, downloadMoreLogo, shareMoreLogo, shareLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
