/*
 * Gates recording behind the RECORD_AUDIO and WRITE_EXTERNAL_STORAGE permissions for
 * ListenerFragment. The check function runs recordBeatfetal at once when both are held. Otherwise
 * it shows a rationale dialog or asks the system directly, and onRequestPermissionsResult, matched
 * by request code 0, finishes that path.
 */
package com.zalberex.hibaby.function.listener

import androidx.fragment.app.Fragment
import permissions.dispatcher.PermissionUtils

internal val REQUEST_RECORDBEATFETAL = 0

internal val PERMISSION_RECORDBEATFETAL = arrayOf("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")

fun ListenerFragment.recordBeatfetalWithPermissionCheck() {
            if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_RECORDBEATFETAL)) {
                recordBeatfetal()
            } else {
                        if (PermissionUtils.shouldShowRequestPermissionRationale(this as Fragment, *PERMISSION_RECORDBEATFETAL)) {
                                    showDialogForRequestPermission(ListenerFragmentRecordBeatfetalPermissionRequest(this))
                                } else {
                                    requestPermissions(PERMISSION_RECORDBEATFETAL, REQUEST_RECORDBEATFETAL)
                                }
                    }
        }

fun ListenerFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
when (requestCode) {
REQUEST_RECORDBEATFETAL -> {
 if (PermissionUtils.verifyPermissions(*grantResults)) {
                    recordBeatfetal()
                } else {
 // A denial with no rationale left to show sends the user to showNeverAskForPermission instead of
 // doPermissionDenied.
 if (!PermissionUtils.shouldShowRequestPermissionRationale(this as Fragment, *PERMISSION_RECORDBEATFETAL)) {
                        showNeverAskForPermission()
                    } else {
                        doPermissionDenied()
                    }
                }
        }
}
}
