package com.ixdevex.icam.feat.device_feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_feed.R;

public final class ActivityFeedTimingTaskDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView timingTime;

  @NonNull
  public final TextView feedAmount;

  @NonNull
  public final RecyclerView dateList;

  @NonNull
  public final TextView feedAmountTitle;

  private ActivityFeedTimingTaskDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView timingTime,
      @NonNull TextView feedAmount,
      @NonNull RecyclerView dateList,
      @NonNull TextView feedAmountTitle) {
    this.rootView = rootView;
    this.timingTime = timingTime;
    this.feedAmount = feedAmount;
    this.dateList = dateList;
    this.feedAmountTitle = feedAmountTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedTimingTaskDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedTimingTaskDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_feed_timing_task_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedTimingTaskDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.timingTime;
      TextView timingTime = ViewBindings.findChildViewById(rootView, id);
      if (timingTime == null) {
        break missingId;
      }

      id = R.id.feedAmount;
      TextView feedAmount = ViewBindings.findChildViewById(rootView, id);
      if (feedAmount == null) {
        break missingId;
      }

      id = R.id.dateList;
      RecyclerView dateList = ViewBindings.findChildViewById(rootView, id);
      if (dateList == null) {
        break missingId;
      }

      id = R.id.feedAmountTitle;
      TextView feedAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedAmountTitle == null) {
        break missingId;
      }

      return new ActivityFeedTimingTaskDetailsBinding((LinearLayout) rootView, timingTime, feedAmount, dateList, feedAmountTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
