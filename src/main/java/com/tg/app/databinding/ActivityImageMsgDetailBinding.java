/*
 * Binds the views of the activity_image_msg_detail layout to typed final fields, so callers can
 * reach each child without their own ID lookups. Either inflate overload builds the view tree from
 * that layout resource and passes its root to bind. bind looks up each required child by ID in a
 * fixed order and calls the constructor only once all of them are found. If any child is missing,
 * it throws instead of returning a partly filled binding. After construction an instance only
 * holds references, and getRoot hands back the layout root for use as the content view.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.ScaleGestureImageView;
import com.tg.app.R;
import com.tg.raldavo.ui.RaldaVoLayout;

public final class ActivityImageMsgDetailBinding implements ViewBinding {
  /**
   * The layout root, stored as a FrameLayout because bind casts the root view to that type.
   * getRoot returns it.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView aiDate;

  @NonNull
  public final TextView aiDeviceName;

  @NonNull
  public final TextView aiEventDesc;

  @NonNull
  public final TextView aiEventType;

  @NonNull
  public final RelativeLayout aiMsgDesc;

  @NonNull
  public final LinearLayout aiSentryLayout;

  @NonNull
  public final TextView aiTime;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView btnDownloadText;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final TextView cloudDownloadText;

  @NonNull
  public final TextView cloudDownloadTip;

  @NonNull
  public final LinearLayout cloudStorageLayoutActionZh;

  @NonNull
  public final LinearLayout cloudStorageLayoutEn;

  @NonNull
  public final TextView cloudStorageLayoutLabel;

  @NonNull
  public final TextView cloudStorageLayoutLabelZh;

  @NonNull
  public final AppCompatTextView cloudStorageLayoutText;

  @NonNull
  public final AppCompatTextView cloudStorageLayoutTextZh;

  @NonNull
  public final LinearLayout cloudStorageLayoutZh;

  @NonNull
  public final LinearLayout container;

  /**
   * Declared with its own view type rather than ImageView, so code that needs that class's methods
   * can call them without a cast.
   */
  @NonNull
  public final ScaleGestureImageView cover1;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final RelativeLayout downloadLayout;

  @NonNull
  public final ImageView downloadLogo;

  @NonNull
  public final ImageView downloadMoreLogo;

  /**
   * Typed as ImageButton to match the lookup in bind. A view with this ID but a different class
   * fails at that assignment, not here.
   */
  @NonNull
  public final ImageButton fullScreenBtn1;

  /**
   * This field sits between fullScreenBtn1 and landScapeBackBtn in the constructor's parameter
   * list, not in alphabetical order. Callers of the constructor must follow the declared order,
   * not the sorted field list.
   */
  @NonNull
  public final RaldaVoLayout raldaVoLayout;

  @NonNull
  public final ImageView landScapeBackBtn;

  @NonNull
  public final LinearLayout lineDevice;

  @NonNull
  public final RelativeLayout lineTime;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView normalEventType;

  @NonNull
  public final LinearLayout normalMsgLayout;

  /**
   * Filled from the resource ID player_container_1, whose name differs in form from the field.
   * Search for the snake-case ID when tracing it in the layout XML.
   */
  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final LinearLayoutCompat playerRoot;

  @NonNull
  public final FrameLayout playerRoot1;

  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final RelativeLayout shareLayout;

  @NonNull
  public final ImageView shareLogo;

  @NonNull
  public final ImageView shareMoreLogo;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final LinearLayout tipsLayout;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Filled from the resource ID tv_alert_setting, and tvRecognitionError below from
   * tv_recognition_error. Both follow the same snake-case to camel-case mapping as the player
   * container fields.
   */
  @NonNull
  public final TextView tvAlertSetting;

  @NonNull
  public final AppCompatTextView tvRecognitionError;

  @NonNull
  public final ImageView watchIcon;

  @NonNull
  public final RelativeLayout watchLiveLayout;

  @NonNull
  public final ImageView watchLiveLogo;

  @NonNull
  public final ImageView watchLiveMoreLogo;

  /**
   * Takes the root and every child already resolved, in one fixed positional order. Many
   * parameters share a type such as TextView or LinearLayout, so swapping two of them still
   * compiles but wires the wrong view to a field. Keep the argument list in bind's return
   * statement in exactly this order.
   */
  public ActivityImageMsgDetailBinding(@NonNull FrameLayout rootView,
      @NonNull TextView aiDate, @NonNull TextView aiDeviceName,
      @NonNull TextView aiEventDesc, @NonNull TextView aiEventType,
      @NonNull RelativeLayout aiMsgDesc, @NonNull LinearLayout aiSentryLayout,
      @NonNull TextView aiTime, @NonNull ImageView back, @NonNull LinearLayout bottomLayout,
      @NonNull TextView btnDownloadText, @NonNull LinearLayout centerLayout,
      @NonNull TextView cloudDownloadText, @NonNull TextView cloudDownloadTip,
      @NonNull LinearLayout cloudStorageLayoutActionZh,
      @NonNull LinearLayout cloudStorageLayoutEn, @NonNull TextView cloudStorageLayoutLabel,
      @NonNull TextView cloudStorageLayoutLabelZh,
      @NonNull AppCompatTextView cloudStorageLayoutText,
      @NonNull AppCompatTextView cloudStorageLayoutTextZh,
      @NonNull LinearLayout cloudStorageLayoutZh, @NonNull LinearLayout container,
      @NonNull ScaleGestureImageView cover1, @NonNull TextView dateText,
      @NonNull TextView deviceName, @NonNull RelativeLayout downloadLayout,
      @NonNull ImageView downloadLogo, @NonNull ImageView downloadMoreLogo,
      @NonNull ImageButton fullScreenBtn1, @NonNull RaldaVoLayout raldaVoLayout,
      @NonNull ImageView landScapeBackBtn, @NonNull LinearLayout lineDevice,
      @NonNull RelativeLayout lineTime, @NonNull FrameLayout loading,
      @NonNull TextView normalEventType,
      @NonNull LinearLayout normalMsgLayout, @NonNull FrameLayout playerContainer1,
      @NonNull FrameLayout playerContainerParent, @NonNull FrameLayout playerLayout,
      @NonNull LinearLayoutCompat playerRoot, @NonNull FrameLayout playerRoot1,
      @NonNull ScrollView rootScrollView, @NonNull RelativeLayout shareLayout,
      @NonNull ImageView shareLogo, @NonNull ImageView shareMoreLogo, @NonNull TextView timeText,
      @NonNull LinearLayout tipsLayout, @NonNull LinearLayout topLayout,
      @NonNull TextView tvAlertSetting, @NonNull AppCompatTextView tvRecognitionError,
      @NonNull ImageView watchIcon, @NonNull RelativeLayout watchLiveLayout,
      @NonNull ImageView watchLiveLogo, @NonNull ImageView watchLiveMoreLogo) {
    // Plain reference copies with no checks. The constructor trusts its caller to pass non-null
    // views of the right types.
    this.rootView = rootView;
    this.aiDate = aiDate;
    this.aiDeviceName = aiDeviceName;
    this.aiEventDesc = aiEventDesc;
    this.aiEventType = aiEventType;
    this.aiMsgDesc = aiMsgDesc;
    this.aiSentryLayout = aiSentryLayout;
    this.aiTime = aiTime;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.btnDownloadText = btnDownloadText;
    this.centerLayout = centerLayout;
    this.cloudDownloadText = cloudDownloadText;
    this.cloudDownloadTip = cloudDownloadTip;
    this.cloudStorageLayoutActionZh = cloudStorageLayoutActionZh;
    this.cloudStorageLayoutEn = cloudStorageLayoutEn;
    this.cloudStorageLayoutLabel = cloudStorageLayoutLabel;
    this.cloudStorageLayoutLabelZh = cloudStorageLayoutLabelZh;
    this.cloudStorageLayoutText = cloudStorageLayoutText;
    this.cloudStorageLayoutTextZh = cloudStorageLayoutTextZh;
    this.cloudStorageLayoutZh = cloudStorageLayoutZh;
    this.container = container;
    this.cover1 = cover1;
    this.dateText = dateText;
    this.deviceName = deviceName;
    this.downloadLayout = downloadLayout;
    this.downloadLogo = downloadLogo;
    this.downloadMoreLogo = downloadMoreLogo;
    this.fullScreenBtn1 = fullScreenBtn1;
    this.raldaVoLayout = raldaVoLayout;
    this.landScapeBackBtn = landScapeBackBtn;
    this.lineDevice = lineDevice;
    this.lineTime = lineTime;
    this.loading = loading;
    this.normalEventType = normalEventType;
    this.normalMsgLayout = normalMsgLayout;
    this.playerContainer1 = playerContainer1;
    this.playerContainerParent = playerContainerParent;
    this.playerLayout = playerLayout;
    this.playerRoot = playerRoot;
    this.playerRoot1 = playerRoot1;
    this.rootScrollView = rootScrollView;
    this.shareLayout = shareLayout;
    this.shareLogo = shareLogo;
    this.shareMoreLogo = shareMoreLogo;
    this.timeText = timeText;
    this.tipsLayout = tipsLayout;
    this.topLayout = topLayout;
    this.tvAlertSetting = tvAlertSetting;
    this.tvRecognitionError = tvRecognitionError;
    this.watchIcon = watchIcon;
    this.watchLiveLayout = watchLiveLayout;
    this.watchLiveLogo = watchLiveLogo;
    this.watchLiveMoreLogo = watchLiveMoreLogo;
  }

  /**
   * Narrows the ViewBinding return type from View to FrameLayout, so callers get the root's
   * concrete type without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. Because no parent is given, the root's own
   * layout_ attributes are not turned into LayoutParams, and whoever later adds the root to a
   * container decides its size.
   */
  @NonNull
  public static ActivityImageMsgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the code calls parent.addView on
   * it directly. With a null parent and attachToParent true, the call fails with a
   * NullPointerException after inflation.
   */
  @NonNull
  public static ActivityImageMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when the caller asked to attach. With false, LayoutInflater
    // returns the layout's own root rather than the parent, which is the view bind must receive. A
    // non-null parent is still used to build LayoutParams for that root.
    View root = inflater.inflate(R.layout.activity_image_msg_detail, parent, false);
    // Attaching by hand after inflation has the same end result as letting the inflater attach,
    // while keeping root pointed at the layout root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child surfaces here as the exception thrown by bind. The root may already be in
    // parent by then, because addView ran first.
    return bind(root);
  }

  /**
   * Resolves every child view of rootView by ID and builds the binding, or throws naming the first
   * ID that could not be found. Each lookup is a generic call whose result is assigned to a typed
   * local. A view that exists but has an unexpected class therefore fails with a
   * ClassCastException at that assignment, not with the missing-ID message. The root is cast to
   * FrameLayout only after all lookups succeed.
   */
  @NonNull
  public static ActivityImageMsgDetailBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break. After a break it
    // holds the ID of the lookup that failed.
    int id;
    // Each failed lookup breaks out of this block to the error path below it. Only a run in which
    // every lookup succeeds reaches the return inside the block.
    missingId: {
      // The id variable is set before each lookup, so on failure it names the right view. For
      // example, if aiDate is found but aiDeviceName is not, id equals R.id.aiDeviceName at the
      // break. The message then ends with that resource's full name, in package:type/entry form.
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

      id = R.id.aiEventDesc;
      TextView aiEventDesc = ViewBindings.findChildViewById(rootView, id);
      if (aiEventDesc == null) {
        break missingId;
      }

      id = R.id.aiEventType;
      TextView aiEventType = ViewBindings.findChildViewById(rootView, id);
      if (aiEventType == null) {
        break missingId;
      }

      id = R.id.aiMsgDesc;
      RelativeLayout aiMsgDesc = ViewBindings.findChildViewById(rootView, id);
      if (aiMsgDesc == null) {
        break missingId;
      }

      id = R.id.aiSentryLayout;
      LinearLayout aiSentryLayout = ViewBindings.findChildViewById(rootView, id);
      if (aiSentryLayout == null) {
        break missingId;
      }

      id = R.id.aiTime;
      TextView aiTime = ViewBindings.findChildViewById(rootView, id);
      if (aiTime == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btnDownloadText;
      TextView btnDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadText == null) {
        break missingId;
      }

      id = R.id.centerLayout;
      LinearLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.cloudDownloadText;
      TextView cloudDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (cloudDownloadText == null) {
        break missingId;
      }

      id = R.id.cloudDownloadTip;
      TextView cloudDownloadTip = ViewBindings.findChildViewById(rootView, id);
      if (cloudDownloadTip == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutActionZh;
      LinearLayout cloudStorageLayoutActionZh = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutActionZh == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutEn;
      LinearLayout cloudStorageLayoutEn = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutEn == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutLabel;
      TextView cloudStorageLayoutLabel = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutLabel == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutLabelZh;
      TextView cloudStorageLayoutLabelZh = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutLabelZh == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutText;
      AppCompatTextView cloudStorageLayoutText = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutText == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutTextZh;
      AppCompatTextView cloudStorageLayoutTextZh = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutTextZh == null) {
        break missingId;
      }

      id = R.id.cloudStorageLayoutZh;
      LinearLayout cloudStorageLayoutZh = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageLayoutZh == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Looked up with the same generic call as the plain views, so the custom class needs no
      // special handling. The inferred target type performs the class check.
      id = R.id.cover1;
      ScaleGestureImageView cover1 = ViewBindings.findChildViewById(rootView, id);
      if (cover1 == null) {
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

      id = R.id.downloadLayout;
      RelativeLayout downloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.downloadLogo;
      ImageView downloadLogo = ViewBindings.findChildViewById(rootView, id);
      if (downloadLogo == null) {
        break missingId;
      }

      id = R.id.downloadMoreLogo;
      ImageView downloadMoreLogo = ViewBindings.findChildViewById(rootView, id);
      if (downloadMoreLogo == null) {
        break missingId;
      }

      id = R.id.fullScreenBtn1;
      ImageButton fullScreenBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn1 == null) {
        break missingId;
      }

      // The lookup order matches the constructor's parameter order, not the alphabetical order of
      // the fields. So if several views are missing, the one reported is whichever comes first in
      // this sequence.
      id = R.id.raldaVoLayout;
      RaldaVoLayout raldaVoLayout = ViewBindings.findChildViewById(rootView, id);
      if (raldaVoLayout == null) {
        break missingId;
      }

      id = R.id.landScapeBackBtn;
      ImageView landScapeBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (landScapeBackBtn == null) {
        break missingId;
      }

      id = R.id.lineDevice;
      LinearLayout lineDevice = ViewBindings.findChildViewById(rootView, id);
      if (lineDevice == null) {
        break missingId;
      }

      id = R.id.lineTime;
      RelativeLayout lineTime = ViewBindings.findChildViewById(rootView, id);
      if (lineTime == null) {
        break missingId;
      }

      id = R.id.loading;
      FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.normalEventType;
      TextView normalEventType = ViewBindings.findChildViewById(rootView, id);
      if (normalEventType == null) {
        break missingId;
      }

      id = R.id.normalMsgLayout;
      LinearLayout normalMsgLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalMsgLayout == null) {
        break missingId;
      }

      // Uses the snake-case resource ID player_container_1 while the local is playerContainer1.
      // The same holds for player_container_parent just below.
      id = R.id.player_container_1;
      FrameLayout playerContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer1 == null) {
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
      LinearLayoutCompat playerRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot == null) {
        break missingId;
      }

      id = R.id.playerRoot1;
      FrameLayout playerRoot1 = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot1 == null) {
        break missingId;
      }

      id = R.id.rootScrollView;
      ScrollView rootScrollView = ViewBindings.findChildViewById(rootView, id);
      if (rootScrollView == null) {
        break missingId;
      }

      id = R.id.shareLayout;
      RelativeLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.shareLogo;
      ImageView shareLogo = ViewBindings.findChildViewById(rootView, id);
      if (shareLogo == null) {
        break missingId;
      }

      id = R.id.shareMoreLogo;
      ImageView shareMoreLogo = ViewBindings.findChildViewById(rootView, id);
      if (shareMoreLogo == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.tipsLayout;
      LinearLayout tipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipsLayout == null) {
        break missingId;
      }

      id = R.id.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Two more IDs whose resource names use underscores. The fields they fill are tvAlertSetting
      // and tvRecognitionError.
      id = R.id.tv_alert_setting;
      TextView tvAlertSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertSetting == null) {
        break missingId;
      }

      id = R.id.tv_recognition_error;
      AppCompatTextView tvRecognitionError = ViewBindings.findChildViewById(rootView, id);
      if (tvRecognitionError == null) {
        break missingId;
      }

      id = R.id.watchIcon;
      ImageView watchIcon = ViewBindings.findChildViewById(rootView, id);
      if (watchIcon == null) {
        break missingId;
      }

      id = R.id.watchLiveLayout;
      RelativeLayout watchLiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (watchLiveLayout == null) {
        break missingId;
      }

      id = R.id.watchLiveLogo;
      ImageView watchLiveLogo = ViewBindings.findChildViewById(rootView, id);
      if (watchLiveLogo == null) {
        break missingId;
      }

      // This is the last required lookup. Passing it means every ID named in this method was found
      // under rootView.
      id = R.id.watchLiveMoreLogo;
      ImageView watchLiveMoreLogo = ViewBindings.findChildViewById(rootView, id);
      if (watchLiveMoreLogo == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. The cast throws a ClassCastException
      // if the layout root is not a FrameLayout, which no earlier check catches. The arguments
      // follow the constructor's parameter order one for one.
      return new ActivityImageMsgDetailBinding((FrameLayout) rootView, aiDate, aiDeviceName,
          aiEventDesc, aiEventType, aiMsgDesc, aiSentryLayout, aiTime, back, bottomLayout,
          btnDownloadText, centerLayout, cloudDownloadText, cloudDownloadTip,
          cloudStorageLayoutActionZh, cloudStorageLayoutEn, cloudStorageLayoutLabel,
          cloudStorageLayoutLabelZh, cloudStorageLayoutText, cloudStorageLayoutTextZh,
          cloudStorageLayoutZh, container, cover1, dateText, deviceName, downloadLayout,
          downloadLogo, downloadMoreLogo, fullScreenBtn1, raldaVoLayout, landScapeBackBtn,
          lineDevice, lineTime, loading, normalEventType, normalMsgLayout, playerContainer1,
          playerContainerParent, playerLayout, playerRoot, playerRoot1, rootScrollView, shareLayout,
          shareLogo, shareMoreLogo, timeText, tipsLayout, topLayout, tvAlertSetting,
          tvRecognitionError, watchIcon, watchLiveLayout, watchLiveLogo, watchLiveMoreLogo);
    }
    // Runs only after a break. It turns the numeric ID of the failed lookup into its resource name
    // so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers of bind and inflate
    // never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
