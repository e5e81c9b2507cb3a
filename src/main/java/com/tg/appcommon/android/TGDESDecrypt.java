/*
 * Wraps a toolkit DESDecrypt in a singleton that gets a default key at construction; setDesKey can
 * replace it. encrypt and decrypt print any exception's stack trace and return an empty string,
 * and decrypt trims the result.
 */
package com.tg.appcommon.android;

import android.text.TextUtils;

import com.brirolin.base.toolkit.DESDecrypt;

/**
 *
 * 加密字符串用
 */
public class TGDESDecrypt {

    public final DESDecrypt desDecrypt;
    public TGDESDecrypt() {
        desDecrypt = new DESDecrypt();
        desDecrypt.setDesKey("DES_KEY_PLACEHOLDER");
    }
    public static class InstanceHolder {
        public static final TGDESDecrypt INSTANCE = new TGDESDecrypt();
    }

    public static TGDESDecrypt getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null or empty keys are ignored, keeping the current key; the change applies to every caller
     * of the shared instance.
     */
    public void setDesKey(String desKey) {
        if (!TextUtils.isEmpty(desKey)) {
            desDecrypt.setDesKey(desKey);
        }
    }

    public String encrypt(String plainText){
        try {
            return desDecrypt.encrypt(plainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An empty result means either a failed decryption or plaintext that was empty or only
     * whitespace.
     */
    public String decrypt(String cipherText){
        try {
            return desDecrypt.decrypt(cipherText).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
