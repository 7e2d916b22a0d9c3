/*
 * Holds app-wide string settings as vals on one companion object, read in Kotlin directly through
 * the Constants class.
 */
package com.zalberex.hibaby.utils

class Constants {

    /**
     * Naming the companion instance makes Java callers reach these values through
     * Constants.instance getters instead of Constants.Companion.
     */
    companion object instance {

        // 小程序原始id
        val MINP_FOOD_ID = "YOUR_MINP_FOOD_ID"

        // 小程序原始id
        val MINP_TAIDONG_ID = "YOUR_MINP_TAIDONG_ID"

        // 服务热线
        val SERVICE_TEL = "0000-00000000"

        // DES 加密盐
        val DES_SALT = "CHANGEME"

        // 小程序原始id
        val MINP_BSCAN_ID = "YOUR_MINP_BSCAN_ID"

        // 微信appId
        val WX_ID = "YOUR_WX_APP_ID"
    }
}
