package com.ixdevex.icam.core.widget.dialog;

/**
 * Has a single method, so it can be implemented as a lambda.
 */
public interface OnCheckedListener {

    /**
     * 选中状态改变时调用
     *
     * @param checked 是否选中
     */
    void onCheckChanged(boolean checked);
}
