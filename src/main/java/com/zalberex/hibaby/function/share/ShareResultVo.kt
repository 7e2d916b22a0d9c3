/*
 * Serializable result carrying a single string id, empty by default.
 */
package com.zalberex.hibaby.function.share

import java.io.Serializable

class ShareResultVo : Serializable {
    var id: String = ""
}
