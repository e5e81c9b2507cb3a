/*
 * Week picker callbacks for cancelling, or for confirming with items split into trueList and
 * falseList.
 */
package com.ixdevex.icam.core.widget.picker;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OnWeekPickerListener {
    void onCancel();

    void onAffirm(@NotNull final List<WeekPickerItem> trueList, @NotNull final List<WeekPickerItem> falseList);
}
