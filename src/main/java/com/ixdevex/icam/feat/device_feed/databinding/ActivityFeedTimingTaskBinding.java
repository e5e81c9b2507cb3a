package com.ixdevex.icam.feat.device_feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_feed.R;

public final class ActivityFeedTimingTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox itemSlowFeeding;

  @NonNull
  public final TextView submit;

  @NonNull
  public final RecyclerView taskList;

  @NonNull
  public final TextView emptyHint;

  private ActivityFeedTimingTaskBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox itemSlowFeeding,
      @NonNull TextView submit,
      @NonNull RecyclerView taskList,
      @NonNull TextView emptyHint) {
    this.rootView = rootView;
    this.itemSlowFeeding = itemSlowFeeding;
    this.submit = submit;
    this.taskList = taskList;
    this.emptyHint = emptyHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedTimingTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedTimingTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_feed_timing_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedTimingTaskBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_slow_feeding;
      CheckBox itemSlowFeeding = ViewBindings.findChildViewById(rootView, id);
      if (itemSlowFeeding == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.taskList;
      RecyclerView taskList = ViewBindings.findChildViewById(rootView, id);
      if (taskList == null) {
        break missingId;
      }

      id = R.id.emptyHint;
      TextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      return new ActivityFeedTimingTaskBinding((LinearLayout) rootView, itemSlowFeeding, submit, taskList, emptyHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
