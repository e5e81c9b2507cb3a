// Stand-in for iFlytek MSC's SpeechSynthesizer (com.iflytek.cloud, no public Maven coordinate).
// A plain engine stand-in: the iFlytek cloud text-to-speech service cannot be reached from here,
// so the synthesizer reports a failed init, and every synthesis request is refused with an error
// code (no audio is made). Parameters are kept as set.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Returned by the requests, and given to InitListener: the TTS service is not available. */
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private final Map<String, String> parameters = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ERROR_ENGINE_UNAVAILABLE));
        }
        return synthesizer;
    }

    /** A null value clears the parameter; "params" with null clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public void stopSpeaking() {
    }

    public boolean destroy() {
        parameters.clear();
        return true;
    }
}
