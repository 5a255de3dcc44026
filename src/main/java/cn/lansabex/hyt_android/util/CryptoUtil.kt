/*
 * Encrypts and decrypts strings with one fixed AES setup and hashes strings with MD5. Each call
 * builds its own Cipher from the same key and IV, so the calls share no state.
 */
package cn.lansabex.hyt_android.util

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with the app's own 16-byte key and IV; ciphertext travels as Base64 text.
 */
object CryptoUtil {
    private const val KEY = "hyt6Lansabex2021"
    private const val IV = "lansabexHyt2021A"

    private fun cipher(mode: Int): Cipher {
        // A new Cipher per call, because a Cipher holds state between init and doFinal.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(IV.toByteArray(Charsets.UTF_8)))
        return cipher
    }

    @JvmStatic
    fun aesEncrypt(plain: String): String {
        // PKCS5 pads the UTF-8 bytes to whole 16-byte blocks. A 5-byte string gives 16 bytes,
        // which is 24 Base64 characters.
        val bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * An empty answer decrypts to "".
     */
    @JvmStatic
    fun aesDecrypt(cipherText: String): String {
        if (cipherText.isEmpty()) return ""
        // The NO_WRAP flag matches the encoding side. Bad Base64 or bad padding throws rather than
        // returning a value.
        val bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP))
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * 32-character lowercase hex.
     */
    @JvmStatic
    fun md5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            // "and 0xff" turns the signed byte into 0..255, so -1 prints as "ff" and not
            // "ffffffff".
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
