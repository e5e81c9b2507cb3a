/*
 * Turns audio byte arrays into playable forms. Raw bytes get a 44-byte WAV header. Existing WAV
 * bytes are parsed chunk by chunk by extractWavAudioData to recover the fmt format tag and the
 * data chunk. The local-playback path decodes A-law and μ-law payloads to 16-bit little-endian PCM
 * and rewraps everything as 8000 Hz mono 16-bit WAV. The streaming path returns the bare payload,
 * or G711A-encoded bytes when the codec argument is 2 and the payload is PCM. The file entry
 * points read the file first and return the unchanged bytes when parsing throws.
 */
package com.tg.data.media;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.appcommon.android.TGLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class AudioDataUtil {
    private static final String TAG = "AudioPlaybackDataUtil";
    private static final int WAV_FORMAT_PCM = 1;
    private static final int WAV_FORMAT_ALAW = 6;
    private static final int WAV_FORMAT_MULAW = 7;
    private static final int DEFAULT_SAMPLE_RATE = 8000;
    private static final int DEFAULT_CHANNELS = 1;
    private static final int DEFAULT_BITS_PER_SAMPLE = 16;

    private AudioDataUtil() {
    }

    /**
     * Writes a 44-byte header followed by the input, all fields little-endian. For 8000 Hz, 1
     * channel, 16 bits and 1000 input bytes: byteRate 16000, blockAlign 2, RIFF size 1036, data
     * size 1000, and a 1044-byte result.
     */
    public static byte[] addWavHeader(byte[] compressedData, int sampleRate, int channels, int bitsPerSample) {
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        int blockAlign = channels * bitsPerSample / 8;
        // 36 counts the 4-byte WAVE tag, the 24-byte fmt chunk and the 8-byte data chunk header,
        // i.e. everything after the RIFF id and size fields, plus the payload.
        int chunkSize = 36 + compressedData.length;
        int dataChunkSize = compressedData.length;

        ByteBuffer buffer = ByteBuffer.allocate(44 + compressedData.length).order(ByteOrder.LITTLE_ENDIAN);

        // RIFF header
        buffer.put("RIFF".getBytes());
        buffer.putInt(chunkSize);
        buffer.put("WAVE".getBytes());

        // Format chunk
        buffer.put("fmt ".getBytes());
        buffer.putInt(16); // Subchunk1Size
        buffer.putShort((short) 1); // AudioFormat (always PCM)
        buffer.putShort((short) channels);
        buffer.putInt(sampleRate);
        buffer.putInt(byteRate);
        buffer.putShort((short) blockAlign);
        buffer.putShort((short) bitsPerSample);

        // Data chunk
        buffer.put("data".getBytes());
        buffer.putInt(dataChunkSize);
        buffer.put(compressedData);

        return buffer.array();
    }

    /**
     * Returns the very same array when it already starts with RIFF/WAVE; otherwise returns a new
     * array 44 bytes longer.
     */
    public static byte[] ensureWavHeader(byte[] audioBytes, int sampleRate, int channels, int bitsPerSample) {
        if (isWaveFile(audioBytes)) {
            return audioBytes;
        }
        return addWavHeader(audioBytes, sampleRate, channels, bitsPerSample);
    }

    /**
     * Each input byte becomes one 16-bit sample stored low byte first, so the output is exactly
     * twice as long as the input.
     */
    private static byte[] decodeALawToPcm(byte[] alaw) {
        byte[] pcm = new byte[alaw.length * 2];
        for (int i = 0; i < alaw.length; i++) {
            short sample = decodeALawSample(alaw[i]);
            pcm[i * 2] = (byte) (sample & 0xFF);
            pcm[i * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
        }
        return pcm;
    }

    /**
     * Uses the same two-bytes-per-sample little-endian layout as the A-law variant, with
     * decodeMuLawSample doing the per-byte work.
     */
    private static byte[] decodeMuLawToPcm(byte[] mulaw) {
        byte[] pcm = new byte[mulaw.length * 2];
        for (int i = 0; i < mulaw.length; i++) {
            short sample = decodeMuLawSample(mulaw[i]);
            pcm[i * 2] = (byte) (sample & 0xFF);
            pcm[i * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
        }
        return pcm;
    }

    /**
     * Walks RIFF chunks after the 12-byte RIFF/WAVE preamble; each chunk is a 4-byte id, a 4-byte
     * little-endian size and its body. The first two fmt body bytes give the format tag. The data
     * body is copied out, and if several data chunks occur the last one wins. A missing fmt chunk
     * means PCM; a missing data chunk throws.
     */
    private static WavAudioData extractWavAudioData(String source, byte[] wavBytes) throws IOException {
        if (wavBytes.length < 12) {
            throw new IOException("Invalid wav file, too short: " + source);
        }
        int offset = 12;
        byte[] audioData = null;
        Integer audioFormat = null;
        // A chunk of size 5 at offset 36 moves the cursor to 36 + 8 + 5 + 1 = 50; fewer than 8
        // trailing bytes end the walk without error.
        while (offset + 8 <= wavBytes.length) {
            int chunkSize = readLittleEndianInt(wavBytes, offset + 4);
            int chunkDataStart = offset + 8;
            int chunkDataEnd = chunkDataStart + chunkSize;
            // Negative sizes (top bit of the size field set) and bodies running past the array end
            // are rejected before any copy, so chunkDataEnd is used only when it lies within
            // bounds.
            if (chunkSize < 0 || chunkSize > wavBytes.length - chunkDataStart) {
                throw new IOException("Invalid wav chunk size in asset: " + source);
            }
            if (wavBytes[offset] == 'f' && wavBytes[offset + 1] == 'm' && wavBytes[offset + 2] == 't' && wavBytes[offset + 3] == ' ') {
                if (chunkSize < 2) {
                    throw new IOException("Invalid wav fmt chunk: " + source);
                }
                audioFormat = readLittleEndianShort(wavBytes, chunkDataStart);
            } else if (wavBytes[offset] == 'd' && wavBytes[offset + 1] == 'a' && wavBytes[offset + 2] == 't' && wavBytes[offset + 3] == 'a') {
                audioData = Arrays.copyOfRange(wavBytes, chunkDataStart, chunkDataEnd);
            }
            // chunks are padded to an even size
            offset = chunkDataEnd + (chunkSize & 1);
        }
        if (audioData == null) {
            throw new IOException("Wav data chunk not found: " + source);
        }
        return new WavAudioData(audioFormat != null ? audioFormat : WAV_FORMAT_PCM, audioData);
    }

    /**
     * Reads the whole file only to inspect its first 12 bytes; a null read yields false.
     */
    public static boolean hasWavHeader(File wavFile) {
        byte[] wavBytes = FileUtil.readFile(wavFile);
        return isWaveFile(wavBytes);
    }

    /**
     * Checks only the RIFF and WAVE tags at bytes 0–3 and 8–11; the size field between them is not
     * validated. Null or shorter-than-12-byte input gives false.
     */
    private static boolean isWaveFile(byte[] wavBytes) {
        return wavBytes != null
                && wavBytes.length >= 12
                && wavBytes[0] == 'R'
                && wavBytes[1] == 'I'
                && wavBytes[2] == 'F'
                && wavBytes[3] == 'F'
                && wavBytes[8] == 'W'
                && wavBytes[9] == 'A'
                && wavBytes[10] == 'V'
                && wavBytes[11] == 'E';
    }

    /**
     * Non-WAV input is taken as raw 8000 Hz mono 16-bit PCM. WAV A-law and μ-law payloads are
     * decoded, doubling their size. Every other format tag is rewrapped unchanged with those same
     * default parameters. Parse failures propagate as IOException.
     */
    private static byte[] prepareAudioBytesForLocalPlayback(String source, byte[] audioBytes) throws IOException {
        if (!isWaveFile(audioBytes)) {
            TGLog.d(TAG, "prepareAudioBytesForLocalPlayback source=" + source + ", treat raw bytes as PCM");
            return addWavHeader(audioBytes, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNELS, DEFAULT_BITS_PER_SAMPLE);
        }
        WavAudioData wavAudioData = extractWavAudioData(source, audioBytes);
        if (wavAudioData.audioFormat() == WAV_FORMAT_ALAW) {
            byte[] pcmData = decodeALawToPcm(wavAudioData.audioData());
            TGLog.d(TAG, "prepareAudioBytesForLocalPlayback source=" + source + ", wavFormat=ALAW, pcmSize=" + pcmData.length);
            return addWavHeader(pcmData, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNELS, DEFAULT_BITS_PER_SAMPLE);
        }
        if (wavAudioData.audioFormat() == WAV_FORMAT_MULAW) {
            byte[] pcmData = decodeMuLawToPcm(wavAudioData.audioData());
            TGLog.d(TAG, "prepareAudioBytesForLocalPlayback source=" + source + ", wavFormat=MULAW, pcmSize=" + pcmData.length);
            return addWavHeader(pcmData, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNELS, DEFAULT_BITS_PER_SAMPLE);
        }
        TGLog.d(TAG, "prepareAudioBytesForLocalPlayback source=" + source + ", wavFormat=" + wavAudioData.audioFormat() + ", audioSize=" + wavAudioData.audioData().length);
        return addWavHeader(wavAudioData.audioData(), DEFAULT_SAMPLE_RATE, DEFAULT_CHANNELS, DEFAULT_BITS_PER_SAMPLE);
    }

    /**
     * Non-WAV input is returned as the same array. WAV input yields only its data chunk, which is
     * passed through G711A when playCodec is 2 and the format tag is PCM.
     */
    private static byte[] prepareAudioBytesForPlayback(String source, byte[] audioBytes, int playCodec) throws IOException {
        if (!isWaveFile(audioBytes)) {
            TGLog.d(TAG, "prepareAudioBytesForPlayback source=" + source + ", rawSize=" + audioBytes.length + ", codec=" + playCodec);
            return audioBytes;
        }
        WavAudioData wavAudioData = extractWavAudioData(source, audioBytes);
        byte[] audioData = wavAudioData.audioData();
        if (playCodec == 2 && wavAudioData.audioFormat() == WAV_FORMAT_PCM) {
            // Produces one output byte per 16-bit input sample, and an odd trailing byte is
            // dropped: 1001 PCM bytes encode their first 1000 into 500 bytes.
            int encodedSize = audioData.length / 2;
            byte[] encodedData = new byte[encodedSize];
            G711A codec = new G711A();
            codec.encode(audioData, 0, encodedSize * 2, encodedData);
            TGLog.d(TAG, "prepareAudioBytesForPlayback source=" + source + ", wavFormat=PCM, codec=G711A"
                    + ", pcmSize=" + audioData.length + ", encodedSize=" + encodedSize);
            return encodedData;
        }
        TGLog.d(TAG, "prepareAudioBytesForPlayback source=" + source + ", wavFormat=" + wavAudioData.audioFormat()
                + ", codec=" + playCodec + ", audioSize=" + audioData.length);
        return audioData;
    }

    /**
     * Each byte is masked with 0xFF so sign extension cannot spill into higher bits; a top byte of
     * 0x80 or more gives a negative result.
     */
    private static int readLittleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF)
                | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 3] & 0xFF) << 24);
    }

    /**
     * The result is unsigned, from 0 to 65535.
     */
    private static int readLittleEndianShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    /**
     * A clear sign bit after the XOR yields a negative sample. For 0xD5, XOR gives 0x80: sign set,
     * exponent 0, mantissa 0, so 0 + 8 = +8. For 0xFF, XOR gives 0xAA: exponent 2, mantissa 10, so
     * (160 + 0x108) << 1 = +848.
     */
    private static short decodeALawSample(byte value) {
        int data = value ^ 0x55;
        int sign = data & 0x80;
        int exponent = (data & 0x70) >> 4;
        int mantissa = data & 0x0F;
        int segmentStart;
        switch (exponent) {
            case 0:
                segmentStart = mantissa << 4;
                segmentStart += 8;
                break;
            case 1:
                segmentStart = mantissa << 4;
                segmentStart += 0x108;
                break;
            default:
                segmentStart = mantissa << 4;
                segmentStart += 0x108;
                segmentStart <<= exponent - 1;
                break;
        }
        return (short) (sign == 0 ? -segmentStart : segmentStart);
    }

    /**
     * Bits are inverted first, and a set sign bit then means a negative sample. 0xFF inverts to 0,
     * giving (0 + 0x84) << 0 − 0x84 = 0. 0x00 inverts to all ones: exponent 7, mantissa 15, giving
     * (120 + 132) << 7 − 132 = 32124, returned as −32124.
     */
    private static short decodeMuLawSample(byte value) {
        int data = ~value;
        int sign = data & 0x80;
        int exponent = (data >> 4) & 0x07;
        int mantissa = data & 0x0F;
        int segmentStart = ((mantissa << 3) + 0x84) << exponent;
        segmentStart -= 0x84;
        return (short) (sign != 0 ? -segmentStart : segmentStart);
    }

    /**
     * Pairs the fmt format tag (PCM when no fmt chunk existed) with the data chunk bytes copied
     * out of the source array.
     */
    public record WavAudioData(int audioFormat, byte[] audioData) {
    }

    /**
     * Null or empty reads are returned unchanged. The file name only labels log lines and
     * exception messages. On a parse error the original file bytes come back unconverted.
     */
    public static byte[] prepareFileAudioForLocalPlayback(File wavFile) {
        byte[] wavBytes = FileUtil.readFile(wavFile);
        if (wavBytes == null || wavBytes.length == 0) {
            return wavBytes;
        }
        try {
            return prepareAudioBytesForLocalPlayback(wavFile.getName(), wavBytes);
        } catch (IOException e) {
            TGLog.e(TAG, "prepareFileAudioForLocalPlayback fallback to original bytes, file="
                    + wavFile.getAbsolutePath() + ", error=" + e.getMessage());
            return wavBytes;
        }
    }

    /**
     * Follows the same null, empty and failure rules as the local variant, so a parse error
     * returns the whole file rather than its payload.
     */
    public static byte[] prepareFileAudioForPlayback(File wavFile, int playCodec) {
        byte[] wavBytes = FileUtil.readFile(wavFile);
        if (wavBytes == null || wavBytes.length == 0) {
            return wavBytes;
        }
        try {
            return prepareAudioBytesForPlayback(wavFile.getName(), wavBytes, playCodec);
        } catch (IOException e) {
            TGLog.e(TAG, "prepareFileAudioForPlayback fallback to raw bytes, file="
                    + wavFile.getAbsolutePath() + ", error=" + e.getMessage());
            return wavBytes;
        }
    }

    /**
     * In-memory entry labelled "memory"; unlike the file variants, it lets IOException reach the
     * caller.
     */
    public static byte[] prepareAudioBytesForPlayback(byte[] audioBytes, int playCodec) throws IOException {
        return prepareAudioBytesForPlayback("memory", audioBytes, playCodec);
    }
}
