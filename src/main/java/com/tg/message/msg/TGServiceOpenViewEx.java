/*
 * Variant of TGServiceOpenView that only swaps in a dialog layout; the view wiring and all setters
 * are inherited.
 */
package com.tg.message.msg;

import android.content.Context;
import android.util.AttributeSet;

import com.tg.message.R;

public class TGServiceOpenViewEx extends TGServiceOpenView {

    public TGServiceOpenViewEx(Context context) {
        super(context);
    }

    public TGServiceOpenViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TGServiceOpenViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The superclass constructor reads this, so the dialog layout must contain every view id that
     * initViews looks up.
     */
    @Override
    public int getLayoutResID() {
        return R.layout.layout_service_open_dialog;
    }

}
