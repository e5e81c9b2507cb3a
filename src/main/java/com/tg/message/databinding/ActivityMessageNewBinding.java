/*
 * Gives typed access to every widget of the activity_message_new layout through final fields, so
 * callers look each one up only once. A caller either inflates the layout through one of the two
 * inflate methods, both of which end in bind, or passes an already inflated root straight to bind.
 * bind resolves every required child id in a fixed order and wraps the included calendar control
 * in its own binding class. Only after all lookups succeed does it call the constructor, which
 * just stores the references. The first id that is not found stops the lookups and raises a
 * NullPointerException that names that id's resource, so an instance returned by bind has every
 * field set.
 */
package com.tg.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarView;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.tg.message.R;
import com.tg.message.msg.AiSentryNoMessageView;
import com.tg.message.msg.TGServiceErrorView;
import com.tg.message.msg.TGServiceOpenView;

/**
 * Implements ViewBinding, so getRoot is the single view a host hands to setContentView or returns
 * as its content; every other field points into the tree below that root.
 */
public final class ActivityMessageNewBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to RelativeLayout before storing
   * it here, and getRoot returns it unchanged.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final View adviewLine;

  @NonNull
  public final AiSentryNoMessageView aiSentryNoMessage;

  @NonNull
  public final ImageButton backToolbar;

  @NonNull
  public final Button btnDropDownRecyclerViewSubmit;

  @NonNull
  public final Button btnMessageDeleteLayoutDel;

  @NonNull
  public final ImageButton btnMessageDeleted;

  @NonNull
  public final TextView btnMessageDeletedCancel;

  @NonNull
  public final Button buySuperAi;

  /**
   * Holds a nested binding for the included calendar control layout, not a View, so widgets inside
   * that include are reached through this object's own fields.
   */
  @NonNull
  public final LayoutCalendarMessageControlBinding calendarControl;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final View dateRecyclerViewLine;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final LinearLayout deviceTypeFilterLayout;

  @NonNull
  public final ConstraintLayout dropDownMsgEvent;

  @NonNull
  public final RecyclerView dropDownMsgEventRecyclerView;

  @NonNull
  public final RecyclerView dropDownRecyclerView;

  @NonNull
  public final ConstraintLayout dropDownRecyclerViewLayout;

  @NonNull
  public final TGServiceErrorView errorLockService;

  @NonNull
  public final TGServiceOpenView errorOpenService;

  @NonNull
  public final RecyclerView eventTypeRecyclerView;

  @NonNull
  public final ImageView expandEventIcon;

  @NonNull
  public final RelativeLayout flEvent;

  @NonNull
  public final ImageView ivAiEmpty;

  @NonNull
  public final ImageView ivMessageEmpty;

  @NonNull
  public final ImageView ivMessageFilterTypeArrow;

  @NonNull
  public final LinearLayout layoutMessageFilterType;

  @NonNull
  public final LinearLayout llMessageBugAiTips;

  @NonNull
  public final LinearLayout llMessageEmpty;

  @NonNull
  public final RelativeLayout messageContentLayout;

  @NonNull
  public final RelativeLayout messageDeleteLayout;

  @NonNull
  public final TextView messageEventHide;

  @NonNull
  public final LinearLayout messageListFilterToolbar;

  @NonNull
  public final TGNativeView nativeAdView;

  @NonNull
  public final PullLoadMoreRecyclerView pullLoadMoreRecyclerview;

  @NonNull
  public final RelativeLayout rlAdviewContainer;

  @NonNull
  public final View selfRenderView;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvAiText;

  @NonNull
  public final TextView tvMessageDeleteLayoutNum;

  @NonNull
  public final TextView tvMessageEmpty;

  @NonNull
  public final TextView tvMessageFilterDeviceName;

  /**
   * Typed as ImageView despite its prefix, so only image methods are available on it; code that
   * treats it as a TextView will not compile.
   */
  @NonNull
  public final ImageView tvMessageFilterDeviceNameArrow;

  @NonNull
  public final TextView tvMessageFilterType;

  public ActivityMessageNewBinding(@NonNull RelativeLayout rootView, @NonNull View adviewLine,
      @NonNull AiSentryNoMessageView aiSentryNoMessage, @NonNull ImageButton backToolbar,
      @NonNull Button btnDropDownRecyclerViewSubmit, @NonNull Button btnMessageDeleteLayoutDel,
      @NonNull ImageButton btnMessageDeleted, @NonNull TextView btnMessageDeletedCancel,
      @NonNull Button buySuperAi, @NonNull LayoutCalendarMessageControlBinding calendarControl,
      @NonNull CalendarView calendarView, @NonNull View dateRecyclerViewLine,
      @NonNull TextView deviceName, @NonNull LinearLayout deviceTypeFilterLayout,
      @NonNull ConstraintLayout dropDownMsgEvent,
      @NonNull RecyclerView dropDownMsgEventRecyclerView,
      @NonNull RecyclerView dropDownRecyclerView,
      @NonNull ConstraintLayout dropDownRecyclerViewLayout,
      @NonNull TGServiceErrorView errorLockService, @NonNull TGServiceOpenView errorOpenService,
      @NonNull RecyclerView eventTypeRecyclerView, @NonNull ImageView expandEventIcon,
      @NonNull RelativeLayout flEvent, @NonNull ImageView ivAiEmpty,
      @NonNull ImageView ivMessageEmpty, @NonNull ImageView ivMessageFilterTypeArrow,
      @NonNull LinearLayout layoutMessageFilterType, @NonNull LinearLayout llMessageBugAiTips,
      @NonNull LinearLayout llMessageEmpty, @NonNull RelativeLayout messageContentLayout,
      @NonNull RelativeLayout messageDeleteLayout, @NonNull TextView messageEventHide,
      @NonNull LinearLayout messageListFilterToolbar, @NonNull TGNativeView nativeAdView,
      @NonNull PullLoadMoreRecyclerView pullLoadMoreRecyclerview,
      @NonNull RelativeLayout rlAdviewContainer, @NonNull View selfRenderView,
      @NonNull RelativeLayout toolbar, @NonNull TextView tvAiText,
      @NonNull TextView tvMessageDeleteLayoutNum, @NonNull TextView tvMessageEmpty,
      @NonNull TextView tvMessageFilterDeviceName, @NonNull ImageView tvMessageFilterDeviceNameArrow,
      @NonNull TextView tvMessageFilterType) {
    this.rootView = rootView;
    this.adviewLine = adviewLine;
    this.aiSentryNoMessage = aiSentryNoMessage;
    this.backToolbar = backToolbar;
    this.btnDropDownRecyclerViewSubmit = btnDropDownRecyclerViewSubmit;
    this.btnMessageDeleteLayoutDel = btnMessageDeleteLayoutDel;
    this.btnMessageDeleted = btnMessageDeleted;
    this.btnMessageDeletedCancel = btnMessageDeletedCancel;
    this.buySuperAi = buySuperAi;
    // Keeps the wrapper binding that bind built for the include, rather than the included root
    // view itself.
    this.calendarControl = calendarControl;
    this.calendarView = calendarView;
    this.dateRecyclerViewLine = dateRecyclerViewLine;
    this.deviceName = deviceName;
    this.deviceTypeFilterLayout = deviceTypeFilterLayout;
    this.dropDownMsgEvent = dropDownMsgEvent;
    this.dropDownMsgEventRecyclerView = dropDownMsgEventRecyclerView;
    this.dropDownRecyclerView = dropDownRecyclerView;
    this.dropDownRecyclerViewLayout = dropDownRecyclerViewLayout;
    this.errorLockService = errorLockService;
    this.errorOpenService = errorOpenService;
    this.eventTypeRecyclerView = eventTypeRecyclerView;
    this.expandEventIcon = expandEventIcon;
    this.flEvent = flEvent;
    this.ivAiEmpty = ivAiEmpty;
    this.ivMessageEmpty = ivMessageEmpty;
    this.ivMessageFilterTypeArrow = ivMessageFilterTypeArrow;
    this.layoutMessageFilterType = layoutMessageFilterType;
    this.llMessageBugAiTips = llMessageBugAiTips;
    this.llMessageEmpty = llMessageEmpty;
    this.messageContentLayout = messageContentLayout;
    this.messageDeleteLayout = messageDeleteLayout;
    this.messageEventHide = messageEventHide;
    this.messageListFilterToolbar = messageListFilterToolbar;
    this.nativeAdView = nativeAdView;
    this.pullLoadMoreRecyclerview = pullLoadMoreRecyclerview;
    this.rlAdviewContainer = rlAdviewContainer;
    this.selfRenderView = selfRenderView;
    this.toolbar = toolbar;
    this.tvAiText = tvAiText;
    this.tvMessageDeleteLayoutNum = tvMessageDeleteLayoutNum;
    this.tvMessageEmpty = tvMessageEmpty;
    this.tvMessageFilterDeviceName = tvMessageFilterDeviceName;
    this.tvMessageFilterDeviceNameArrow = tvMessageFilterDeviceNameArrow;
    this.tvMessageFilterType = tvMessageFilterType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout for the lifetime of the binding, so repeated calls never
    // re-inflate or re-search the tree.
    return rootView;
  }

  @NonNull
  public static ActivityMessageNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the layout's root layout params are not
    // resolved against any container until a caller adds the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot so that inflate returns the layout's own root instead
    // of the parent; a non-null parent still supplies the layout params generated for the root.
    View root = inflater.inflate(R.layout.activity_message_new, parent, false);
    // Attaching is done by hand after inflation, which keeps root pointing at the inflated layout
    // in both cases.
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; with a null parent this call
      // throws a NullPointerException before any binding is built.
      parent.addView(root);
    }
    // Binding happens after any attaching, so a lookup failure leaves the inflated root already
    // added to the parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds every required id, whether it came from inflate or from
   * a host that inflated the layout itself; the root must also be a RelativeLayout for the final
   * cast to succeed.
   */
  @NonNull
  public static ActivityMessageNewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed and can be turned into a resource name for the message.
    int id;
    // Each lookup assigns its id first and breaks out of this block on a miss, skipping the
    // constructor and landing on the throw; ids are checked in this fixed order, so if both
    // device_name and toolbar are absent the message names device_name because it is checked
    // earlier.
    missingId: {
      id = R.id.adview_line;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants,
      // not rootView itself, so an id placed on the root would not be found here.
      View adviewLine = ViewBindings.findChildViewById(rootView, id);
      if (adviewLine == null) {
        break missingId;
      }

      id = R.id.ai_sentry_no_message;
      // The generic return type is cast to the declared variable type on assignment, so a view of
      // a different class under this id throws ClassCastException instead of reaching the null
      // check.
      AiSentryNoMessageView aiSentryNoMessage = ViewBindings.findChildViewById(rootView, id);
      if (aiSentryNoMessage == null) {
        break missingId;
      }

      id = R.id.back_toolbar;
      ImageButton backToolbar = ViewBindings.findChildViewById(rootView, id);
      if (backToolbar == null) {
        break missingId;
      }

      id = R.id.btn_drop_down_recycler_view_submit;
      Button btnDropDownRecyclerViewSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnDropDownRecyclerViewSubmit == null) {
        break missingId;
      }

      id = R.id.btn_message_delete_layout_del;
      Button btnMessageDeleteLayoutDel = ViewBindings.findChildViewById(rootView, id);
      if (btnMessageDeleteLayoutDel == null) {
        break missingId;
      }

      id = R.id.btn_message_deleted;
      ImageButton btnMessageDeleted = ViewBindings.findChildViewById(rootView, id);
      if (btnMessageDeleted == null) {
        break missingId;
      }

      id = R.id.btn_message_deleted_cancel;
      TextView btnMessageDeletedCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnMessageDeletedCancel == null) {
        break missingId;
      }

      id = R.id.buy_super_ai;
      Button buySuperAi = ViewBindings.findChildViewById(rootView, id);
      if (buySuperAi == null) {
        break missingId;
      }

      id = R.id.calendarControl;
      // Looked up as a plain View because the id marks the root of an included layout rather than
      // a single widget.
      View calendarControl = ViewBindings.findChildViewById(rootView, id);
      if (calendarControl == null) {
        break missingId;
      }
      // The include is wrapped right after its null check, before the remaining ids are resolved,
      // so the wrapper exists by the time the constructor is called.
      LayoutCalendarMessageControlBinding binding_calendarControl = LayoutCalendarMessageControlBinding.bind(calendarControl);

      id = R.id.calendar_view;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.date_recycler_view_line;
      View dateRecyclerViewLine = ViewBindings.findChildViewById(rootView, id);
      if (dateRecyclerViewLine == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_type_filter_layout;
      LinearLayout deviceTypeFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeFilterLayout == null) {
        break missingId;
      }

      id = R.id.dropDownMsgEvent;
      ConstraintLayout dropDownMsgEvent = ViewBindings.findChildViewById(rootView, id);
      if (dropDownMsgEvent == null) {
        break missingId;
      }

      id = R.id.dropDownMsgEventRecyclerView;
      RecyclerView dropDownMsgEventRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dropDownMsgEventRecyclerView == null) {
        break missingId;
      }

      id = R.id.drop_down_recycler_view;
      RecyclerView dropDownRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dropDownRecyclerView == null) {
        break missingId;
      }

      id = R.id.drop_down_recycler_view_layout;
      ConstraintLayout dropDownRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (dropDownRecyclerViewLayout == null) {
        break missingId;
      }

      id = R.id.error_lock_service;
      TGServiceErrorView errorLockService = ViewBindings.findChildViewById(rootView, id);
      if (errorLockService == null) {
        break missingId;
      }

      id = R.id.error_open_service;
      TGServiceOpenView errorOpenService = ViewBindings.findChildViewById(rootView, id);
      if (errorOpenService == null) {
        break missingId;
      }

      id = R.id.event_type_recycler_view;
      RecyclerView eventTypeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventTypeRecyclerView == null) {
        break missingId;
      }

      id = R.id.expandEventIcon;
      ImageView expandEventIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandEventIcon == null) {
        break missingId;
      }

      id = R.id.fl_event;
      RelativeLayout flEvent = ViewBindings.findChildViewById(rootView, id);
      if (flEvent == null) {
        break missingId;
      }

      id = R.id.iv_ai_empty;
      ImageView ivAiEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivAiEmpty == null) {
        break missingId;
      }

      id = R.id.iv_message_empty;
      ImageView ivMessageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivMessageEmpty == null) {
        break missingId;
      }

      id = R.id.iv_message_filter_type_arrow;
      ImageView ivMessageFilterTypeArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivMessageFilterTypeArrow == null) {
        break missingId;
      }

      id = R.id.layout_message_filter_type;
      LinearLayout layoutMessageFilterType = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageFilterType == null) {
        break missingId;
      }

      id = R.id.ll_message_bug_ai_tips;
      LinearLayout llMessageBugAiTips = ViewBindings.findChildViewById(rootView, id);
      if (llMessageBugAiTips == null) {
        break missingId;
      }

      id = R.id.ll_message_empty;
      LinearLayout llMessageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llMessageEmpty == null) {
        break missingId;
      }

      id = R.id.message_content_layout;
      RelativeLayout messageContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageContentLayout == null) {
        break missingId;
      }

      id = R.id.message_delete_layout;
      RelativeLayout messageDeleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageDeleteLayout == null) {
        break missingId;
      }

      id = R.id.messageEventHide;
      TextView messageEventHide = ViewBindings.findChildViewById(rootView, id);
      if (messageEventHide == null) {
        break missingId;
      }

      id = R.id.message_list_filter_toolbar;
      LinearLayout messageListFilterToolbar = ViewBindings.findChildViewById(rootView, id);
      if (messageListFilterToolbar == null) {
        break missingId;
      }

      id = R.id.native_ad_view;
      TGNativeView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.pull_load_more_recyclerview;
      // Bound with the library view's own class, so the field exposes that widget's API rather
      // than a plain RecyclerView.
      PullLoadMoreRecyclerView pullLoadMoreRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (pullLoadMoreRecyclerview == null) {
        break missingId;
      }

      id = R.id.rl_adview_container;
      RelativeLayout rlAdviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlAdviewContainer == null) {
        break missingId;
      }

      id = R.id.self_render_view;
      View selfRenderView = ViewBindings.findChildViewById(rootView, id);
      if (selfRenderView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_ai_text;
      TextView tvAiText = ViewBindings.findChildViewById(rootView, id);
      if (tvAiText == null) {
        break missingId;
      }

      id = R.id.tv_message_delete_layout_num;
      TextView tvMessageDeleteLayoutNum = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageDeleteLayoutNum == null) {
        break missingId;
      }

      id = R.id.tv_message_empty;
      TextView tvMessageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageEmpty == null) {
        break missingId;
      }

      id = R.id.tv_message_filter_device_name;
      TextView tvMessageFilterDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageFilterDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_message_filter_device_name_arrow;
      ImageView tvMessageFilterDeviceNameArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageFilterDeviceNameArrow == null) {
        break missingId;
      }

      id = R.id.tv_message_filter_type;
      TextView tvMessageFilterType = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageFilterType == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a non-null view; the cast requires the
      // layout root to be a RelativeLayout and throws ClassCastException otherwise, even after all
      // child ids were found.
      return new ActivityMessageNewBinding((RelativeLayout) rootView, adviewLine,
          aiSentryNoMessage, backToolbar, btnDropDownRecyclerViewSubmit, btnMessageDeleteLayoutDel,
          btnMessageDeleted, btnMessageDeletedCancel, buySuperAi, binding_calendarControl,
          calendarView, dateRecyclerViewLine, deviceName, deviceTypeFilterLayout, dropDownMsgEvent,
          dropDownMsgEventRecyclerView, dropDownRecyclerView, dropDownRecyclerViewLayout,
          errorLockService, errorOpenService, eventTypeRecyclerView, expandEventIcon, flEvent,
          ivAiEmpty, ivMessageEmpty, ivMessageFilterTypeArrow, layoutMessageFilterType,
          llMessageBugAiTips, llMessageEmpty, messageContentLayout, messageDeleteLayout,
          messageEventHide, messageListFilterToolbar, nativeAdView, pullLoadMoreRecyclerview,
          rlAdviewContainer, selfRenderView, toolbar, tvAiText, tvMessageDeleteLayoutNum,
          tvMessageEmpty, tvMessageFilterDeviceName, tvMessageFilterDeviceNameArrow,
          tvMessageFilterType);
    }
    // Converts the failing numeric id into its full resource name, in the form package:type/entry,
    // so the message names the missing view, for example an id entry such as toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException to signal the missing required view; the caller gets no
    // partial binding, and when inflate was called with attachToParent set, the root remains in
    // the parent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
