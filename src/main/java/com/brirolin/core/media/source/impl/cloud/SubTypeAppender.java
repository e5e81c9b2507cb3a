/*
 * Appends the frames' sub type and a separator, returning the same builder for chaining.
 */
package com.brirolin.core.media.source.impl.cloud;

import com.tg.data.http.entity.AVFrames;

public final class SubTypeAppender {
    public static StringBuilder appendSubType(AVFrames frames, StringBuilder sb, String separator) {
        sb.append(frames.getSubType());
        sb.append(separator);
        return sb;
    }
}
