/*
 * Builds a DownloadResult that is a success only in play mode when the current file need not be
 * moved to the temp directory. Export details are attached only on success.
 */
package com.brirolin.core.media.source.impl.cloud;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudDownloadResultKt {
    @NotNull
    public static final CloudStorageDownloader.DownloadResult downloadResult(
            int totalMerges,
            boolean isPlayMode,
            @Nullable String tmpFilePath,
            @Nullable CloudDownloadExportDetails exportDetails,
            boolean shouldRelocateCurrentFileToTmpDir) {
        boolean isSuccess = isPlayMode && !shouldRelocateCurrentFileToTmpDir;
        CloudStorageDownloader.DownloadResult result = new CloudStorageDownloader.DownloadResult(totalMerges, isSuccess, tmpFilePath);
        if (isSuccess) {
            result.setExportDetails$core_media_render_release(exportDetails);
        }
        return result;
    }
}
