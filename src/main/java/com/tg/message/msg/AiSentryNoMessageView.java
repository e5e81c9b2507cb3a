/*
 * Empty-state view for the AI sentry message list. It inflates its layout into itself and fills a
 * title, a subtitle and a description from a single string resource split on line breaks.
 */
package com.tg.message.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.message.R;

public class AiSentryNoMessageView extends RelativeLayout {
    public AiSentryNoMessageView(Context context) {
        super(context);
        initViews(context);
    }

    public AiSentryNoMessageView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so initViews runs once, through the three-argument
        // constructor.
        this(context, attrs, 0);
    }

    public AiSentryNoMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_no_message_view, this, true);

        String srcString = context.getString(com.welveto.custom.R.string.ai_sentry_active_empty);
        // Limit 3 keeps any further line breaks inside the last part, e.g. "A\nB\nC\nD" gives "A",
        // "B" and "C\nD". With fewer than three parts, the layout's own texts stay as they are.
        String[] strings = srcString.split("\n", 3);
        if (strings.length == 3) {
            ((TextView) rootView.findViewById(R.id.cloud_service_disable)).setText(strings[0]);
            ((TextView) rootView.findViewById(R.id.ai_sentry_empty_subtitle)).setText(strings[1]);
            ((TextView) rootView.findViewById(R.id.ai_sentry_empty_description)).setText(strings[2]);
        }
    }
}
