/*
 * Records a short voice clip for the pet feeder and hands the raw bytes to a view model scoped to
 * the host activity; the user can then replay or save the clip. A long press on the record button
 * asks for microphone permission if needed and starts recording. Lifting the finger, a cancelled
 * touch, onPause, or the on-screen counter reaching 10 stops it. Each chunk the recorder delivers
 * is forwarded to the view model and drawn on the wave view. Play and save are sent as view
 * intents, and their results come back as UI effects collected in onCollectUiEffect.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.welveto.custom.R
import com.hjq.permissions.XXPermissions
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.feat.device.databinding.FragmentDispenseFoodVoiceRecordBinding
import com.ixdevex.icam.feat.device.helper.LayoutHelper
import com.tg.appcommon.android.MediaPlayerHelper
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AudioRecorder
import com.tg.data.media.OnICameraRecordListener
import dagger.hilt.android.AndroidEntryPoint
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Fragment for recording new custom sounds for the pet feeder
 * Handles audio recording, playback, and custom sound creation
 */
@AndroidEntryPoint
class DispenseFoodVoiceRecordFragment : Hilt_DispenseFoodVoiceRecordFragment<FragmentDispenseFoodVoiceRecordBinding, DispenseFoodVoiceSettingsViewModel>() {

    // Audio recording related properties
    private var audioRecorder: AudioRecorder? = null
    /**
     * Created once in initAudioRecorder and passed to startRecord on every take, so every take
     * delivers data through the same callback.
     */
    private var recordListener: OnICameraRecordListener? = null
    private var isRecording = false
    /**
     * Set when a take ends with a counted time; from then on handleRecordingData drops late
     * chunks, until the next doStartRecording resets it.
     */
    private var isCompleted = false
    private var recorderStartTime: Long = 0
    /**
     * Whole seconds shown to the user, computed as elapsed seconds plus one, so it reads 1 as soon
     * as recording begins.
     */
    private var recorderTime: Long = 0
    private var timerJob: Job? = null
    private var playbackWaveJob: Job? = null
    private var audioCodecs = 0

    /**
     * Scoped to the activity, so the temp recording and effects live on after this fragment is
     * popped.
     */
    override val viewModel: DispenseFoodVoiceSettingsViewModel by activityViewModels()

    private val mediaPlayerHelper = MediaPlayerHelper()

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentDispenseFoodVoiceRecordBinding = FragmentDispenseFoodVoiceRecordBinding::inflate

    override fun onCollectUiState() { /* No UI state for this fragment */ }

    override fun onCollectUiEffect() {
        viewModel.uiEffect
            .onEach { effect ->
                when (effect) {
                    is DispenseFoodVoiceSettingsEffect.RecordingPlaybackReady -> {
                        // A null path means the view model could not prepare the temp file, and
                        // the case is only logged.
                        effect.filePath?.let { filePath ->
                            // Show wave visualization during playback
                            val tempFile = viewModel.getTempRecordingFile()
                            if (tempFile.exists()) {
                                try {
                                    val audioData = tempFile.readBytes()
                                    if (audioData.isNotEmpty()) {
                                        viewBinding.waveViewPlay.visibility = View.VISIBLE
                                        // Converts the counted seconds to milliseconds for pacing
                                        // the wave animation, for example 4 seconds gives 4000.
                                        val duration = (recorderTime * 1000).toLong()
                                        showWaveWithAnimation(audioData, duration)
                                    }
                                } catch (e: Exception) {
                                    TGLog.e(TAG, "Failed to read temp recording file for wave display", e)
                                }
                            }

                            // Start playback
                            mediaPlayerHelper.playSound(filePath) {
                                // Switching to the UI thread lets the completion callback hide the
                                // wave and stop its animation, whichever thread it runs on.
                                requireActivity().runOnUiThread {
                                    viewBinding.waveViewPlay.visibility = View.GONE
                                    playbackWaveJob?.cancel()
                                }
                            }
                        } ?: run {
                            TGLog.d(TAG, "Failed to prepare temp recording for playback")
                        }
                    }
                    is DispenseFoodVoiceSettingsEffect.RecordingSaved -> {
                        if (effect.success) {
                            showToast(getResStr(R.string.alert_sound_custom_save_completed))
                            // Leaves the screen only when the save succeeded; on failure the user
                            // stays and can try again.
                            requireActivity().supportFragmentManager.popBackStack()
                        } else {
                            showToast(getResStr(R.string.alert_sound_custom_save_failed))
                        }
                    }
                    // Other effects are not used in this fragment
                    else -> { /* No-op */ }
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        audioCodecs = viewModel.getAudioCodecs()
        initAudioRecorder()
        setupListener()
    }

    private fun setupListener() {
        viewBinding.apply {
            // Play and save stay disabled until a take finishes with a counted time (see
            // setCompletedLayout).
            LayoutHelper.setViewEnable(btnPlay, false)
            LayoutHelper.setViewEnable(btnSave, false)

            btnBack.setOnClickListener {
                requireActivity().supportFragmentManager.popBackStack()
            }

            btnStartRecord.text = getResStr(R.string.alert_sound_custom_speaking)
            // Returning true consumes the long click so no normal click follows it.
            btnStartRecord.setOnLongClickListener {
                startRecording()
                true
            }

            // Returns false so the button still sees the gesture and can detect the long press;
            // stopping only happens if a take is running.
            btnStartRecord.setOnTouchListener { _, event ->
                if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) && isRecording) {
                    stopRecording()
                }
                false
            }

            btnPlay.setOnClickListener {
                playRecording()
            }

            btnSave.setOnClickListener {
                saveRecording()
            }
        }
    }

