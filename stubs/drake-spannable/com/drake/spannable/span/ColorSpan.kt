// Stand-in for drake's ColorSpan (com.drake.spannable, JitPack only): a text colour span that also
// takes a colour string such as "#6abcfc".
package com.drake.spannable.span

import android.graphics.Color
import android.text.style.ForegroundColorSpan

class ColorSpan(color: Int) : ForegroundColorSpan(color) {
    constructor(color: String) : this(Color.parseColor(color))
}
