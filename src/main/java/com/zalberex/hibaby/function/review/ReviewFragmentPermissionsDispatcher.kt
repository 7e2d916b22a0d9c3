/*
 * Gates ReviewFragment.initView behind the storage-write permission. When the permission is
 * already held, initView runs at once. Otherwise the permission is requested with code 2, and
 * onRequestPermissionsResult finishes the job when that result arrives.
 */
package com.zalberex.hibaby.function.review

import permissions.dispatcher.PermissionUtils

private const val REQUEST_INITVIEW = 2

private val PERMISSION_INITVIEW = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

internal fun ReviewFragment.initViewWithPermissionCheck() {
    if ((PermissionUtils.hasSelfPermissions(activity, *PERMISSION_INITVIEW))) {
        initView()
    } else {
        requestPermissions(PERMISSION_INITVIEW, REQUEST_INITVIEW)
    }
}

internal fun ReviewFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_INITVIEW -> {
            // On a grant, initView runs. On a denial, a rationale that may no longer be shown is
            // taken to mean "don't ask again", and any other denial is a plain denial. Other
            // request codes are ignored.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                initView()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_INITVIEW)) {
                    showNeverAskForPermission()
                } else {
                    doPermissionDenied()
                }
            }
        }
        else -> {
        }
    }
}
