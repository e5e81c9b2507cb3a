/*
 * Holds typed references to the views of the item_device_binding_name_builtin layout: a
 * RelativeLayout root with a checked ImageView, a name TextView and a split_line View. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks up each child by ID
 * and builds the holder, so callers read the public fields instead of calling findViewById again.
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

public final class ItemDeviceBindingNameBuiltinBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final ImageView checked;
    @NonNull
    public final TextView name;
    @NonNull
    public final View splitLine;

    public ItemDeviceBindingNameBuiltinBinding(@NonNull RelativeLayout rootLayout,
                                                @NonNull ImageView checked,
                                                @NonNull TextView name,
                                                @NonNull View splitLine) {
        this.rootLayout = rootLayout;
        this.checked = checked;
        this.name = name;
        this.splitLine = splitLine;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ItemDeviceBindingNameBuiltinBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is not attached and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDeviceBindingNameBuiltinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params; addView below does the
        // attaching and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_device_binding_name_builtin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDeviceBindingNameBuiltinBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so a break out of this block leaves id
        // naming the first missing view, checked in the order checked, name, split_line.
        missingId:
        {
            id = R.id.checked;
            ImageView checked = rootView.findViewById(id);
            if (checked == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.split_line;
            View splitLine = rootView.findViewById(id);
            if (splitLine == null) {
                break missingId;
            }

            // The layout's root must be a RelativeLayout; any other root type fails this cast with
            // ClassCastException.
            return new ItemDeviceBindingNameBuiltinBinding((RelativeLayout) rootView, checked, name,
                    splitLine);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the error
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
