/*
 * Callback pair that reports either a loaded ShareDataVo or a failure message.
 */
package com.zalberex.hibaby.function.review.UploadPage

import com.zalberex.hibaby.common.sql.ShareDataVo

interface RequestCallBack {
    fun requestSuccess(vo: ShareDataVo)
    fun requestFailure(msg: String)
}
