package com.ixdevex.icam.core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.core.widget.R;
import com.ixdevex.icam.core.widget.calendar.CalendarViewLanscape;

public final class DialogCalendarHorizonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CalendarViewLanscape calendarRoot;

  private DialogCalendarHorizonBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarViewLanscape calendarRoot) {
    this.rootView = rootView;
    this.calendarRoot = calendarRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCalendarHorizonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCalendarHorizonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_calendar_horizon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCalendarHorizonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.calendarRoot;
      CalendarViewLanscape calendarRoot = ViewBindings.findChildViewById(rootView, id);
      if (calendarRoot == null) {
        break missingId;
      }

      return new DialogCalendarHorizonBinding((LinearLayout) rootView, calendarRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
