/*
 * Wraps the item_device_binding_nearby_wifi layout, whose RelativeLayout root holds one required
 * name TextView. inflate creates the layout and hands its root to bind, which finds name and
 * returns the holder, or throws NullPointerException naming the missing ID.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

public final class ItemDeviceBindingNearbyWifiBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView name;

    public ItemDeviceBindingNearbyWifiBinding(@NonNull RelativeLayout rootLayout,
            @NonNull TextView name) {
        this.rootLayout = rootLayout;
        this.name = name;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ItemDeviceBindingNearbyWifiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDeviceBindingNearbyWifiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToRoot is false lets it supply layout params without adding
        // the view; addView attaches it only on request, so parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_device_binding_nearby_wifi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDeviceBindingNearbyWifiBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout fails here with ClassCastException rather than
            // with the missing-ID error.
            return new ItemDeviceBindingNearbyWifiBinding((RelativeLayout) rootView, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
