/*
 * Holds the token and id parsed from a successful login reply.
 */
package com.zalberex.hibaby.function.login

import java.io.Serializable

class LoginResultVo : Serializable {
    var token: String = ""
    var id: String = ""
}
