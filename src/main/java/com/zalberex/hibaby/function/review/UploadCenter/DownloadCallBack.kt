/*
 * Receives the outcome of a DownloadCenter download; downloadFailure carries a user-facing
 * message.
 */
package com.zalberex.hibaby.function.review.UploadCenter

interface DownloadCallBack {
    fun downloadSuccess()

    fun downloadFailure(msg:String)
}
