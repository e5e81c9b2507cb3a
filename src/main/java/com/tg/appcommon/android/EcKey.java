/*
 * Computes authentication values for unlocking a lock. calcH1 feeds calcH2, and calcUnlockReq
 * signs that result together with the time and user id using HMAC-SHA1; encKey DES-CBC-encrypts
 * data mixed with the time. Every digest and ciphertext is Base64-encoded. Both outputs carry the
 * current UTC time in seconds as decimal text, which the other side needs to reproduce the values.
 */
package com.tg.appcommon.android;

import com.brirolin.base.toolkit.DateUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Enc Key
 */
public class EcKey {
    public static final String TAG = "EcKey";
    public static final String HMAC_ALGORITHM = "HmacSHA1";
    /**
     * DES-CBC initialization vector. It must be exactly 8 bytes because DES uses an 8-byte block,
     * and it is the same on every call, so the decrypting side must use these same bytes.
     */
    public static final byte[] IV = {(byte) 0x1, (byte) 0x2, (byte) 0x3, (byte) 0x4, (byte) 0x5, (byte) 0x6, (byte) 0x7, (byte) 0x8};

    /**
     * Unlock req
     * @param password Unlock password
     * @param mac Unlock hardware mac
     * @param appid App id
     * @param userId User id
     * @return Encryption string
     */
    public static String calcUnlockReq(String password, String mac, String appid, String userId)
            throws NoSuchAlgorithmException, InvalidKeyException {
        String h1 = EcKey.calcH1(password, mac, appid);
        String h2 = EcKey.calcH2(h1, appid);
        Date date = new Date();
        // Seconds since the epoch by integer division, e.g. 123456789 ms becomes 123456. This
        // decimal string is both the HMAC key and the first field of the result.
        long utcTime = date.getTime()/1000;
        long time = System.currentTimeMillis();
        TGLog.d(String.valueOf(time/1000));
        TGLog.d(TAG, "time = " + time + ", utcTime = " + utcTime + DateUtil.getStrToTime(time));
        String timeStr = String.valueOf(utcTime);
        SecretKeySpec signingKey = new SecretKeySpec(timeStr.getBytes(), HMAC_ALGORITHM);
        Mac mac1 = Mac.getInstance(HMAC_ALGORITHM);
        mac1.init(signingKey);
        // The three updates digest timeStr, h2 and userId as one concatenated message with no
        // separators, so the verifier must feed them in this same order.
        mac1.update(timeStr.getBytes());
        mac1.update(h2.getBytes());
        mac1.update(userId.getBytes());
        byte[] rawHmac = mac1.doFinal();
        byte[] authasef = java.util.Base64.getEncoder().encode(rawHmac);
        String signature = new String(authasef);
        return timeStr + "," + userId + "," + signature;
    }

    /**
     * 安装锁端响应APP请求时的认证计算公式:
     * h1 = hmacSHA1(password, mac|appid)
     * 说明:password是认证密码;mac是认证用的设备mac地址;appid是应用的id;
     */
    public static String calcH1(String password, String mac, String appid) throws NoSuchAlgorithmException, InvalidKeyException {
        // The HMAC key is mac followed directly by appid, encoded as UTF-8; the password is the
        // digested message.
        String key = mac + appid;
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM);
        Mac mac1 = Mac.getInstance(HMAC_ALGORITHM);
        mac1.init(signingKey);
        byte[] rawHmac = mac1.doFinal(password.getBytes());
        byte[] authasef = java.util.Base64.getEncoder().encode(rawHmac);
        return new String(authasef);
    }

    /**
     * 安装锁端响应APP请求时的认证计算公式:
     * h2 = hmacSHA1(h1, appid)
     * 说明：appid是应用的id;
     */
    public static String calcH2(String h1, String appid) throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec signingKey = new SecretKeySpec(appid.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM);
        Mac mac1 = null;
        mac1 = Mac.getInstance(HMAC_ALGORITHM);
        mac1.init(signingKey);
        byte[] rawHmac = mac1.doFinal(h1.getBytes());
        byte[] authasef = java.util.Base64.getEncoder().encode(rawHmac);
        return new String(authasef);
    }


    /**
     * @param key its last 8 characters form the DES key
     * @param data String to be encrypted
     * @return Encryption string
     */
    public static String encKey(String key, String data) {
        // Takes the last 8 characters as the DES key. A key shorter than 8 characters makes
        // substring throw before the try block, so that exception reaches the caller.
        key = key.substring(key.length() - 8);
        byte[] eData = data.getBytes(StandardCharsets.UTF_8);

        // Rounds the byte length up to a multiple of 8, e.g. 5 bytes give 8 and 16 give 16. This
        // is needed because the NoPadding cipher below accepts only whole 8-byte blocks.
        byte[] res = new byte[(eData.length + 7) / 8 * 8];
        int i = 0;
        for (; i < eData.length; i++) {
            res[i] = eData[i];
        }

        String utcTime = String.valueOf(new Date().getTime()/ 1000); //UTC time in seconds
        System.out.println("utc time: " + utcTime);
        for (; i < res.length; i++) { //密码不是8的倍数时填充相应位数的字节
            // Each padding byte is the digit character of the pad count. For example, 5 data bytes
            // leave 3 pad bytes, each '0' + 3, which is the character '3'.
            res[i] = (byte) (res.length - eData.length + '0');
        }

        for (i = 0; i < res.length; i++) {
            // XORs every byte with the time string, cycling through its characters. The same data
            // therefore encrypts differently each second, and the receiver needs utcTime to undo
            // the mixing.
            res[i] ^= utcTime.charAt(i % utcTime.length());
        }
        System.out.println(res);

        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec,new IvParameterSpec(IV));
            byte[] ret = cipher.doFinal(res);
            byte[] authasef = java.util.Base64.getEncoder().encode(ret);
            // Returns the time and the Base64 ciphertext separated by a space; any cipher failure
            // is printed and yields null.
            return utcTime + " " + new String(authasef);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) {
        String vid = "";
        String enc = EcKey.encKey(vid, "");
        System.out.println(enc);


        System.out.println("==========================");
        String password = "12345678";
        System.out.println("password: " + password);
        String mac = "123";
        System.out.println("userid: " + mac);
        String appid = ""; //APP应用id
        System.out.println("");
        System.out.println("");
        System.out.println("==========================");
        try {
            String h1 = EcKey.calcH1(password, mac, appid);
            String h2 = EcKey.calcH2(h1, appid);
            String signature = EcKey.calcUnlockReq(password,mac,appid,"");
            System.out.println("" + h1);
            System.out.println("" + h2);
            System.out.println("signature: " + signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
