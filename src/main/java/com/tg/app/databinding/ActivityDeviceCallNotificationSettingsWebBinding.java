/*
 * Holds typed references to the views of the activity_device_call_notification_settings_web
 * layout, so callers reach them without repeated id lookups. inflate builds the view tree from
 * that layout and hands its root to bind. bind looks up each required child by id, wraps the
 * toolbar view in its own ToolbarBinding, and throws if any child is absent. Every field is final
 * and set once in the constructor, and getRoot returns the RelativeLayout the tree was built on.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivityDeviceCallNotificationSettingsWebBinding implements ViewBinding {
    /**
     * The same object getRoot returns and the object bind received as rootView, cast to
     * RelativeLayout.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final Button btnGoToSetting;

    @NonNull
    public final CheckBox cbListener;

    @NonNull
    public final WebView cloudServiceWebview;

    /**
     * Not a view itself but a binding wrapped around the view found under R.id.toolbar; reach that
     * view's contents through it.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final LinearLayout webBottom;

    /**
     * Stores the references as given with no checks; bind is the path that ensures each one is
     * non-null and of the declared type.
     */
    public ActivityDeviceCallNotificationSettingsWebBinding(@NonNull RelativeLayout rootLayout,
            @NonNull Button btnGoToSetting, @NonNull CheckBox cbListener,
            @NonNull WebView cloudServiceWebview, @NonNull ToolbarBinding toolbar,
            @NonNull LinearLayout webBottom) {
        this.rootLayout = rootLayout;
        this.btnGoToSetting = btnGoToSetting;
        this.cbListener = cbListener;
        this.cloudServiceWebview = cloudServiceWebview;
        this.toolbar = toolbar;
        this.webBottom = webBottom;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityDeviceCallNotificationSettingsWebBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // The lookups run in a fixed order and id is reassigned before each one, so at the break
        // it names the exact view that failed. For example, with no cb_listener view the button
        // lookup succeeds, id becomes R.id.cb_listener, that lookup returns null, and the message
        // ends in id/cb_listener.
        missingId: {
            id = R.id.btn_go_to_setting;
            // findChildViewById returns null when no view under rootView has the id; its generic
            // result is cast to the declared type, so a view of another class here fails with
            // ClassCastException.
            Button btnGoToSetting = ViewBindings.findChildViewById(rootView, id);
            if (btnGoToSetting == null) {
                break missingId;
            }

            id = R.id.cb_listener;
            CheckBox cbListener = ViewBindings.findChildViewById(rootView, id);
            if (cbListener == null) {
                break missingId;
            }

            id = R.id.cloud_service_webview;
            WebView cloudServiceWebview = ViewBindings.findChildViewById(rootView, id);
            if (cloudServiceWebview == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Reached only after the null check, so ToolbarBinding.bind always receives an
            // existing view.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.web_bottom;
            LinearLayout webBottom = ViewBindings.findChildViewById(rootView, id);
            if (webBottom == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a RelativeLayout; any other root fails
            // here with ClassCastException, after every lookup has passed.
            return new ActivityDeviceCallNotificationSettingsWebBinding((RelativeLayout) rootView,
                    btnGoToSetting, cbListener, cloudServiceWebview, binding_toolbar, webBottom);
        }
        // getResourceName returns the package:type/entry form, so the message names the id rather
        // than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityDeviceCallNotificationSettingsWebBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Without a parent, the layout_ attributes on the root element are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDeviceCallNotificationSettingsWebBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the root by hand afterwards, so bind
        // gets the layout's own root rather than the parent that attaching would return; parent
        // still supplies the layout params. Passing attachToParent as true requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_device_call_notification_settings_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
