package com.tg.appcommon.android;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * The app's typefaces (from the system font families) and hint text sizing.
 */
public class FontUtil {

    public static Typeface getMedium() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getDisplayBold() {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getDisplayNormal() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getDisplayLight() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getBlackItalic() {
        return Typeface.create("sans-serif-black", Typeface.ITALIC);
    }

    /** Shows the edit text's current hint at sizeSp, independent of the typed text's size. */
    public static void SetEditTextHintFontSize(EditText editText, int sizeSp) {
        CharSequence hint = editText.getHint();
        if (hint != null) {
            setHint(editText, hint, sizeSp);
        }
    }

    public static void SetEditTextHintFontSize(EditText editText, int sizeSp, int hintResId) {
        setHint(editText, editText.getContext().getString(hintResId), sizeSp);
    }

    public static void SetEditTextHintFontSize(EditText editText, int sizeSp, String hint) {
        setHint(editText, hint, sizeSp);
    }

    private static void setHint(EditText editText, CharSequence hint, int sizeSp) {
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
    }
}
