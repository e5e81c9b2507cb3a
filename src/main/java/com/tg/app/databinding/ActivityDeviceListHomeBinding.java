/*
 * Gives typed access to the views of the activity_device_list_home layout, whose root is a
 * FrameLayout. bind resolves the children by id and wraps the home_bottom_tabs view in a
 * LayoutDeviceListWithTabsBinding. It takes deviceHomeRoot directly from the root instead of
 * searching for it. The inflate overloads inflate the layout and route the result through bind, so
 * every instance comes out fully populated or not at all.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class ActivityDeviceListHomeBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final FrameLayout childContainer;

    /**
     * Always the same object as rootLayout, because bind assigns the root view to both.
     */
    @NonNull
    public final FrameLayout deviceHomeRoot;

    @NonNull
    public final FrameLayout flutterHomeContainer;

    @NonNull
    public final FrameLayout flutterHomeCover;

    @NonNull
    public final Button flutterHomeRetry;

    /**
     * Nested binding over the view under R.id.home_bottom_tabs; that view's children are reached
     * through it.
     */
    @NonNull
    public final LayoutDeviceListWithTabsBinding homeBottomTabs;

    public ActivityDeviceListHomeBinding(@NonNull FrameLayout rootLayout,
            @NonNull FrameLayout childContainer, @NonNull FrameLayout deviceHomeRoot,
            @NonNull FrameLayout flutterHomeContainer, @NonNull FrameLayout flutterHomeCover,
            @NonNull Button flutterHomeRetry,
            @NonNull LayoutDeviceListWithTabsBinding homeBottomTabs) {
        this.rootLayout = rootLayout;
        this.childContainer = childContainer;
        this.deviceHomeRoot = deviceHomeRoot;
        this.flutterHomeContainer = flutterHomeContainer;
        this.flutterHomeCover = flutterHomeCover;
        this.flutterHomeRetry = flutterHomeRetry;
        this.homeBottomTabs = homeBottomTabs;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityDeviceListHomeBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // If flutter_home_retry were absent, child_container, flutter_home_container and
        // flutter_home_cover would resolve first. Then id becomes R.id.flutter_home_retry, that
        // lookup returns null, and the exception names id/flutter_home_retry.
        missingId: {
            id = R.id.child_container;
            FrameLayout childContainer = ViewBindings.findChildViewById(rootView, id);
            if (childContainer == null) {
                break missingId;
            }

            // No lookup and no id change here, because this view is the root itself. The cast runs
            // before the later lookups, so a root that is not a FrameLayout fails with
            // ClassCastException even when every child exists.
            FrameLayout deviceHomeRoot = (FrameLayout) rootView;

            id = R.id.flutter_home_container;
            FrameLayout flutterHomeContainer = ViewBindings.findChildViewById(rootView, id);
            if (flutterHomeContainer == null) {
                break missingId;
            }

            id = R.id.flutter_home_cover;
            FrameLayout flutterHomeCover = ViewBindings.findChildViewById(rootView, id);
            if (flutterHomeCover == null) {
                break missingId;
            }

            id = R.id.flutter_home_retry;
            Button flutterHomeRetry = ViewBindings.findChildViewById(rootView, id);
            if (flutterHomeRetry == null) {
                break missingId;
            }

            id = R.id.home_bottom_tabs;
            View homeBottomTabs = ViewBindings.findChildViewById(rootView, id);
            if (homeBottomTabs == null) {
                break missingId;
            }
            // Reached only after the null check, so the nested bind never receives null.
            LayoutDeviceListWithTabsBinding binding_homeBottomTabs = LayoutDeviceListWithTabsBinding.bind(homeBottomTabs);

            // Passes the root twice, as rootLayout and as deviceHomeRoot, so both fields refer to
            // one view.
            return new ActivityDeviceListHomeBinding((FrameLayout) rootView, childContainer,
                    deviceHomeRoot, flutterHomeContainer, flutterHomeCover, flutterHomeRetry,
                    binding_homeBottomTabs);
        }
        // id still holds the failing lookup's id, because the root assignment above leaves id
        // untouched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityDeviceListHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDeviceListHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false so that the returned view is the layout root that bind
        // casts to FrameLayout. When attachToParent is true, parent must be non-null, because
        // addView is then called on it.
        View root = inflater.inflate(R.layout.activity_device_list_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
