/*
 * Wraps the activity_account layout in typed fields: twelve child views, one of them the toolbar
 * held as a nested ToolbarBinding, plus the RelativeLayout root. inflate creates the view tree and
 * delegates to bind. bind resolves the IDs in the order the fields are declared, throws
 * NullPointerException on the first one absent, and only then builds the instance.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

/** View binding for R.layout.activity_account. */
public final class ActivityAccountBinding implements ViewBinding {

    /**
     * Returned from getRoot; it is the view passed to bind, cast to RelativeLayout.
     */
    @NonNull public final RelativeLayout root;

    /**
     * The buttons and frames below come from findChildViewById with no check of their state; bind
     * enforces only their presence and type.
     */
    @NonNull public final Button about;
    @NonNull public final Button btnAccountToolbox;
    @NonNull public final Button deviceInfo;
    @NonNull public final Button help;
    @NonNull public final FrameLayout lfAbout;
    @NonNull public final FrameLayout lfVideoplay;
    @NonNull public final Button logout;
    @NonNull public final TextView networktv;
    @NonNull public final Button notification;
    /**
     * Nested binding for the view under R.id.toolbar, not the view itself.
     */
    @NonNull public final ToolbarBinding toolbar;
    @NonNull public final TextView tvAccountAppVersion;
    @NonNull public final Button videoPlayAuto;

    /**
     * Assigns references as given; bind is the path that checks them first.
     */
    public ActivityAccountBinding(@NonNull RelativeLayout root,
            @NonNull Button about,
            @NonNull Button btnAccountToolbox,
            @NonNull Button deviceInfo,
            @NonNull Button help,
            @NonNull FrameLayout lfAbout,
            @NonNull FrameLayout lfVideoplay,
            @NonNull Button logout,
            @NonNull TextView networktv,
            @NonNull Button notification,
            @NonNull ToolbarBinding toolbar,
            @NonNull TextView tvAccountAppVersion,
            @NonNull Button videoPlayAuto) {
        this.root = root;
        this.about = about;
        this.btnAccountToolbox = btnAccountToolbox;
        this.deviceInfo = deviceInfo;
        this.help = help;
        this.lfAbout = lfAbout;
        this.lfVideoplay = lfVideoplay;
        this.logout = logout;
        this.networktv = networktv;
        this.notification = notification;
        this.toolbar = toolbar;
        this.tvAccountAppVersion = tvAccountAppVersion;
        this.videoPlayAuto = videoPlayAuto;
    }

    /**
     * Covariant override: callers get a RelativeLayout without casting.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Delegates with a null parent and no attachment, so the caller must add getRoot to a
     * container itself.
     */
    @NonNull
    public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the return value the new view, not parent;
        // layout params still come from parent when it is non-null.
        View root = inflater.inflate(R.layout.activity_account, parent, false);
        // A true flag with a null parent fails here with NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAccountBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each lookup and read only in the error message, which keeps
        // that message tied to the view that was missing.
        id = R.id.about;
        Button about = ViewBindings.findChildViewById(rootView, id);
        // A mismatched layout therefore fails at bind time rather than when the field is first
        // used.
        if (about == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.btn_account_toolbox;
        Button btnAccountToolbox = ViewBindings.findChildViewById(rootView, id);
        if (btnAccountToolbox == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.device_info;
        Button deviceInfo = ViewBindings.findChildViewById(rootView, id);
        if (deviceInfo == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.help;
        Button help = ViewBindings.findChildViewById(rootView, id);
        if (help == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.lf_about;
        FrameLayout lfAbout = ViewBindings.findChildViewById(rootView, id);
        if (lfAbout == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.lf_videoplay;
        FrameLayout lfVideoplay = ViewBindings.findChildViewById(rootView, id);
        if (lfVideoplay == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.logout;
        Button logout = ViewBindings.findChildViewById(rootView, id);
        if (logout == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.networktv;
        TextView networktv = ViewBindings.findChildViewById(rootView, id);
        if (networktv == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.notification;
        Button notification = ViewBindings.findChildViewById(rootView, id);
        if (notification == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.toolbar;
        // Kept as a generic View since only ToolbarBinding.bind interprets it.
        View toolbarView = ViewBindings.findChildViewById(rootView, id);
        if (toolbarView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // The nested bind is called only after the null check above it.
        ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);
        id = R.id.tv_account_app_version;
        TextView tvAccountAppVersion = ViewBindings.findChildViewById(rootView, id);
        if (tvAccountAppVersion == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.video_play_auto;
        Button videoPlayAuto = ViewBindings.findChildViewById(rootView, id);
        if (videoPlayAuto == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // The unchecked cast of rootView to RelativeLayout throws ClassCastException if bind is
        // given a view with a different root type.
        return new ActivityAccountBinding((RelativeLayout) rootView, about, btnAccountToolbox,
                deviceInfo, help, lfAbout, lfVideoplay, logout, networktv, notification, toolbar,
                tvAccountAppVersion, videoPlayAuto);
    }
}
