package com.zalberex.hibaby.utils

/**
 * XXTEA encryption of the request parameters sent to the server; hands on to the xxtea-java
 * library (org.xxtea.XXTEA).
 */
object XXTEA {

    /**
     * Encrypts the UTF-8 bytes of data with key and returns the result as Base64 text.
     */
    fun encryptToBase64String(data: String, key: String): String {
        return org.xxtea.XXTEA.encryptToBase64String(data, key)
    }
}
