/*
 * Logging contract of four methods, each taking a non-null tag string and a non-null message
 * string.
 */
package com.brirolin.ai.iot.core.media.capture.logging;

import org.jetbrains.annotations.NotNull;

public interface Logging {
    void d(@NotNull String tag, @NotNull String message);

    void e(@NotNull String tag, @NotNull String message);

    void i(@NotNull String tag, @NotNull String message);

    void w(@NotNull String tag, @NotNull String message);
}
