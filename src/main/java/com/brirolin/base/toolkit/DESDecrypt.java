package com.brirolin.base.toolkit;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode without padding, with the key set by the caller (e.g. a cloud recording's key
 * from the server). Whole 8-byte blocks are ciphered; a shorter tail is left as it is, so a frame
 * keeps its length. Text is zero-padded to whole blocks and carried as Base64.
 */
public class DESDecrypt {
    private static final int BLOCK = 8;
    private byte[] key = new byte[BLOCK];

    public DESDecrypt() {
    }

    public DESDecrypt(String desKey) {
        setDesKey(desKey);
    }

    /** The first 8 bytes of the key text, zero-padded. */
    public void setDesKey(String desKey) {
        byte[] k = new byte[BLOCK];
        if (desKey != null) {
            byte[] raw = desKey.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, k, 0, Math.min(raw.length, BLOCK));
        }
        key = k;
    }

    private byte[] run(int mode, byte[] data) throws Exception {
        byte[] out = Arrays.copyOf(data, data.length);
        int whole = data.length / BLOCK * BLOCK;
        if (whole > 0) {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
            cipher.doFinal(data, 0, whole, out, 0);
        }
        return out;
    }

    public byte[] encrypt(byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, data);
    }

    public String encrypt(String text) throws Exception {
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(raw, (raw.length + BLOCK - 1) / BLOCK * BLOCK);
        return Base64.encodeToString(encrypt(padded), Base64.NO_WRAP);
    }

    /** The text with its zero padding still on; callers trim it. */
    public String decrypt(String base64) throws Exception {
        return new String(decrypt(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
