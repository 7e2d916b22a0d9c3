/*
 * Records the outcome of an OSS put-object call in public fields. onSuccess stores the request and
 * result, and onFailure stores the request and both exceptions. Nothing here signals completion,
 * so callers must wait on the OSS task before reading the fields. A result that is still null
 * afterwards means the upload failed.
 */
package com.zalberex.hibaby.function.review.UploadCenter

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class AliPutCompletedCallBack: OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    var request: PutObjectRequest? = null
    var result: PutObjectResult? =null
    var clientException: ClientException? = null
    var serviceException: ServiceException? = null

    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
        this.request = request
        this.result = result
    }

    override fun onFailure(
        request: PutObjectRequest,
        clientExcepion: ClientException,
        serviceException: ServiceException
    ) {
        this.request = request
        this.clientException = clientExcepion
        this.serviceException = serviceException
    }
}
