package com.tg.appcommon.android;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tg.appcommon.router.TGBusiness;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes parts of a text tappable. In plain texts the tappable parts are the ones in brackets
 * (《》, 【】, 「」 or “”); a message text without brackets is tappable as a whole.
 */
public class ClickableSpanHelper {
    private static final Pattern BRACKETED = Pattern.compile("《[^》]*》|【[^】]*】|「[^」]*」|“[^”]*”");

    private static ClickableSpan span(View.OnClickListener listener) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * The bracketed parts of text call the context when it is a click listener; else, in order, they open the
     * agreement pages (0: user agreement, 1: privacy policy) through the login module.
     */
    public static CharSequence getClickableSpan(String text, Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        Matcher m = BRACKETED.matcher(sb);
        int index = 0;
        while (m.find()) {
            final int titleId = index++;
            View.OnClickListener listener = context instanceof View.OnClickListener ? (View.OnClickListener) context
                    : v -> TGBusiness.getLoginModule().getAgreementForWebView(context, titleId);
            sb.setSpan(span(listener), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /** Like getClickableSpan, but a text with no bracketed part is tappable as a whole. */
    public static CharSequence getClickableSpanForMessage(String text, View.OnClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        Matcher m = BRACKETED.matcher(sb);
        boolean found = false;
        while (m.find()) {
            found = true;
            sb.setSpan(span(listener), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!found && sb.length() > 0) {
            sb.setSpan(span(listener), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /** The links of an HTML text open in the app's web page screen, titled by the link text. */
    public static CharSequence getClickableHtml(Context context, Spanned html) {
        SpannableStringBuilder sb = new SpannableStringBuilder(html);
        for (URLSpan urlSpan : sb.getSpans(0, sb.length(), URLSpan.class)) {
            int start = sb.getSpanStart(urlSpan);
            int end = sb.getSpanEnd(urlSpan);
            int flags = sb.getSpanFlags(urlSpan);
            String url = urlSpan.getURL();
            String title = sb.subSequence(start, end).toString();
            sb.removeSpan(urlSpan);
            sb.setSpan(span(v -> TGBusiness.getLoginModule().startWebViewActivity(context, url, title)),
                    start, end, flags);
        }
        return sb;
    }
}
