/*
 * Records the outcome of an OSS get-object call in public fields that are read after the call
 * completes. onSuccess stores the request and result, and onFailure stores the request and both
 * exceptions. Nothing is ever cleared, so a result that is still null after completion marks a
 * failure, and DownloadCenter relies on that.
 */
package com.zalberex.hibaby.function.review.UploadCenter

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult

class AliGetCompletedCallBack: OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

    var request: GetObjectRequest? = null
    var result: GetObjectResult? =null
    var clientException: ClientException? = null
    var serviceException: ServiceException? = null

    override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
        this.request = request
        this.result = result
    }

    override fun onFailure(
        request: GetObjectRequest,
        clientExcepion: ClientException,
        serviceException: ServiceException
    ) {
        this.request = request
        this.clientException = clientExcepion
        this.serviceException = serviceException
    }
}
