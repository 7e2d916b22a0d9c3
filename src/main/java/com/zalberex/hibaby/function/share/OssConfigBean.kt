/*
 * Serializable bean holding four string fields, each defaulting to empty.
 */
package com.zalberex.hibaby.function.share

import java.io.Serializable

class OssConfigBean : Serializable {
    var AccessKeyId = ""
    var AccessKeySecret = ""
    var SecurityToken = ""
    var Expiration = ""
}
