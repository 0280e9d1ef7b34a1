package pers.dpal.common.util

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the fields the server expects encrypted (phone numbers, passwords, codes, share ids):
 * AES/ECB/PKCS5Padding with the key shared with the server, as Base64 text.
 */
object AESUtils {

    /** The key shared with the server (the cloud stand-in uses it too). */
    const val KEY = "kshome2020aeskey"

    private fun cipher(mode: Int) = Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
    }

    fun encrypt(text: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8)))

    fun decrypt(text: String): String =
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), Charsets.UTF_8)
}
