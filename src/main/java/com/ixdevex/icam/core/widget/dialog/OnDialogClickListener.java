/*
 * Callback that receives the BottomAlertDialog whose button was pressed.
 */
package com.ixdevex.icam.core.widget.dialog;

import org.jetbrains.annotations.NotNull;

/**
 * description: BottomAlertDialog 按钮监听
 */
public interface OnDialogClickListener {
    void onClick(@NotNull BottomAlertDialog spaceBottomAlertDialog);
}
