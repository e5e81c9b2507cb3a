package com.brirolin.core.trouble.shooting.qrcode

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Seals the debugging QR code's text so that only a build of this app reads it back: AES-GCM
 * under a key fixed for the debugging QR code, a random 12-byte nonce in front, all Base64
 * (no wrap) so that it fits a QR code. decrypt throws on text that was not made by encrypt.
 */
internal object Encryption {
    private const val NONCE_BYTES = 12
    private const val TAG_BITS = 128
    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("debugging-qrcode".toByteArray(Charsets.UTF_8)),
        "AES"
    )

    fun encrypt(plain: String): String {
        val nonce = ByteArray(NONCE_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
        val sealed = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(nonce + sealed, Base64.NO_WRAP)
    }

    fun decrypt(secret: String): String {
        val bytes = Base64.decode(secret, Base64.NO_WRAP)
        require(bytes.size > NONCE_BYTES) { "not a debugging code" }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, NONCE_BYTES))
        return String(cipher.doFinal(bytes, NONCE_BYTES, bytes.size - NONCE_BYTES), Charsets.UTF_8)
    }
}
