/*
 * Serializable holder for a phone number, a type and an account id, each defaulting to an empty
 * string.
 */
package com.zalberex.hibaby.function.register.View

import java.io.Serializable

class SMSCodeVo : Serializable {
    var phone: String = ""
    var type: String = ""
    var accountid: String = ""
}
