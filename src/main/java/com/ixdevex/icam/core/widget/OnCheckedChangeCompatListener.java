/*
 * Callback that receives the changed button, its new checked state and an isUser flag.
 */
package com.ixdevex.icam.core.widget;

import android.widget.CompoundButton;

import org.jetbrains.annotations.NotNull;

public interface OnCheckedChangeCompatListener {
    void onChecked(@NotNull CompoundButton compoundButton, boolean isChecked, boolean isUser);
}
