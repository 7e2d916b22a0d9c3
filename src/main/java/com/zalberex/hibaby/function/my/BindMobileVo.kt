/*
 * Bind request body; fastjson serializes these fields before encryption.
 */
package com.zalberex.hibaby.function.my

import java.io.Serializable

class BindMobileVo : Serializable {

    var phone = ""

    var token = ""

    var code = ""

}
