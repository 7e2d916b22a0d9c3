/*
 * Holds the registration fields that RegisterPresenter serializes to JSON for the register
 * request.
 */
package com.zalberex.hibaby.function.register

import java.io.Serializable

class RegisterVo : Serializable {
    var phone: String = " "
    var accountid: String = ""
    var password: String = ""
    var pwd: String = ""
    var code: String = ""
}
