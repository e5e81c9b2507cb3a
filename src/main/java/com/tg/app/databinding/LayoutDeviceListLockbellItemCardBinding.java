/*
 * Binds the layout_device_list_lockbell_item_card layout: a LinearLayout root, also exposed as
 * doorbellCard, with three TextViews, a SelectableRoundedImageView and an inner LinearLayout
 * beneath it. Both inflate overloads end in bind. bind looks up the five children in order: date,
 * preview, doorbell_list_item_r, tag, time. It stops at the first missing one and throws a
 * NullPointerException naming that id. Children after that id are not looked up.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.joooonho.SelectableRoundedImageView;
import com.tg.app.R;

public final class LayoutDeviceListLockbellItemCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds the same object as rootView, since bind passes the cast root for both arguments.
   */
  @NonNull
  public final LinearLayout doorbellCard;

  @NonNull
  public final TextView doorbellListItemDate;

  @NonNull
  public final SelectableRoundedImageView doorbellListItemPreviewiv;

  @NonNull
  public final LinearLayout doorbellListItemR;

  @NonNull
  public final TextView doorbellListItemTag;

  @NonNull
  public final TextView doorbellListItemTime;

  public LayoutDeviceListLockbellItemCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout doorbellCard, @NonNull TextView doorbellListItemDate,
      @NonNull SelectableRoundedImageView doorbellListItemPreviewiv,
      @NonNull LinearLayout doorbellListItemR, @NonNull TextView doorbellListItemTag,
      @NonNull TextView doorbellListItemTime) {
    this.rootView = rootView;
    this.doorbellCard = doorbellCard;
    this.doorbellListItemDate = doorbellListItemDate;
    this.doorbellListItemPreviewiv = doorbellListItemPreviewiv;
    this.doorbellListItemR = doorbellListItemR;
    this.doorbellListItemTag = doorbellListItemTag;
    this.doorbellListItemTime = doorbellListItemTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceListLockbellItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so container layout params are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceListLockbellItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params and
    // returns it for bind. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_device_list_lockbell_item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceListLockbellItemCardBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before children are checked.
      LinearLayout doorbellCard = (LinearLayout) rootView;

      // Each lookup sets id before searching, which keeps id equal to the id being checked
      // whenever a break occurs.
      id = R.id.doorbell_list_item_date;
      TextView doorbellListItemDate = ViewBindings.findChildViewById(rootView, id);
      if (doorbellListItemDate == null) {
        break missingId;
      }

      id = R.id.doorbell_list_item_previewiv;
      SelectableRoundedImageView doorbellListItemPreviewiv = ViewBindings.findChildViewById(rootView, id);
      if (doorbellListItemPreviewiv == null) {
        break missingId;
      }

      id = R.id.doorbell_list_item_r;
      // Assigned directly as a LinearLayout, so a view of another type under this id throws
      // ClassCastException rather than the missing-view exception.
      LinearLayout doorbellListItemR = ViewBindings.findChildViewById(rootView, id);
      if (doorbellListItemR == null) {
        break missingId;
      }

      id = R.id.doorbell_list_item_tag;
      TextView doorbellListItemTag = ViewBindings.findChildViewById(rootView, id);
      if (doorbellListItemTag == null) {
        break missingId;
      }

      id = R.id.doorbell_list_item_time;
      TextView doorbellListItemTime = ViewBindings.findChildViewById(rootView, id);
      if (doorbellListItemTime == null) {
        // For example, if the date, preview, doorbell_list_item_r and tag views are found but the
        // time view is not, id stays at doorbell_list_item_time and the exception names it.
        break missingId;
      }

      // Reached only when all five lookups succeeded.
      return new LayoutDeviceListLockbellItemCardBinding((LinearLayout) rootView, doorbellCard,
          doorbellListItemDate, doorbellListItemPreviewiv, doorbellListItemR, doorbellListItemTag,
          doorbellListItemTime);
    }
    // Runs only after a break, because success returns inside the labelled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
