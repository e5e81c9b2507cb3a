/*
 * Binds the layout_device_list_lockbell_item layout: a LinearLayout root, also exposed as
 * layoutDoorbellItem, and one SelectableRoundedImageView child. The inflate overloads lead to
 * bind. bind requires the image view and throws a NullPointerException naming
 * doorbell_list_item_previewiv when it is absent.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.joooonho.SelectableRoundedImageView;
import com.tg.app.R;

public final class LayoutDeviceListLockbellItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SelectableRoundedImageView doorbellListItemPreviewiv;

  /**
   * Same object as rootView; bind passes the cast root for both.
   */
  @NonNull
  public final LinearLayout layoutDoorbellItem;

  public LayoutDeviceListLockbellItemBinding(@NonNull LinearLayout rootView,
      @NonNull SelectableRoundedImageView doorbellListItemPreviewiv,
      @NonNull LinearLayout layoutDoorbellItem) {
    this.rootView = rootView;
    this.doorbellListItemPreviewiv = doorbellListItemPreviewiv;
    this.layoutDoorbellItem = layoutDoorbellItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceListLockbellItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceListLockbellItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params but the view is attached separately, so the inflated root
    // reaches bind. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_device_list_lockbell_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceListLockbellItemBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.doorbell_list_item_previewiv;
      // This is the only child lookup, so when the break is taken id can only be
      // doorbell_list_item_previewiv.
      SelectableRoundedImageView doorbellListItemPreviewiv = ViewBindings.findChildViewById(rootView, id);
      if (doorbellListItemPreviewiv == null) {
        break missingId;
      }

      // The cast comes after the lookup. A missing image therefore throws the missing-view
      // exception before a wrong root type could throw ClassCastException.
      LinearLayout layoutDoorbellItem = (LinearLayout) rootView;

      return new LayoutDeviceListLockbellItemBinding((LinearLayout) rootView,
          doorbellListItemPreviewiv, layoutDoorbellItem);
    }
    // Reached only through the break, since success returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
