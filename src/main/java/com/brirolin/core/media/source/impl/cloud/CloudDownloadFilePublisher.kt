/*
 * Copies a finished cloud download from its local source file into a user-visible destination and
 * reports the outcome through a completion callback. export drives the copy. Before each step and
 * before each buffer chunk, it asks isPending whether the download is still wanted; once it is
 * not, the partial output is discarded. Destinations implement CloudDownloadPendingOutput and are
 * used in the order open, then publish or discard. From Android Q onward the destination is a
 * pending MediaStore entry; on older versions it is a temporary file beside the target. Most exit
 * paths delete the source file, but a target-less handoff that the callback accepts leaves the
 * file with the caller.
 */
package com.brirolin.core.media.source.impl.cloud

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Takes a factory from target file to output, so the copy logic runs against any
 * CloudDownloadPendingOutput; the Context constructor supplies the platform-specific one.
 */
internal class CloudDownloadFilePublisher(
    private val createOutput: (File) -> CloudDownloadPendingOutput
) {
    /**
     * Chooses the destination by API level: a MediaStore insert from Android Q onward, direct file
     * writes below it.
     */
    constructor(context: Context) : this({ target ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStoreDownloadOutput(context, target)
        } else {
            FileDownloadOutput(context, target)
        }
    })

    /**
     * complete receives (success, path) and returns whether it accepted the result; a false return
     * after a successful publish removes the published output again. isPending is polled many
     * times, once per chunk during the copy.
     */
    fun export(
        source: File,
        target: File?,
        isPending: () -> Boolean,
        complete: (Boolean, String?) -> Boolean
    ) {
        // output lives outside the try so the catch blocks can discard whatever was created before
        // a failure; stopped is assigned only on the branch that falls through past the try,
        // because every other path returns or throws.
        var output: CloudDownloadPendingOutput? = null
        val stopped: CloudDownloadPendingOutput
        try {
            if (!isPending()) {
                source.delete()
                return
            }
            // With no target the source itself is the result, so ownership passes to the callback
            // and the file is deleted only if the callback refuses it.
            if (target == null) {
                if (!complete(true, source.absolutePath)) source.delete()
                return
            }
            val out = createOutput(target)
            output = out
            // Rechecked after the output exists, so a cancel that arrives during creation still
            // removes the new entry or temp file.
            if (!isPending()) {
                try { out.discard() } catch (x: Exception) {
                    TGLog.e("CloudDownloadExport", "cleanup failed: ${x.message}")
                }
                source.delete()
                return
            }
            // Copies in 64 KiB chunks and checks isPending before each read. The block yields true
            // only when end of stream was reached, and false when a cancel stopped it. use closes
            // both streams before anything is published or discarded.
            val completeCopy = out.open().use { destination ->
                val completeCopy = source.inputStream().use { input ->
                    val buffer = ByteArray(64 * 1024)
                    var finished = false
                    while (true) {
                        if (!isPending()) break
                        val read = input.read(buffer)
                        if (read < 0) {
                            finished = true
                            break
                        }
                        destination.write(buffer, 0, read)
                    }
                    finished
                }
                completeCopy
            }
            if (!completeCopy) {
                stopped = out
            } else {
                // A cancel that lands after the last chunk but before publish still discards the
                // complete copy.
                if (!isPending()) {
                    try { out.discard() } catch (x: Exception) {
                        TGLog.e("CloudDownloadExport", "cleanup failed: ${x.message}")
                    }
                    source.delete()
                    return
                }
                // The returned path can differ from target, because it may be renamed on collision
                // or placed by MediaStore.
                val path = out.publish()
                if (!complete(true, path)) {
                    try { out.discard() } catch (x: Exception) {
                        TGLog.e("CloudDownloadExport", "cleanup failed: ${x.message}")
                    }
                }
                source.delete()
                return
            }
        } catch (x: Exception) {
            try {
                TGLog.e("CloudDownloadExport", "save failed: ${x.message}")
                complete(false, null)
            } finally {
                output?.let {
                    try { it.discard() } catch (cleaning: Exception) {
                        TGLog.e("CloudDownloadExport", "cleanup failed: ${cleaning.message}")
                    }
                }
                source.delete()
            }
            return
        } catch (error: Throwable) {
            output?.let {
                try { it.discard() } catch (cleaning: Exception) {
                    TGLog.e("CloudDownloadExport", "cleanup failed: ${cleaning.message}")
                }
            }
            source.delete()
            throw error
        }
        // Copying stopped because the download is no longer pending.
        stopped.discard()
        source.delete()
    }

    /**
     * Pre-Q destination: bytes go to a dot-prefixed .part temp file in the target's own directory,
     * so publishing is a rename within that directory.
     */
    class FileDownloadOutput(
        private val context: Context,
        private val target: File
    ) : CloudDownloadPendingOutput {
        private val tempFile: File

        init {
            // A target without a parent directory fails here with IllegalArgumentException, before
            // any file is created.
            val directory = requireNotNull(target.parentFile)
            if (!directory.isDirectory && !directory.mkdirs()) {
                throw IOException("Cannot create export directory")
            }
            tempFile = File.createTempFile(".cloud-download-", ".part", directory)
        }

        private var publishedFile: File? = null

        override fun open(): OutputStream = FileOutputStream(tempFile)

        override fun publish(): String {
            var exported = target
            var sequence = 0
            // createNewFile atomically reserves a free name: if clip.mp4 exists, clip-1.mp4 is
            // tried, then clip-2.mp4, and so on; numbered names always end in .mp4 whatever the
            // target's extension.
            while (!exported.createNewFile()) {
                sequence++
                exported = File(target.parentFile, "${target.nameWithoutExtension}-$sequence.mp4")
            }
            // Recorded before the rename, so discard also removes the reserved empty file if the
            // rename fails.
            publishedFile = exported
            if (!tempFile.renameTo(exported)) throw IOException("Cannot publish completed video")
            // The media-scanner broadcast asks the system to index the new file so it shows up as
            // media.
            context.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(exported))
            )
            return exported.absolutePath
        }

        /**
         * Deleting both covers every stage: before publish only the temp file exists, and after it
         * the published file, which is removed when the callback rejects the result.
         */
        override fun discard() {
            tempFile.delete()
            publishedFile?.delete()
        }
    }

    /**
     * Q-and-later destination: writes into a MediaStore video row under DCIM that stays pending,
     * and so hidden from other apps, until publish clears IS_PENDING.
     */
    class MediaStoreDownloadOutput(
        context: Context,
        private val target: File
    ) : CloudDownloadPendingOutput {
        private val resolver = context.applicationContext.contentResolver
        private val uri: Uri

        init {
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, target.name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                put(
                    MediaStore.Video.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM
                )
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
            // A null insert result becomes an IOException, so export's failure path reports it and
            // cleans up.
            uri = resolver.insert(collection, values)
                ?: throw IOException("Cannot create pending video")
        }

        override fun open(): OutputStream =
            resolver.openOutputStream(uri)
                ?: throw IOException("Cannot open pending video")

        override fun publish(): String {
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.IS_PENDING, 0)
            }
            // Exactly one row must change; otherwise the entry stays pending and export's catch
            // block deletes it.
            if (resolver.update(uri, values, null, null) != 1) {
                throw IOException("Cannot publish video")
            }
            // The returned path is read back from the MediaStore entry: the video lies under DCIM,
            // not in the target's directory, and MediaStore may have changed its name.
            return resolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: throw IOException("Cannot read published video")
        }

        /**
         * Deleting the row removes the entry and its written content, whether or not it was
         * already published.
         */
        override fun discard() {
            resolver.delete(uri, null, null)
        }
    }
}
