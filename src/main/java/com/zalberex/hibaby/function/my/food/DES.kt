package com.zalberex.hibaby.function.my.food

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

/**
 * DES encryption of the values the food pages send to the server (the bound phone number).
 * DES/CBC/PKCS5Padding; the key's first 8 bytes serve as both key and IV; the result is Base64
 * text without line breaks.
 */
class DES {

    @Throws(Exception::class)
    fun encryptDES(encryptString: String, encryptKey: String): String {
        val keyBytes = encryptKey.toByteArray(Charsets.UTF_8)
        val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(keyBytes))
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(keyBytes.copyOf(8)))
        val encrypted = cipher.doFinal(encryptString.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }
}
