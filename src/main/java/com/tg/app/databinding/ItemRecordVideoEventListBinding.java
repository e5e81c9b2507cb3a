/*
 * Gives typed access to the item_record_video_event_list layout: an event image, name and time
 * texts, and a lock image under a ConstraintLayout root. The inflate overloads build the tree and
 * delegate to bind, which resolves the four children in declaration order and constructs the
 * binding. A binding holds references only, so setting text or images through its fields changes
 * the views of that one tree.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class ItemRecordVideoEventListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView eventImg;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final ImageView ivRecordEventLock;

  public ItemRecordVideoEventListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView eventImg, @NonNull TextView eventName, @NonNull TextView eventTime,
      @NonNull ImageView ivRecordEventLock) {
    this.rootView = rootView;
    this.eventImg = eventImg;
    this.eventName = eventName;
    this.eventTime = eventTime;
    this.ivRecordEventLock = ivRecordEventLock;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordVideoEventListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordVideoEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while the view stays detached. attachToParent true adds it
    // with addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_record_video_event_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordVideoEventListBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Checks run eventImg, eventName, eventTime, then iv_record_event_lock. A layout missing both
    // eventTime and the lock image reports eventTime, because that is the first failure.
    missingId: {
      id = R.id.eventImg;
      ImageView eventImg = ViewBindings.findChildViewById(rootView, id);
      if (eventImg == null) {
        break missingId;
      }

      id = R.id.eventName;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.eventTime;
      TextView eventTime = ViewBindings.findChildViewById(rootView, id);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.iv_record_event_lock;
      ImageView ivRecordEventLock = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordEventLock == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all four
      // children were found.
      return new ItemRecordVideoEventListBinding((ConstraintLayout) rootView, eventImg, eventName,
          eventTime, ivRecordEventLock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
