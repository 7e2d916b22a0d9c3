/*
 * Serializable result holding Android and iOS version numbers plus text content.
 */
package com.zalberex.hibaby.common

import java.io.Serializable

class VersionCodeResultVo : Serializable{
    var android_version: Double = 0.0
    var ios_version: Double = 0.0
    var content: String = ""
}
