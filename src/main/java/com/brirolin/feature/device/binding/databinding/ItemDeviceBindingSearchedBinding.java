/*
 * Wraps the item_device_binding_searched layout: a RelativeLayout root with connect, identity and
 * name TextViews and an icon ImageView. Both inflate overloads end in bind. bind resolves the four
 * children by ID in a fixed order and either returns a holder with all of them non-null or throws
 * NullPointerException naming the first one it could not find.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

public final class ItemDeviceBindingSearchedBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView connect;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView identity;
    @NonNull
    public final TextView name;

    public ItemDeviceBindingSearchedBinding(@NonNull RelativeLayout rootLayout,
                                             @NonNull TextView connect,
                                             @NonNull ImageView icon,
                                             @NonNull TextView identity,
                                             @NonNull TextView name) {
        this.rootLayout = rootLayout;
        this.connect = connect;
        this.icon = icon;
        this.identity = identity;
        this.name = name;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ItemDeviceBindingSearchedBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload: with no parent, the root is neither attached nor given container
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDeviceBindingSearchedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the layout itself; addView below does it, and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_device_binding_searched, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDeviceBindingSearchedBinding bind(@NonNull View rootView) {
        int id;
        // Every break skips the return and lands on the error path with id still set to the lookup
        // that failed, for example R.id.icon when only icon is absent.
        missingId:
        {
            id = R.id.connect;
            TextView connect = rootView.findViewById(id);
            if (connect == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.identity;
            TextView identity = rootView.findViewById(id);
            if (identity == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a RelativeLayout.
            return new ItemDeviceBindingSearchedBinding((RelativeLayout) rootView, connect, icon,
                    identity, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
