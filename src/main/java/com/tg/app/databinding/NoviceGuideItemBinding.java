/*
 * Holds the six views of the novice_guide_item layout that bind resolves by id, plus its
 * RelativeLayout root. inflate creates the tree and delegates to bind. bind looks the ids up in a
 * fixed order and stops at the first absent one, reporting it by resource name, so only a complete
 * set produces a binding. rlNoviceGuide is found by its own id like the others, so it is a
 * separate view, not the root.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;
import com.tg.app.view.CustomRoundAngleImageView;

public final class NoviceGuideItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomRoundAngleImageView ivNoviceGudieItemImg;

  /**
   * Typed as plain View, so any view class under mask_view is accepted, and callers must cast it
   * to use more than View methods.
   */
  @NonNull
  public final View maskView;

  @NonNull
  public final RelativeLayout previewlayout;

  @NonNull
  public final RelativeLayout rlNoviceGuide;

  @NonNull
  public final ImageView statusiv;

  @NonNull
  public final TextView tvNoviceGudieItemName;

  public NoviceGuideItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomRoundAngleImageView ivNoviceGudieItemImg, @NonNull View maskView,
      @NonNull RelativeLayout previewlayout, @NonNull RelativeLayout rlNoviceGuide,
      @NonNull ImageView statusiv, @NonNull TextView tvNoviceGudieItemName) {
    this.rootView = rootView;
    this.ivNoviceGudieItemImg = ivNoviceGudieItemImg;
    this.maskView = maskView;
    this.previewlayout = previewlayout;
    this.rlNoviceGuide = rlNoviceGuide;
    this.statusiv = statusiv;
    this.tvNoviceGudieItemName = tvNoviceGudieItemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoviceGuideItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoviceGuideItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the binding always wraps the item's own root. Attaching on
    // request needs a non-null parent.
    View root = inflater.inflate(R.layout.novice_guide_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoviceGuideItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides which id is reported. With mask_view and statusiv both absent, the
    // mask_view check breaks first and the message names mask_view only.
    missingId: {
      id = R.id.iv_novice_gudie_item_img;
      CustomRoundAngleImageView ivNoviceGudieItemImg = ViewBindings.findChildViewById(rootView, id);
      if (ivNoviceGudieItemImg == null) {
        break missingId;
      }

      id = R.id.mask_view;
      View maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.previewlayout;
      RelativeLayout previewlayout = ViewBindings.findChildViewById(rootView, id);
      if (previewlayout == null) {
        break missingId;
      }

      id = R.id.rl_novice_guide;
      RelativeLayout rlNoviceGuide = ViewBindings.findChildViewById(rootView, id);
      if (rlNoviceGuide == null) {
        break missingId;
      }

      id = R.id.statusiv;
      ImageView statusiv = ViewBindings.findChildViewById(rootView, id);
      if (statusiv == null) {
        break missingId;
      }

      id = R.id.tv_novice_gudie_item_name;
      TextView tvNoviceGudieItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvNoviceGudieItemName == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException.
      return new NoviceGuideItemBinding((RelativeLayout) rootView, ivNoviceGudieItemImg, maskView,
          previewlayout, rlNoviceGuide, statusiv, tvNoviceGudieItemName);
    }
    // Turns the int id recorded just before the failing lookup into its readable resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
