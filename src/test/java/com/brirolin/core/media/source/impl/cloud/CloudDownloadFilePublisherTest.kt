package com.brirolin.core.media.source.impl.cloud

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A finished cloud download is published where the phone's media store puts it, and that place is reported. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudDownloadFilePublisherTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** The media store's part: each inserted video is a file named as asked in its relative folder. */
    class MediaStoreProvider : ContentProvider() {
        val files = mutableMapOf<Uri, File>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val item = ContentUris.withAppendedId(uri, files.size + 1L)
            val folder = Environment.getExternalStoragePublicDirectory(values!!.getAsString(MediaStore.Video.Media.RELATIVE_PATH))
            files[item] = File(folder.apply { mkdirs() }, values.getAsString(MediaStore.Video.Media.DISPLAY_NAME))
            return item
        }

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
            if (uri in files) 1 else 0

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Video.Media.DATA)).apply { addRow(arrayOf(files[uri]?.absolutePath)) }

        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) =
            if (files.remove(uri)?.delete() == true) 1 else 0

        override fun getType(uri: Uri) = "video/mp4"
    }

    @Test
    fun aVideoPublishedThroughTheMediaStoreReportsWhereItWasWritten() {
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // The video's stream goes to its file (Robolectric opens no provider file descriptor).
        val video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerOutputStreamSupplier(video) { media.files.getValue(video).outputStream() }
        val source = folder.newFile("clip.part").apply { writeText("VIDEO") }
        val target = File(folder.root, "Pictures/clip.mp4")
        var reported: String? = null
        CloudDownloadFilePublisher(RuntimeEnvironment.getApplication()).export(source, target, { true }) { exported, path ->
            reported = path
            exported
        }
        assertEquals("VIDEO", File(reported!!).readText())
        assertFalse("nothing is written at the target", target.exists())
    }
}
