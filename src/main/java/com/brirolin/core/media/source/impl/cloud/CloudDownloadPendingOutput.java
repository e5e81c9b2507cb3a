/*
 * Describes an output that is written through open, then either published, which yields a string,
 * or discarded.
 */
package com.brirolin.core.media.source.impl.cloud;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public interface CloudDownloadPendingOutput {
    @NotNull
    OutputStream open() throws IOException;

    @NotNull
    String publish() throws IOException;

    void discard();
}
