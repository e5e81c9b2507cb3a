/*
 * Drives a screen that shows one highlight video and can save it to the device gallery. The
 * initial state comes from a HighLightBean in the saved state, and view intents toggle the
 * device-info dialog and the download prompt. A DownloadVideo intent marks the state as
 * downloading. downloadVideo then fetches the URL into an app-specific file on the IO dispatcher
 * and hands that file to saveVideoToGallery, which copies it into MediaStore. Each handled outcome
 * clears isDownloading and sends a Toast effect.
 */
package com.ixdevex.icam.feat.device.homepage.highlight

import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.device_highlight.bean.HighLightBean
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@HiltViewModel
class HighlightHomePageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
) : MviViewModel<HighlightHomepageViewIntent, HighlightHomepageUiState, HighlightHomepageEffect>(
    { HighlightHomepageUiState() }
) {
    // Read once from the navigation argument under "arg_data"; when it is null, init leaves the
    // default state as it is.
    private val highlight = savedStateHandle.get<HighLightBean>("arg_data")

    private fun downloadVideo() {
        // Runs in viewModelScope so the work is cancelled with the view model; the blocking
        // network and file steps move to Dispatchers.IO.
        viewModelScope.launch {

            try {
                val result = withContext(Dispatchers.IO) {
                    downloadVideoFile(state.playerUrl, state.title, ".mp4")
                }

                // A null result means the response body gave no bytes, so nothing is passed on for
                // saving.
                result?.let { videoFile ->
                    withContext(Dispatchers.IO) {
                        saveVideoToGallery(videoFile)
                    }
                }

            } catch (e: IOException) {
                // Only IOException is handled here. That covers the non-success HTTP code thrown
                // by downloadVideoFile as well as network and file write errors.
                setState(
                    state.copy(
                        isDownloading = false
                    )
                )
                sendUiEffect(
                    HighlightHomepageEffect.Toast(
                        msg = getResStr(R.string.download_record_failed)
                    )
                )
            }
        }
    }

    // Blocking: execute() waits for the full response, so callers must stay off the main thread.
    // The third argument is appended as the file suffix, which is why downloadVideo passes ".mp4".
    private fun downloadVideoFile(videoUrl: String, videoName: String, date: String): File? {
        val client = OkHttpClient()
        val request = Request.Builder().url(videoUrl).build()
        val response = client.newCall(request).execute()

        // The connection is released before throwing because the body is never read on this path.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }

        // Loads the whole video into memory before it is written out.
        val bytes = response.body?.bytes()
        if (bytes == null) {
            TGLog.e("DownloadVideo", "Failed to get bytes from response")
            return null
        }

        // The timestamp keeps repeated downloads of one title from sharing a name; title "Clip" at
        // time 123 gives "Clip_123.mp4".
        val timestamp = System.currentTimeMillis()
        val file = File(
            TGApplicationBase.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES),
            "${videoName}_${timestamp}${date}"
        )
        // use closes the stream even if the write throws.
        FileOutputStream(file).use { it.write(bytes) }
        return file
    }


    // Copies a downloaded file into the shared Movies collection through MediaStore. It launches
    // its own coroutine, so the caller returns before the copy finishes.
    private fun saveVideoToGallery(videoFile: File) {
        viewModelScope.launch {
            try {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, videoFile.nameWithoutExtension)
                    put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                    // IS_PENDING 1 keeps the new entry hidden from other apps while its bytes are
                    // still being written.
                    put(MediaStore.Video.Media.IS_PENDING, 1)
                }
                val contentResolver =
                    TGApplicationBase.getApplication().contentResolver
                val uri =
                    contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                        ?: return@launch
                // This inner catch handles stream open and write errors; the outer catch handles
                // any other exception, such as one thrown by insert.
                try {
                    val outputStream = contentResolver.openOutputStream(uri) ?: return@launch
                    outputStream.use { stream ->
                        withContext(Dispatchers.IO) {
                            FileInputStream(videoFile).use { inputStream ->
                                val bytes = inputStream.readBytes()
                                stream.write(bytes)
                            }
                        }
                        // Reusing values with only IS_PENDING 0 publishes the finished entry and
                        // leaves the other columns as inserted.
                        values.clear()
                        values.put(MediaStore.Video.Media.IS_PENDING, 0)
                        contentResolver.update(uri, values, null, null)
                        // isSaved becomes true only here, after the entry is published.
                        setState(
                            state.copy(
                                isDownloading = false,
                                isSaved = true
                            )
                        )
                        TGLog.d("DownloadVideo", "Video saved to gallery: $uri")
                        sendUiEffect(
                            HighlightHomepageEffect.Toast(
                                msg = getResStr(R.string.edit_save_success)
                            )
                        )
                    }
                } catch (e: IOException) {
                    TGLog.e("DownloadVideo", "Error writing video to gallery", e)
                    setState(
                        state.copy(
                            isDownloading = false
                        )
                    )
                    sendUiEffect(
                        HighlightHomepageEffect.Toast(
                            msg = getResStr(R.string.alert_sound_custom_save_failed)
                        )
                    )
                }
            } catch (e: Exception) {
                TGLog.e("DownloadVideo", "Error inserting video to MediaStore", e)
                setState(
                    state.copy(
                        isDownloading = false
                    )
                )
                sendUiEffect(
                    HighlightHomepageEffect.Toast(
                        msg = getResStr(R.string.alert_sound_custom_save_failed)
                    )
                )
            }
        }
    }

    // Maps each UI intent to a state change; intents not matched here are ignored.
    override fun onViewIntent(viewIntent: HighlightHomepageViewIntent) {
        when (viewIntent) {
            is HighlightHomepageViewIntent.DeviceDialogClick -> {
                setState(
                    state.copy(deviceInfoDialogShowing = !state.deviceInfoDialogShowing)
                )
            }

            is HighlightHomepageViewIntent.DeviceDialogDismiss -> {
                setState(
                    state.copy(deviceInfoDialogShowing = !state.deviceInfoDialogShowing)
                )
            }

            is HighlightHomepageViewIntent.DownloadVideo -> {
                // Clears isSaved and hides the download prompt before the asynchronous download
                // starts, so the UI shows progress at once.
                setState(
                    state.copy(
                        isDownloading = true,
                        showDownload = false,
                        isSaved = false
                    )
                )
                downloadVideo()
            }

            is HighlightHomepageViewIntent.showDownload -> {
                setState(
                    state.copy(
                        showDownload = true
                    )
                )
            }

            is HighlightHomepageViewIntent.HideDownload -> {
                setState(
                    state.copy(
                        showDownload = false
                    )
                )
            }

            else -> {}
        }
    }

    // Copies bean fields into the state, keeping the default for a null device name or an empty
    // string; for example, an empty videoUrl leaves playerUrl at its default.
    init {
        highlight?.let {
            setState(
                state.copy(
                    deviceName = highlight.deviceName ?: state.deviceName,
                    playerUrl = highlight.videoUrl.takeIf { it.isNotEmpty() } ?: state.playerUrl,
                    dateTime = highlight.dateTime.takeIf { it.isNotEmpty() } ?: state.dateTime,
                    title = highlight.title.takeIf { it.isNotEmpty() } ?: state.title

                )
            )
        }
    }
}
