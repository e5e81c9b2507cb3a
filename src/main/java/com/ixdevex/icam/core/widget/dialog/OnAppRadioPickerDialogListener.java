package com.ixdevex.icam.core.widget.dialog;

/**
 * Picker弹框事件
 */
public interface OnAppRadioPickerDialogListener {
    /**
     * 回调结果
     *
     * @param result 结果
     */
    void onPickerResult(final int result);
}
