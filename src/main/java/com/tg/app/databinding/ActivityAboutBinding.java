/*
 * Holds typed references to the views of the activity_about layout. Both inflate overloads funnel
 * into bind, which resolves each of fourteen child IDs under the root. bind fails fast with a
 * NullPointerException naming the first missing ID, wraps the toolbar view in its own
 * ToolbarBinding, and passes everything to the constructor. getRoot exposes the RelativeLayout
 * that bind received.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

/**
 * View binding for R.layout.activity_about.
 */
public final class ActivityAboutBinding implements ViewBinding {

    /**
     * The view bind was given, returned by getRoot; when built through inflate it is the inflated
     * layout's top-level view.
     */
    @NonNull public final RelativeLayout root;

    @NonNull public final SettingItemTextView aboutMe;
    @NonNull public final SettingItemTextView adConfig;
    @NonNull public final TextView appDateVersion;
    @NonNull public final ImageView appIcon;
    @NonNull public final TextView appName;
    @NonNull public final SettingItemTextView contactUs;
    @NonNull public final SettingItemSwitchView individuationAdMenu;
    @NonNull public final LinearLayout logoRoot;
    @NonNull public final LinearLayout protocol;
    @NonNull public final ImageView rightArrow;
    @NonNull public final LinearLayout rlAboutLayout;
    /**
     * A nested binding rather than a view; the toolbar's own children are reached through its
     * fields.
     */
    @NonNull public final ToolbarBinding toolbar;
    @NonNull public final TextView tvAboutVersion;
    @NonNull public final TextView tvAboutVersionTips;

    /**
     * Stores references only, with no lookup or validation, so the arguments should be the views
     * of one activity_about tree as bind supplies them.
     */
    public ActivityAboutBinding(
            @NonNull RelativeLayout root,
            @NonNull SettingItemTextView aboutMe,
            @NonNull SettingItemTextView adConfig,
            @NonNull TextView appDateVersion,
            @NonNull ImageView appIcon,
            @NonNull TextView appName,
            @NonNull SettingItemTextView contactUs,
            @NonNull SettingItemSwitchView individuationAdMenu,
            @NonNull LinearLayout logoRoot,
            @NonNull LinearLayout protocol,
            @NonNull ImageView rightArrow,
            @NonNull LinearLayout rlAboutLayout,
            @NonNull ToolbarBinding toolbar,
            @NonNull TextView tvAboutVersion,
            @NonNull TextView tvAboutVersionTips) {
        this.root = root;
        this.aboutMe = aboutMe;
        this.adConfig = adConfig;
        this.appDateVersion = appDateVersion;
        this.appIcon = appIcon;
        this.appName = appName;
        this.contactUs = contactUs;
        this.individuationAdMenu = individuationAdMenu;
        this.logoRoot = logoRoot;
        this.protocol = protocol;
        this.rightArrow = rightArrow;
        this.rlAboutLayout = rlAboutLayout;
        this.toolbar = toolbar;
        this.tvAboutVersion = tvAboutVersion;
        this.tvAboutVersionTips = tvAboutVersionTips;
    }

    /**
     * Narrows ViewBinding's View return type to RelativeLayout, so callers can use layout-specific
     * methods without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * With a null parent the inflater has no container to build LayoutParams from, so the root's
     * layout_ attributes are not applied.
     */
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent, when given, only supplies LayoutParams; attachToParent true with a null parent
     * throws NullPointerException at addView.
     */
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so the view is not added during inflation; adding it
        // manually below keeps the value passed to bind the inflated view rather than the parent.
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the root of an activity_about tree: IDs are searched among the views under
     * it, and bind stops at the first absent one.
     */
    @NonNull
    public static ActivityAboutBinding bind(@NonNull View rootView) {
        // Reused for every lookup so the thrown message can name whichever ID was being resolved
        // when the check failed.
        int id;

        id = R.id.about_me;
        SettingItemTextView aboutMe = ViewBindings.findChildViewById(rootView, id);
        if (aboutMe == null) {
            // getResourceName yields the full package:type/entry name, so the message identifies
            // the layout ID rather than a raw integer.
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.adConfig;
        SettingItemTextView adConfig = ViewBindings.findChildViewById(rootView, id);
        if (adConfig == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.app_date_version;
        TextView appDateVersion = ViewBindings.findChildViewById(rootView, id);
        if (appDateVersion == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.app_icon;
        ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
        if (appIcon == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.app_name;
        TextView appName = ViewBindings.findChildViewById(rootView, id);
        if (appName == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.contact_us;
        SettingItemTextView contactUs = ViewBindings.findChildViewById(rootView, id);
        if (contactUs == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.individuationAdMenu;
        // findChildViewById is generic, so the cast happens at this assignment; a view of another
        // class under this ID throws ClassCastException here.
        SettingItemSwitchView individuationAdMenu = ViewBindings.findChildViewById(rootView, id);
        if (individuationAdMenu == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.logoRoot;
        LinearLayout logoRoot = ViewBindings.findChildViewById(rootView, id);
        if (logoRoot == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.protocol;
        LinearLayout protocol = ViewBindings.findChildViewById(rootView, id);
        if (protocol == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.right_arrow;
        ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
        if (rightArrow == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.rl_about_layout;
        LinearLayout rlAboutLayout = ViewBindings.findChildViewById(rootView, id);
        if (rlAboutLayout == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.toolbar;
        // Kept as a plain View because it is handed to ToolbarBinding.bind, which builds the
        // nested binding from it.
        View toolbarView = ViewBindings.findChildViewById(rootView, id);
        if (toolbarView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // Runs after the toolbar null check, so ToolbarBinding.bind never receives null from here.
        ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);
        id = R.id.tv_about_version;
        TextView tvAboutVersion = ViewBindings.findChildViewById(rootView, id);
        if (tvAboutVersion == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.tv_about_version_tips;
        TextView tvAboutVersionTips = ViewBindings.findChildViewById(rootView, id);
        if (tvAboutVersionTips == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Reached only when all fourteen lookups succeeded; the cast relies on the layout root
        // being a RelativeLayout.
        return new ActivityAboutBinding((RelativeLayout) rootView, aboutMe, adConfig, appDateVersion,
                appIcon, appName, contactUs, individuationAdMenu, logoRoot, protocol, rightArrow,
                rlAboutLayout, toolbar, tvAboutVersion, tvAboutVersionTips);
    }
}
