package com.ixdevex.icam.core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.core.widget.R;
import com.kizitonwose.calendar.view.CalendarView;

public final class LayoutCalendarLanscapeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CalendarView calendar;

  @NonNull
  public final LayoutCalendarWeekBinding weekTitleLayout;

  @NonNull
  public final TextView yearMonthTitle;

  @NonNull
  public final ImageView lastMonth;

  @NonNull
  public final ImageView nextMonth;

  @NonNull
  public final LinearLayout calendarRoot;

  private LayoutCalendarLanscapeBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarView calendar,
      @NonNull LayoutCalendarWeekBinding weekTitleLayout,
      @NonNull TextView yearMonthTitle,
      @NonNull ImageView lastMonth,
      @NonNull ImageView nextMonth,
      @NonNull LinearLayout calendarRoot) {
    this.rootView = rootView;
    this.calendar = calendar;
    this.weekTitleLayout = weekTitleLayout;
    this.yearMonthTitle = yearMonthTitle;
    this.lastMonth = lastMonth;
    this.nextMonth = nextMonth;
    this.calendarRoot = calendarRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCalendarLanscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCalendarLanscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_calendar_lanscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCalendarLanscapeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.calendar;
      CalendarView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.weekTitleLayout;
      View weekTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (weekTitleLayout == null) {
        break missingId;
      }
      LayoutCalendarWeekBinding binding_weekTitleLayout = LayoutCalendarWeekBinding.bind(weekTitleLayout);

      id = R.id.yearMonthTitle;
      TextView yearMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (yearMonthTitle == null) {
        break missingId;
      }

      id = R.id.lastMonth;
      ImageView lastMonth = ViewBindings.findChildViewById(rootView, id);
      if (lastMonth == null) {
        break missingId;
      }

      id = R.id.nextMonth;
      ImageView nextMonth = ViewBindings.findChildViewById(rootView, id);
      if (nextMonth == null) {
        break missingId;
      }

      id = R.id.calendarRoot;
      LinearLayout calendarRoot = ViewBindings.findChildViewById(rootView, id);
      if (calendarRoot == null) {
        break missingId;
      }

      return new LayoutCalendarLanscapeBinding((LinearLayout) rootView, calendar, binding_weekTitleLayout, yearMonthTitle, lastMonth, nextMonth, calendarRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
