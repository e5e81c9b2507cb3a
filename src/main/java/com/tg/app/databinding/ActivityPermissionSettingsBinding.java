/*
 * Binds the activity_permission_settings layout: four link TextViews and their LinearLayout, five
 * SettingItemTextView rows, two SettingItemSwitchView rows and a toolbar. inflate builds the
 * layout and defers to bind, which looks up thirteen required children by id in order. The toolbar
 * child is not kept as a view but wrapped in its own ToolbarBinding, so callers reach it through
 * that nested binding. A missing child stops bind with a NullPointerException naming its id.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

/**
 * Fields are final, set once by the constructor, and non-null for instances produced by bind.
 */
public final class ActivityPermissionSettingsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView linkDataCollection;

  @NonNull
  public final TextView linkDataSharing;

  @NonNull
  public final TextView linkPrivacyPolicy;

  @NonNull
  public final TextView linkUserAgreement;

  @NonNull
  public final LinearLayout permissionProtocolLinks;

  @NonNull
  public final SettingItemTextView settingItemCamera;

  @NonNull
  public final SettingItemTextView settingItemLocation;

  @NonNull
  public final SettingItemTextView settingItemMessage;

  @NonNull
  public final SettingItemTextView settingItemMicrophone;

  @NonNull
  public final SettingItemSwitchView settingItemPersonalizedContent;

  @NonNull
  public final SettingItemTextView settingItemPhotosVideo;

  @NonNull
  public final SettingItemSwitchView settingItemShakeAd;

  /**
   * Holds a nested ToolbarBinding for the toolbar child rather than the child View itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Takes views already resolved by bind and stores them unchecked, including the ready-made
   * ToolbarBinding.
   */
  public ActivityPermissionSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView linkDataCollection, @NonNull TextView linkDataSharing,
      @NonNull TextView linkPrivacyPolicy, @NonNull TextView linkUserAgreement,
      @NonNull LinearLayout permissionProtocolLinks,
      @NonNull SettingItemTextView settingItemCamera,
      @NonNull SettingItemTextView settingItemLocation,
      @NonNull SettingItemTextView settingItemMessage,
      @NonNull SettingItemTextView settingItemMicrophone,
      @NonNull SettingItemSwitchView settingItemPersonalizedContent,
      @NonNull SettingItemTextView settingItemPhotosVideo,
      @NonNull SettingItemSwitchView settingItemShakeAd, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.linkDataCollection = linkDataCollection;
    this.linkDataSharing = linkDataSharing;
    this.linkPrivacyPolicy = linkPrivacyPolicy;
    this.linkUserAgreement = linkUserAgreement;
    this.permissionProtocolLinks = permissionProtocolLinks;
    this.settingItemCamera = settingItemCamera;
    this.settingItemLocation = settingItemLocation;
    this.settingItemMessage = settingItemMessage;
    this.settingItemMicrophone = settingItemMicrophone;
    this.settingItemPersonalizedContent = settingItemPersonalizedContent;
    this.settingItemPhotosVideo = settingItemPhotosVideo;
    this.settingItemShakeAd = settingItemShakeAd;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout root, not the parent, comes back; the parent, when given,
    // only supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_permission_settings, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only when all thirteen lookups succeed; the check order fixes which id is
   * reported, starting with link_data_collection.
   */
  @NonNull
  public static ActivityPermissionSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.link_data_collection;
      // findChildViewById yields null when the id is absent under rootView; its result is cast to
      // the local's type, so a view of another class with this id throws ClassCastException
      // instead.
      TextView linkDataCollection = ViewBindings.findChildViewById(rootView, id);
      if (linkDataCollection == null) {
        break missingId;
      }

      id = R.id.link_data_sharing;
      TextView linkDataSharing = ViewBindings.findChildViewById(rootView, id);
      if (linkDataSharing == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy;
      TextView linkPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (linkPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.link_user_agreement;
      TextView linkUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (linkUserAgreement == null) {
        break missingId;
      }

      id = R.id.permission_protocol_links;
      LinearLayout permissionProtocolLinks = ViewBindings.findChildViewById(rootView, id);
      if (permissionProtocolLinks == null) {
        break missingId;
      }

      id = R.id.setting_item_camera;
      SettingItemTextView settingItemCamera = ViewBindings.findChildViewById(rootView, id);
      if (settingItemCamera == null) {
        break missingId;
      }

      id = R.id.setting_item_location;
      SettingItemTextView settingItemLocation = ViewBindings.findChildViewById(rootView, id);
      if (settingItemLocation == null) {
        break missingId;
      }

      id = R.id.setting_item_message;
      SettingItemTextView settingItemMessage = ViewBindings.findChildViewById(rootView, id);
      if (settingItemMessage == null) {
        break missingId;
      }

      id = R.id.setting_item_microphone;
      SettingItemTextView settingItemMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (settingItemMicrophone == null) {
        break missingId;
      }

      id = R.id.setting_item_personalized_content;
      // This row and setting_item_shake_ad are SettingItemSwitchView, while the other setting_item
      // rows are SettingItemTextView; the layout must use matching classes for these casts to
      // hold.
      SettingItemSwitchView settingItemPersonalizedContent = ViewBindings.findChildViewById(rootView, id);
      if (settingItemPersonalizedContent == null) {
        break missingId;
      }

      id = R.id.setting_item_photos_video;
      SettingItemTextView settingItemPhotosVideo = ViewBindings.findChildViewById(rootView, id);
      if (settingItemPhotosVideo == null) {
        break missingId;
      }

      id = R.id.setting_item_shake_ad;
      SettingItemSwitchView settingItemShakeAd = ViewBindings.findChildViewById(rootView, id);
      if (settingItemShakeAd == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View since it is handed whole to ToolbarBinding.bind rather than
      // stored directly.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the toolbar view was found, so ToolbarBinding.bind never receives null
      // from this path; its result goes into the toolbar field.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a RelativeLayout for this cast to succeed; any other root class throws
      // ClassCastException after every lookup has passed.
      return new ActivityPermissionSettingsBinding((RelativeLayout) rootView, linkDataCollection,
          linkDataSharing, linkPrivacyPolicy, linkUserAgreement, permissionProtocolLinks,
          settingItemCamera, settingItemLocation, settingItemMessage, settingItemMicrophone,
          settingItemPersonalizedContent, settingItemPhotosVideo, settingItemShakeAd,
          binding_toolbar);
    }
    // Example: if all views before setting_item_microphone are found but it is missing, id is
    // R.id.setting_item_microphone and the message carries a name of the form
    // package:id/setting_item_microphone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
