/*
 * Turns the login tips resource text into clickable text. For each agreement annotation whose
 * value is user or privacy, it places a link-colored, non-underlined click span over the same
 * range. That span opens the matching agreement page, and the annotation is then removed.
 * Annotations with any other key or value are left in place.
 */
package com.tg.login.helper;

import android.content.Context;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.welveto.custom.R;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.router.TGBusiness;

public final class AgreementTextHelper {

    public static SpannableStringBuilder create(Context context) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(
                ResourcesUtil.getResources().getText(R.string.login_tips));
        final Annotation[] spans = ssb.getSpans(0, ssb.length(), Annotation.class);
        for (Annotation span : spans) {
            final String key = span.getKey();
            if ("agreement".equals(key)) {
                final int target;
                // A user value maps to target 1 and a privacy value to 0; any other value gets no
                // link.
                if ("user".equals(span.getValue())) {
                    target = 1;
                } else if ("privacy".equals(span.getValue())) {
                    target = 0;
                } else {
                    continue;
                }
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        TGBusiness.getLoginModule().getAgreementForWebView(context, target);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Keeps the default link styling, then replaces its color and drops the
                        // underline.
                        super.updateDrawState(ds);
                        ds.setColor(ResourcesUtil.getResources().getColor(
                                com.welveto.custom.R.color.global_customize_fixed_color_link));
                        ds.setUnderlineText(false);
                    }
                }, ssb.getSpanStart(span), ssb.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The span array was read before the loop, so removing spans while iterating does
                // not change what the loop visits.
                ssb.removeSpan(span);
            }
        }
        return ssb;
    }
}