    private fun startRecording() {
        val context = requireContext()
        // When permission is missing, recording starts from the request callback, and only if
        // every requested permission was granted.
        if (!XXPermissions.isGranted(context, "android.permission.RECORD_AUDIO")) {
            XXPermissions.with(context)
                .permission("android.permission.RECORD_AUDIO")
                .request { _, all ->
                    if (all) {
                        doStartRecording()
                    } else {
                        showToast(getResStr(R.string.audio_permission_deny))
                    }
                }
            return
        }
        doStartRecording()
    }

    private fun doStartRecording() {
        // The recorder is set up only when its status says it is not ready, so later takes reuse
        // the existing setup.
        if (audioRecorder?.status == AudioRecorder.Status.STATUS_NO_READY) {
            audioRecorder?.createDefaultAudio()
        }

        // Clears the previous take before new chunks arrive, so a new recording does not mix with
        // the old one.
        viewModel.sendViewIntent(DispenseFoodVoiceSettingsViewIntent.ClearTempRecordingFile)
        audioRecorder?.startRecord(recordListener)
        recorderStartTime = System.currentTimeMillis()
        recorderTime = 0
        isRecording = true
        isCompleted = false

        viewBinding.waveViewPlay.visibility = View.VISIBLE
        startTimer()

        TGLog.d(TAG, "Recording started")
    }

    private fun startTimer() {
        timerJob = lifecycleScope.launch {
            while (isRecording) {
                // At the start elapsed is 0 and the counter shows 1; after nine one-second delays
                // elapsed is about 9000 ms, the counter shows 10 and recording stops.
                recorderTime = (System.currentTimeMillis() - recorderStartTime) / 1000 + 1
                viewBinding.tvRecordDuration.text = recorderTime.toString()
                if (recorderTime >= 10) {
                    stopRecording()
                    break
                }
                delay(1000)
            }
        }
    }

    private fun stopRecording() {
        // Pauses rather than releases, so another take can start; release happens only in
        // onDestroy.
        audioRecorder?.pauseRecord()
        isRecording = false
        timerJob?.cancel()
        showToast(getResStr(R.string.alert_sound_custom_recoder_ok))
        viewBinding.waveViewPlay.visibility = View.GONE

        // The timer sets recorderTime to at least 1 on its first pass, so this stays 0 only if the
        // take stops before the timer has run.
        if (recorderTime > 0) {
            setCompletedLayout()
        }
    }

    private fun playRecording() {
        viewModel.sendViewIntent(DispenseFoodVoiceSettingsViewIntent.PrepareTempRecordingForPlayback)
    }

    private fun showWaveWithAnimation(audioData: ByteArray, totalDurationMs: Long) {
        // Cancel any existing animation
        playbackWaveJob?.cancel()

        // Clear existing wave data
        viewBinding.waveViewPlay.clear()

        // Reads the bytes as 16-bit little-endian samples; an odd trailing byte is dropped, so
        // 1001 bytes give 500 samples.
        val shortArray = ShortArray(audioData.size / 2)
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray)

