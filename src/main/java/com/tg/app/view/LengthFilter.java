/*
 * An input filter that caps text by display width rather than by character count. A character
 * whose default-charset encoding exceeds two bytes counts as 2, and any other character counts as
 * 1. filter works out the width left over once the replaced span is removed, then accepts, rejects
 * or truncates the inserted text.
 */
package com.tg.app.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class LengthFilter implements InputFilter {

    public final int maxLength;

    public LengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    @NonNull
    public CharSequence filter(@NonNull CharSequence source, int start, int end, @NonNull Spanned dest, int dstart, int dend) {
        // Deletions arrive with an empty source and pass through as the empty replacement.
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // Width after removing the span being replaced: with maxLength 10, text "abcd" and no
        // selection, destLength is 4; inserting "你好啊你" (width 8, each 3 bytes in UTF-8) exceeds
        // 10, so it is cut to width 6, giving "你好啊".
        int destLength = stringWidth(dest.toString()) - stringWidth(dest.subSequence(dstart, dend).toString());
        int sourceLength = stringWidth(source.toString());
        if (destLength >= maxLength) {
            return "";
        }
        if (destLength + sourceLength <= maxLength) {
            return source;
        }
        return truncate(source.toString(), (maxLength - destLength));
    }

    public final int charWidth(char c) {
        // On Android's UTF-8 default, ASCII and two-byte letters count 1 and three-byte characters
        // such as CJK count 2.
        return String.valueOf(c).getBytes().length > 2 ? 2 : 1;
    }

    public final String truncate(String str, int maxLength) {
        char[] cs = str.toCharArray();
        int curWidth = 0;
        String truncate = "";
        for (char c : cs) {
            // Stops at the first character that does not fit, so no later, narrower character is
            // taken.
            if (curWidth + charWidth(c) > maxLength) {
                break;
            }
            curWidth += charWidth(c);
            truncate += c;
        }
        return truncate;
    }

    public final int stringWidth(String list) {
        if (TextUtils.isEmpty(list)) {
            return 0;
        }
        char[] cs = list.toCharArray();
        int i = 0;
        for (char c : cs) {
            i += charWidth(c);
        }
        return i;
    }

}
