// Stand-in for iFlytek MSC's SpeechSynthesizer (com.iflytek.cloud, no public Maven coordinate).
// A plain engine stand-in: the iFlytek cloud voices cannot be reached from here, so the "speech"
// is plain audio computed from the text: for each character a short quiet tone (its pitch from the
// character, lower for the male voice), so the length follows the text. It is written as raw 16-bit
// little-endian mono PCM at the "sample_rate" parameter (as with audio_format "pcm") to the given
// path, or to "tts_audio_path" when speaking; then the listener hears the buffer progress up to 100
// and the completion (null error) on the main thread, as the engine reports them.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Returned by a request: done (the listener hears the rest). */
    public static final int SUCCESS = 0;
    /** Returned by a request with no text. */
    public static final int ERROR_EMPTY_TEXT = 20009;
    /** Returned by a request whose audio could not be written. */
    public static final int ERROR_FILE_WRITE = 10109;

    private static final int MS_PER_CHARACTER = 200;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(() -> listener.onInit(SUCCESS));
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

    /** Speaks the text: the audio goes to "tts_audio_path" when set; speaking progress follows at real pace. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        int code = synthesize(text, parameters.get("tts_audio_path"), listener);
        if (code == SUCCESS && listener != null) {
            main.post(listener::onSpeakBegin);
            for (int i = 1; i <= text.length(); i++) {
                final int percent = i * 100 / text.length(), end = i;
                main.postDelayed(() -> listener.onSpeakProgress(percent, end - 1, end), (long) i * MS_PER_CHARACTER);
            }
            main.postDelayed(() -> listener.onCompleted(null), (long) text.length() * MS_PER_CHARACTER);
        }
        return code;
    }

    /** Writes the text's audio to the file at uri (a path); the listener hears the progress and the completion. */
    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        int code = synthesize(text, uri, listener);
        if (code == SUCCESS && listener != null) {
            main.post(() -> listener.onCompleted(null));
        }
        return code;
    }

    private int synthesize(String text, String path, SynthesizerListener listener) {
        if (text == null || text.isEmpty()) {
            return ERROR_EMPTY_TEXT;
        }
        int rate = Integer.parseInt(parameters.containsKey("sample_rate") ? parameters.get("sample_rate") : "16000");
        int volume = Integer.parseInt(parameters.containsKey("volume") ? parameters.get("volume") : "50");
        int base = String.valueOf(parameters.get("voice_name")).equals("xiaoyan") ? 300 : 150;
        int perCharacter = rate * MS_PER_CHARACTER / 1000;
        byte[] pcm = new byte[text.length() * perCharacter * 2];
        for (int c = 0; c < text.length(); c++) {
            double hz = base + (text.charAt(c) % 16) * 20;
            for (int s = 0; s < perCharacter; s++) {
                short v = (short) (volume * 40 * Math.sin(2 * Math.PI * hz * s / rate));
                int at = (c * perCharacter + s) * 2;
                pcm[at] = (byte) v;
                pcm[at + 1] = (byte) (v >> 8);
            }
        }
        if (path != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(pcm);
            } catch (IOException e) {
                return ERROR_FILE_WRITE;
            }
        }
        if (listener != null) {
            for (int i = 1; i <= text.length(); i++) {
                final int percent = i * 100 / text.length(), end = i;
                main.post(() -> listener.onBufferProgress(percent, 0, end, null));
            }
        }
        return SUCCESS;
    }

    /** Drops what is still to be reported. */
    public void stopSpeaking() {
        main.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        parameters.clear();
        return true;
    }
}
