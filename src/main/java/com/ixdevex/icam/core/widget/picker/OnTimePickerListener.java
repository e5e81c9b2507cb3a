/*
 * Callbacks for a time picker: submission with hour and minute strings, cancellation, and each
 * hour or minute change.
 */
package com.ixdevex.icam.core.widget.picker;

import org.jetbrains.annotations.NotNull;

public interface OnTimePickerListener {
    void onSubmit(@NotNull final String hourResult, @NotNull final String minuteResult);

    void onCancel();

    void onHourChanged(@NotNull final String result);

    void onMinuteChanged(@NotNull final String result);
}
