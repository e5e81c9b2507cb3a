/*
 * Callback invoked with the AppAlertDialog whose button was clicked.
 */
package com.ixdevex.icam.core.widget.dialog;

import org.jetbrains.annotations.NotNull;

/**
 * @packageName: com.ixdevex.icam.core.widget.dialog
 * @description: 弹窗按钮点击事件监听器
 */
public interface AppAlertDialogListener {
    void onButtonClick(@NotNull AppAlertDialog dialog);
}
