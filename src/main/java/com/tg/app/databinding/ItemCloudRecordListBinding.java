/*
 * Gives typed access to the root and three text views of the item_cloud_record_list layout. Both
 * inflate overloads build the view tree and pass it to bind, which resolves each child and
 * constructs the binding. bind also works on a view that was inflated elsewhere. The fields are
 * final, so a binding stays tied to the one tree it came from.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class ItemCloudRecordListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Same object as rootView, because bind casts the root instead of searching for a child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView download;

  @NonNull
  public final TextView downloadStop;

  @NonNull
  public final TextView start;

  public ItemCloudRecordListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull TextView download,
      @NonNull TextView downloadStop, @NonNull TextView start) {
    this.rootView = rootView;
    this.container = container;
    this.download = download;
    this.downloadStop = downloadStop;
    this.start = start;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCloudRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCloudRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // without adding the view. addView attaches it only when asked, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.item_cloud_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCloudRecordListBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Suppose download exists but download_stop does not. The break leaves id at
    // R.id.download_stop, so that ID is named and start is never checked.
    missingId: {
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.download;
      TextView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.download_stop;
      TextView downloadStop = ViewBindings.findChildViewById(rootView, id);
      if (downloadStop == null) {
        break missingId;
      }

      id = R.id.start;
      TextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      return new ItemCloudRecordListBinding((RelativeLayout) rootView, container, download,
          downloadStop, start);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
