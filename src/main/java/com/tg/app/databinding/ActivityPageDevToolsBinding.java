/*
 * Binds the views of the activity_page_dev_tools layout to typed fields so callers reach each
 * widget without their own lookups. Callers either call inflate, which builds the layout from
 * R.layout.activity_page_dev_tools and can add it to a parent, or call bind on a view tree they
 * already have; both routes end in bind. bind looks up twenty-one required child views by id in a
 * fixed order and passes them, with the root, to the constructor. If any lookup fails, no binding
 * is built and a NullPointerException names the first missing id.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

/**
 * Every field is final and set once by the constructor, and each is non-null when the instance
 * comes from bind.
 */
public final class ActivityPageDevToolsBinding implements ViewBinding {
  /**
   * Outer RelativeLayout of the inflated layout; getRoot returns it, and bind fills it by casting
   * the view it was given.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton backToolbar;

  @NonNull
  public final Spinner deviceListPageStyleSelect;

  @NonNull
  public final TextView deviceListPageStyleTv;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final Spinner homePageStyleSelect;

  @NonNull
  public final TextView homePageStyleTv;

  @NonNull
  public final RelativeLayout layoutDebug;

  @NonNull
  public final Spinner loginLayoutSelect;

  @NonNull
  public final Spinner minePageStyleSelect;

  @NonNull
  public final TextView minePageStyleTv;

  @NonNull
  public final Spinner pageElementStyleButtonSelect;

  @NonNull
  public final TextView pageElementStyleButtonTv;

  @NonNull
  public final Spinner pageElementStyleEdittextSelect;

  @NonNull
  public final TextView pageElementStyleEdittextTv;

  @NonNull
  public final Spinner pageElementStyleWechatButtonSelect;

  @NonNull
  public final TextView pageElementStyleWechatButtonTv;

  @NonNull
  public final TextView pageLayoutSelectTv;

  @NonNull
  public final Switch pageUiLayoutSwitch;

  @NonNull
  public final TextView pageUiSwitchTv;

  @NonNull
  public final TextView restartAppTv;

  @NonNull
  public final RelativeLayout toolbar;

  /**
   * Stores the views as given without checking them; only bind verifies that each one exists
   * before calling this, so direct callers must supply non-null views themselves.
   */
  public ActivityPageDevToolsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backToolbar, @NonNull Spinner deviceListPageStyleSelect,
      @NonNull TextView deviceListPageStyleTv, @NonNull TextView deviceName,
      @NonNull Spinner homePageStyleSelect, @NonNull TextView homePageStyleTv,
      @NonNull RelativeLayout layoutDebug, @NonNull Spinner loginLayoutSelect,
      @NonNull Spinner minePageStyleSelect, @NonNull TextView minePageStyleTv,
      @NonNull Spinner pageElementStyleButtonSelect, @NonNull TextView pageElementStyleButtonTv,
      @NonNull Spinner pageElementStyleEdittextSelect, @NonNull TextView pageElementStyleEdittextTv,
      @NonNull Spinner pageElementStyleWechatButtonSelect,
      @NonNull TextView pageElementStyleWechatButtonTv, @NonNull TextView pageLayoutSelectTv,
      @NonNull Switch pageUiLayoutSwitch, @NonNull TextView pageUiSwitchTv,
      @NonNull TextView restartAppTv, @NonNull RelativeLayout toolbar) {
    this.rootView = rootView;
    this.backToolbar = backToolbar;
    this.deviceListPageStyleSelect = deviceListPageStyleSelect;
    this.deviceListPageStyleTv = deviceListPageStyleTv;
    this.deviceName = deviceName;
    this.homePageStyleSelect = homePageStyleSelect;
    this.homePageStyleTv = homePageStyleTv;
    this.layoutDebug = layoutDebug;
    this.loginLayoutSelect = loginLayoutSelect;
    this.minePageStyleSelect = minePageStyleSelect;
    this.minePageStyleTv = minePageStyleTv;
    this.pageElementStyleButtonSelect = pageElementStyleButtonSelect;
    this.pageElementStyleButtonTv = pageElementStyleButtonTv;
    this.pageElementStyleEdittextSelect = pageElementStyleEdittextSelect;
    this.pageElementStyleEdittextTv = pageElementStyleEdittextTv;
    this.pageElementStyleWechatButtonSelect = pageElementStyleWechatButtonSelect;
    this.pageElementStyleWechatButtonTv = pageElementStyleWechatButtonTv;
    this.pageLayoutSelectTv = pageLayoutSelectTv;
    this.pageUiLayoutSwitch = pageUiLayoutSwitch;
    this.pageUiSwitchTv = pageUiSwitchTv;
    this.restartAppTv = restartAppTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPageDevToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is not
    // attached, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPageDevToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, while
    // attachToRoot false makes inflate return the layout's own root instead of the parent, which
    // is the view bind needs.
    View root = inflater.inflate(R.layout.activity_page_dev_tools, parent, false);
    // Attaching happens here, after inflation; with attachToParent true the parent must be
    // non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required child of rootView by id and returns a binding holding all of them, or
   * throws if any is absent; the lookup order decides which id is reported when several are
   * missing.
   */
  @NonNull
  public static ActivityPageDevToolsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    // Each failed check breaks out of this labelled block, skipping the return at its end and
    // falling through to the exception code after it.
    missingId: {
      id = R.id.back_toolbar;
      // findChildViewById returns null when no view with this id lies under rootView; its result
      // is cast to the local's type, so a view with the right id but a different widget class
      // fails with ClassCastException, not null.
      ImageButton backToolbar = ViewBindings.findChildViewById(rootView, id);
      if (backToolbar == null) {
        break missingId;
      }

      id = R.id.device_list_page_style_select;
      Spinner deviceListPageStyleSelect = ViewBindings.findChildViewById(rootView, id);
      if (deviceListPageStyleSelect == null) {
        break missingId;
      }

      id = R.id.device_list_page_style_tv;
      TextView deviceListPageStyleTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceListPageStyleTv == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.home_page_style_select;
      Spinner homePageStyleSelect = ViewBindings.findChildViewById(rootView, id);
      if (homePageStyleSelect == null) {
        break missingId;
      }

      id = R.id.home_page_style_tv;
      TextView homePageStyleTv = ViewBindings.findChildViewById(rootView, id);
      if (homePageStyleTv == null) {
        break missingId;
      }

      id = R.id.layout_debug;
      RelativeLayout layoutDebug = ViewBindings.findChildViewById(rootView, id);
      if (layoutDebug == null) {
        break missingId;
      }

      id = R.id.login_layout_select;
      Spinner loginLayoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (loginLayoutSelect == null) {
        break missingId;
      }

      id = R.id.mine_page_style_select;
      Spinner minePageStyleSelect = ViewBindings.findChildViewById(rootView, id);
      if (minePageStyleSelect == null) {
        break missingId;
      }

      id = R.id.mine_page_style_tv;
      TextView minePageStyleTv = ViewBindings.findChildViewById(rootView, id);
      if (minePageStyleTv == null) {
        break missingId;
      }

      id = R.id.page_element_style_button_select;
      Spinner pageElementStyleButtonSelect = ViewBindings.findChildViewById(rootView, id);
      if (pageElementStyleButtonSelect == null) {
        break missingId;
      }

      id = R.id.page_element_style_button_tv;
      TextView pageElementStyleButtonTv = ViewBindings.findChildViewById(rootView, id);
      if (pageElementStyleButtonTv == null) {
        break missingId;
      }

      id = R.id.page_element_style_edittext_select;
      Spinner pageElementStyleEdittextSelect = ViewBindings.findChildViewById(rootView, id);
      if (pageElementStyleEdittextSelect == null) {
        break missingId;
      }

      id = R.id.page_element_style_edittext_tv;
      TextView pageElementStyleEdittextTv = ViewBindings.findChildViewById(rootView, id);
      if (pageElementStyleEdittextTv == null) {
        break missingId;
      }

      id = R.id.page_element_style_wechat_button_select;
      Spinner pageElementStyleWechatButtonSelect = ViewBindings.findChildViewById(rootView, id);
      if (pageElementStyleWechatButtonSelect == null) {
        break missingId;
      }

      id = R.id.page_element_style_wechat_button_tv;
      TextView pageElementStyleWechatButtonTv = ViewBindings.findChildViewById(rootView, id);
      if (pageElementStyleWechatButtonTv == null) {
        break missingId;
      }

      id = R.id.page_layout_select_tv;
      TextView pageLayoutSelectTv = ViewBindings.findChildViewById(rootView, id);
      if (pageLayoutSelectTv == null) {
        break missingId;
      }

      id = R.id.page_ui_layout_switch;
      Switch pageUiLayoutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pageUiLayoutSwitch == null) {
        break missingId;
      }

      id = R.id.page_ui_switch_tv;
      TextView pageUiSwitchTv = ViewBindings.findChildViewById(rootView, id);
      if (pageUiSwitchTv == null) {
        break missingId;
      }

      id = R.id.restart_app_tv;
      TextView restartAppTv = ViewBindings.findChildViewById(rootView, id);
      if (restartAppTv == null) {
        break missingId;
      }

      // The toolbar here is found as a RelativeLayout and stored directly, unlike layouts that
      // wrap their toolbar child in a nested binding.
      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the cast requires the root itself to
      // be a RelativeLayout, otherwise a ClassCastException is thrown at this point.
      return new ActivityPageDevToolsBinding((RelativeLayout) rootView, backToolbar,
          deviceListPageStyleSelect, deviceListPageStyleTv, deviceName, homePageStyleSelect,
          homePageStyleTv, layoutDebug, loginLayoutSelect, minePageStyleSelect, minePageStyleTv,
          pageElementStyleButtonSelect, pageElementStyleButtonTv, pageElementStyleEdittextSelect,
          pageElementStyleEdittextTv, pageElementStyleWechatButtonSelect,
          pageElementStyleWechatButtonTv, pageLayoutSelectTv, pageUiLayoutSwitch, pageUiSwitchTv,
          restartAppTv, toolbar);
    }
    // id still holds the id of the lookup that failed; getResourceName turns it into a
    // package:type/entry name, so a missing device_name view gives a message ending in
    // ":id/device_name".
    String missingId = rootView.getResources().getResourceName(id);
    // A required view absent from the layout is reported as a NullPointerException, with the
    // resource name appended so the failing id is readable.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
