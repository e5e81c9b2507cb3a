package com.brirolin.core.media.render

/**
 * How audio is played and captured: plain media playback, or voice communication (talk, with
 * echo cancellation on the phone side).
 */
enum class AudioMode {
    MODE_NORMAL,
    MODE_IN_COMMUNICATION
}
