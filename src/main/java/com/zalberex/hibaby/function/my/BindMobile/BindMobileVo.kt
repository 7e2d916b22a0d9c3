/*
 * Bind request body, serialized to JSON and encrypted by BindMobilePresenter.
 */
package com.zalberex.hibaby.function.my.BindMobile

import java.io.Serializable

class BindMobileVo  : Serializable {
    var phone : String = ""
    var token : String = ""
    var code : String = ""
}
