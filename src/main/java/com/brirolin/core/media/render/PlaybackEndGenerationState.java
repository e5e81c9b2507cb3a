/*
 * Emits the end of playback once per generation, and only after both the end frame and the decoder
 * end have arrived. Callers reset to a new generation first. Events tagged with another generation
 * are ignored. New video data in the current generation clears every flag, so both ends must
 * arrive again.
 */
package com.brirolin.core.media.render;

public final class PlaybackEndGenerationState {
    public long generation = -1;
    public boolean endFrameSeen;
    public boolean decoderEnded;
    public boolean emitted;

    public final synchronized void resetGeneration(long nextGeneration) {
        // Resetting to the same generation keeps the flags, so a repeated reset cannot re-arm an
        // end already emitted.
        if (generation == nextGeneration) {
            return;
        }
        generation = nextGeneration;
        endFrameSeen = false;
        decoderEnded = false;
        emitted = false;
    }

    public final synchronized boolean onEndFrame(long sourceGeneration) {
        if (generation != sourceGeneration) {
            return false;
        }
        endFrameSeen = true;
        return tryComplete();
    }

    public final synchronized boolean onDecoderEnd(long sinkGeneration) {
        if (generation != sinkGeneration) {
            return false;
        }
        decoderEnded = true;
        return tryComplete();
    }

    public final synchronized void onVideoData(long sinkGeneration) {
        if (generation != sinkGeneration) {
            return;
        }
        endFrameSeen = false;
        decoderEnded = false;
        emitted = false;
    }

    public final synchronized boolean hasEndFrame(long sourceGeneration) {
        return generation == sourceGeneration && endFrameSeen;
    }

    /**
     * Called here from onEndFrame and onDecoderEnd while they hold the lock; returns true only the
     * first time both flags are set.
     */
    public final boolean tryComplete() {
        if (!endFrameSeen || !decoderEnded || emitted) {
            return false;
        }
        emitted = true;
        return true;
    }
}
