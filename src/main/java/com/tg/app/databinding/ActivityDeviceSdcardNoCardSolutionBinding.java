/*
 * Binds one inflated layout with a LinearLayout root that holds a toolbar, a ScrollView, an image,
 * a LinearLayout container and six text views, four of them step labels. Inflation runs through
 * bind, which finds each child by id in order and hands the set to the constructor. Any gap aborts
 * with a NullPointerException naming the missing resource. The toolbar is the one child not
 * exposed as a raw view: it is found as a plain View and wrapped by ToolbarBinding.bind, so
 * callers reach its inner views through that nested binding.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivityDeviceSdcardNoCardSolutionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnSolutionUpgradeNow;

  @NonNull
  public final ImageView ivSolutionSdcardIcon;

  @NonNull
  public final LinearLayout layoutSolutionCloudEntry;

  @NonNull
  public final ScrollView scrollSolutionContent;

  /**
   * Holds the nested binding built over the view found under R.id.toolbar, not that view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvSolutionDesc;

  @NonNull
  public final TextView tvSolutionStep1;

  @NonNull
  public final TextView tvSolutionStep2;

  @NonNull
  public final TextView tvSolutionStep3;

  @NonNull
  public final TextView tvSolutionStep4;

  @NonNull
  public final TextView tvSolutionTitle;

  public ActivityDeviceSdcardNoCardSolutionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSolutionUpgradeNow, @NonNull ImageView ivSolutionSdcardIcon,
      @NonNull LinearLayout layoutSolutionCloudEntry, @NonNull ScrollView scrollSolutionContent,
      @NonNull ToolbarBinding toolbar, @NonNull TextView tvSolutionDesc,
      @NonNull TextView tvSolutionStep1, @NonNull TextView tvSolutionStep2,
      @NonNull TextView tvSolutionStep3, @NonNull TextView tvSolutionStep4,
      @NonNull TextView tvSolutionTitle) {
    this.rootView = rootView;
    this.btnSolutionUpgradeNow = btnSolutionUpgradeNow;
    this.ivSolutionSdcardIcon = ivSolutionSdcardIcon;
    this.layoutSolutionCloudEntry = layoutSolutionCloudEntry;
    this.scrollSolutionContent = scrollSolutionContent;
    this.toolbar = toolbar;
    this.tvSolutionDesc = tvSolutionDesc;
    this.tvSolutionStep1 = tvSolutionStep1;
    this.tvSolutionStep2 = tvSolutionStep2;
    this.tvSolutionStep3 = tvSolutionStep3;
    this.tvSolutionStep4 = tvSolutionStep4;
    this.tvSolutionTitle = tvSolutionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSdcardNoCardSolutionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached until the caller adds getRoot to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSdcardNoCardSolutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater's return value the inflated root instead of parent, which
    // is what bind requires. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_device_sdcard_no_card_solution, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The final cast requires the layout's root element to be a LinearLayout. The ScrollView is a
   * looked-up child, not the root.
   */
  @NonNull
  public static ActivityDeviceSdcardNoCardSolutionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.btn_solution_upgrade_now;
      TextView btnSolutionUpgradeNow = ViewBindings.findChildViewById(rootView, id);
      if (btnSolutionUpgradeNow == null) {
        break missingId;
      }

      id = R.id.iv_solution_sdcard_icon;
      ImageView ivSolutionSdcardIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSolutionSdcardIcon == null) {
        break missingId;
      }

      id = R.id.layout_solution_cloud_entry;
      LinearLayout layoutSolutionCloudEntry = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolutionCloudEntry == null) {
        break missingId;
      }

      id = R.id.scroll_solution_content;
      ScrollView scrollSolutionContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollSolutionContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View because only ToolbarBinding.bind interprets it. The null check comes
      // first, so that call never receives null.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so if a later view such as tv_solution_title is
      // missing, this nested binding is built and then dropped when the break fires.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_solution_desc;
      TextView tvSolutionDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSolutionDesc == null) {
        break missingId;
      }

      id = R.id.tv_solution_step_1;
      TextView tvSolutionStep1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSolutionStep1 == null) {
        break missingId;
      }

      id = R.id.tv_solution_step_2;
      TextView tvSolutionStep2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSolutionStep2 == null) {
        break missingId;
      }

      id = R.id.tv_solution_step_3;
      TextView tvSolutionStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tvSolutionStep3 == null) {
        break missingId;
      }

      id = R.id.tv_solution_step_4;
      TextView tvSolutionStep4 = ViewBindings.findChildViewById(rootView, id);
      if (tvSolutionStep4 == null) {
        break missingId;
      }

      id = R.id.tv_solution_title;
      TextView tvSolutionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSolutionTitle == null) {
        break missingId;
      }

      return new ActivityDeviceSdcardNoCardSolutionBinding((LinearLayout) rootView,
          btnSolutionUpgradeNow, ivSolutionSdcardIcon, layoutSolutionCloudEntry,
          scrollSolutionContent, binding_toolbar, tvSolutionDesc, tvSolutionStep1, tvSolutionStep2,
          tvSolutionStep3, tvSolutionStep4, tvSolutionTitle);
    }
    // Reached only through a break. Example: a missing tv_solution_step_3 leaves id at
    // R.id.tv_solution_step_3, and that resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
