/*
 * A RelativeLayout that inflates its own content and exposes the button with the login id through
 * getButton, so the host can attach its own click handling.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tg.app.R;

public class OpenNotifyMessageView extends RelativeLayout {
    public static final String TAG = "OpenNotifyMessageView";
    public Button button;

    public OpenNotifyMessageView(Context context) {
        super(context);
        initView(context);
    }

    public OpenNotifyMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenNotifyMessageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor path inflates the layout exactly once.
        initView(context);
    }

    public Button getButton() {
        return this.button;
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(
                                      R.layout.activity_open_notifymessage, this, true);
        // This is null if the inflated layout has no view with the login id.
        button = view.findViewById(R.id.login);
    }
}
