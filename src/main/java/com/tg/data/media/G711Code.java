package com.tg.data.media;

/**
 * G.711 A-law (ITU-T G.711) between 16-bit PCM samples and one byte per sample.
 */
public class G711Code {
    private static final int SIGN_BIT = 0x80;
    private static final int QUANT_MASK = 0x0F;
    private static final int SEG_SHIFT = 4;
    private static final int SEG_MASK = 0x70;
    private static final short[] SEG_END = {0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF};

    private static int search(int value) {
        for (int i = 0; i < SEG_END.length; i++) {
            if (value <= SEG_END[i]) {
                return i;
            }
        }
        return SEG_END.length;
    }

    /** One 16-bit PCM sample to its A-law byte. */
    public static byte linearToALaw(short pcm) {
        int value = pcm;
        int mask;
        if (value >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int seg = search(value);
        int aval;
        if (seg >= 8) {
            aval = 0x7F ^ mask;
        } else {
            aval = seg << SEG_SHIFT;
            if (seg < 2) {
                aval |= (value >> 4) & QUANT_MASK;
            } else {
                aval |= (value >> (seg + 3)) & QUANT_MASK;
            }
            aval ^= mask;
        }
        return (byte) aval;
    }

    /** One A-law byte to its 16-bit PCM sample. */
    public static short aLawToLinear(byte alaw) {
        int value = (alaw & 0xFF) ^ 0x55;
        int t = (value & QUANT_MASK) << 4;
        int seg = (value & SEG_MASK) >> SEG_SHIFT;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
                break;
        }
        return (short) ((value & SIGN_BIT) != 0 ? t : -t);
    }

    /** Decodes the first len A-law bytes of in into out, one sample each. */
    public static void G711aDecoder(short[] out, byte[] in, int len) {
        int count = Math.min(len, Math.min(in.length, out.length));
        for (int i = 0; i < count; i++) {
            out[i] = aLawToLinear(in[i]);
        }
    }

    /** Encodes the first len samples of in into out, one byte each. */
    public static void G711aEncoder(short[] in, byte[] out, int len) {
        int count = Math.min(len, Math.min(in.length, out.length));
        for (int i = 0; i < count; i++) {
            out[i] = linearToALaw(in[i]);
        }
    }
}
