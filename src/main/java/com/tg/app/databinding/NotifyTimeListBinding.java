/*
 * Gives typed access to the notify_time_list layout: its RelativeLayout root and the TGListView
 * found under interval_list. inflate builds the tree and hands the root to bind. bind checks
 * interval_list only, so an exception from it always names that id.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;
import com.widget.TGListView;

public final class NotifyTimeListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TGListView intervalList;

  /**
   * Refers to the same object as rootView: bind sets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout llScanQrcodeLayout;

  public NotifyTimeListBinding(@NonNull RelativeLayout rootView, @NonNull TGListView intervalList,
      @NonNull RelativeLayout llScanQrcodeLayout) {
    this.rootView = rootView;
    this.intervalList = intervalList;
    this.llScanQrcodeLayout = llScanQrcodeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyTimeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotifyTimeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies the root's layout params. Passing attachToParent as true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.notify_time_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotifyTimeListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.interval_list;
      TGListView intervalList = ViewBindings.findChildViewById(rootView, id);
      if (intervalList == null) {
        break missingId;
      }

      // A root of another class fails here with ClassCastException, before the missing-id path can
      // apply.
      RelativeLayout llScanQrcodeLayout = (RelativeLayout) rootView;

      return new NotifyTimeListBinding((RelativeLayout) rootView, intervalList, llScanQrcodeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
