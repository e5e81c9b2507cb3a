/*
 * Appends a long, then a char, and returns the builder's entire contents.
 */
package com.brirolin.core.media.render;

public final class LongCharAppender {
    public static String appendLongAndChar(StringBuilder sb, long v, char c) {
        sb.append(v);
        sb.append(c);
        return sb.toString();
    }
}
