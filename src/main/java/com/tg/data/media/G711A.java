package com.tg.data.media;

/**
 * A-law encoder for little-endian 16-bit PCM bytes.
 */
public class G711A {

    /**
     * Encodes length bytes of PCM from offset (length / 2 samples) into out, one byte per sample.
     * Returns the number of bytes written.
     */
    public int encode(byte[] pcm, int offset, int length, byte[] out) {
        int samples = Math.min(length / 2, out.length);
        for (int i = 0; i < samples; i++) {
            int index = offset + i * 2;
            short sample = (short) ((pcm[index] & 0xFF) | (pcm[index + 1] << 8));
            out[i] = G711Code.linearToALaw(sample);
        }
        return samples;
    }
}
