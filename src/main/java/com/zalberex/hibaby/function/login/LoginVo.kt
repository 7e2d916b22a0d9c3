/*
 * Login request body that submitLogin fills and serializes to JSON; password holds the
 * CommonUtils.toMd5 value.
 */
package com.zalberex.hibaby.function.login

import java.io.Serializable

class LoginVo : Serializable{
    var accountid:String = ""
    var password:String = ""
    var duedate:String = ""

}
