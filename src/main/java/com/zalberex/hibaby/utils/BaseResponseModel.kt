/*
 * Holds a server reply's error code, message and raw data string.
 */
package com.zalberex.hibaby.utils

/**
 * 类描述：基础的返回model
 */
class BaseResponseModel{
    /**
     * Starts at 0 and the strings start empty, so unset fields never read as null.
     */
    var err:Int = 0
    var msg:String = ""
    var data:String = ""
}
