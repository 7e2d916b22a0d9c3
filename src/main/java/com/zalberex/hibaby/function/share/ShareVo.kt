/*
 * Serializable holder for a single token string, empty by default.
 */
package com.zalberex.hibaby.function.share

import java.io.Serializable

class ShareVo : Serializable {
    var token: String = ""
}
