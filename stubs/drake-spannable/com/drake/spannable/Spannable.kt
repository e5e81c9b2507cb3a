// Stand-in for drake's Spannable (com.drake.spannable, JitPack only): appends text carrying the
// given spans.
package com.drake.spannable

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Returns this text followed by [text], with [what] (one span, or a collection of spans) set on
 * the appended part.
 */
fun CharSequence.addSpan(
    text: CharSequence,
    what: Any?,
    flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
): CharSequence {
    val builder = this as? SpannableStringBuilder ?: SpannableStringBuilder(this)
    val start = builder.length
    builder.append(text)
    val end = builder.length
    when (what) {
        null -> Unit
        is Collection<*> -> what.forEach { span -> if (span != null) builder.setSpan(span, start, end, flags) }
        else -> builder.setSpan(what, start, end, flags)
    }
    return builder
}