        // Convert audio data to wave data points
        val waveDataList = mutableListOf<Short>()
        // Keeps every 60th sample, so 6000 samples give 100 points.
        for (i in 0 until shortArray.size step 60) {
            // The product is computed as Int and then clamped to the 16-bit range. Samples above
            // about 6553 in magnitude are held at the limit, for example 7000 * 5 gives 32767.
            waveDataList.add((shortArray[i] * 5).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
        }

        // Nothing is drawn when the data holds fewer than two bytes.
        if (waveDataList.isEmpty()) return

        // Group data points into small chunks for animation
        val chunkSize = 5 // Process 5 data points at a time
        // 100 points in groups of 5 give 20 chunks.
        val chunks = waveDataList.chunked(chunkSize)

        // Calculate delay between chunks based on total duration
        val totalChunks = chunks.size
        // The per-chunk delay is clamped to 30 to 100 ms. For example, 4000 ms over 20 chunks
        // would be 200 ms, which is capped to 100, so the wave finishes in about 2 seconds,
        // independent of the playback length.
        val delayPerChunk = if (totalChunks > 0) {
            (totalDurationMs / totalChunks).coerceAtLeast(30).coerceAtMost(100) // Between 30-100ms per chunk
        } else {
            50L // Fallback delay
        }

        // Start animated wave drawing
        playbackWaveJob = lifecycleScope.launch {
            // This job is cancelled when a new animation starts, when playback completes, and in
            // onPause.
            chunks.forEach { chunk ->
                // Add each data point in the chunk
                chunk.forEach { dataPoint ->
                    viewBinding.waveViewPlay.addData(dataPoint)
                }
                delay(delayPerChunk)
            }
        }
    }

    /**
     * Display waveform visualization (static)
     */
    private fun showWave(audioData: ByteArray) {
        // Called for each chunk while recording. It appends without clearing, so the wave grows
        // across the whole take.
        val shortArray = ShortArray(audioData.size / 2)
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray)

        // Display waveform - 1/60 sampling
        for (i in 0 until shortArray.size step 60) {
            viewBinding.waveViewPlay.addData(shortArray[i])
        }
    }

    /**
     * Save the recording as a custom sound
     */
    private fun saveRecording() {
        // The outcome arrives later as a RecordingSaved effect.
        viewModel.sendViewIntent(DispenseFoodVoiceSettingsViewIntent.SaveRecordingToCustomVoice)
    }

    /**
     * Set layout to completed state
     */
    private fun setCompletedLayout() {
        // Besides enabling the buttons, this flag makes handleRecordingData ignore chunks that
        // arrive after the stop.
        isCompleted = true
        LayoutHelper.setViewEnable(viewBinding.btnPlay, true)
        LayoutHelper.setViewEnable(viewBinding.btnSave, true)
    }

    /**
     * Handle recording data from the audio recorder
     */
    private fun handleRecordingData(data: ByteArray) {
        // Each chunk is both stored through the view model and drawn, and only while the take is
        // not completed.
        if (!isCompleted) {
            viewModel.sendViewIntent(DispenseFoodVoiceSettingsViewIntent.HandleRecordingData(data))
            showWave(data)
        }
    }

    /**
     * Initialize audio recorder
     */
    private fun initAudioRecorder() {
        audioRecorder = AudioRecorder.getInstance()
        recordListener = OnICameraRecordListener { data ->
            requireActivity().runOnUiThread {
                handleRecordingData(data)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Ends an active take when the screen goes away; this also shows the completion toast and
        // enables play and save when time was counted.
        if (isRecording) {
            stopRecording()
        }
        // This pause runs even when no take is active, and the timer and animation jobs are
        // cancelled as well.
        audioRecorder?.pauseRecord()
        timerJob?.cancel()
        playbackWaveJob?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the recorder and player and clears the temp recording, so an unsaved take is
        // discarded when the fragment is destroyed.
        audioRecorder?.release()
        mediaPlayerHelper.releaseMediaPlayer()
        timerJob?.cancel()
        playbackWaveJob?.cancel()
        viewModel.sendViewIntent(DispenseFoodVoiceSettingsViewIntent.ClearTempRecordingFile)
    }

    companion object {
        private const val TAG = "DispenseFoodVoiceRecordFragment"

        fun newInstance(): DispenseFoodVoiceRecordFragment {
            return DispenseFoodVoiceRecordFragment()
        }
    }
}
