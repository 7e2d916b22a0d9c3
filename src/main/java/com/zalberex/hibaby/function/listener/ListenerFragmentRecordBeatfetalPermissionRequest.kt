/*
 * Carries a pending permission request into the rationale dialog: proceed asks the system again
 * with the shared request code, and cancel reports a denial.
 */
package com.zalberex.hibaby.function.listener

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class ListenerFragmentRecordBeatfetalPermissionRequest(target: ListenerFragment) : PermissionRequest {
            /**
             * Held weakly so the dialog does not keep the fragment alive; once the fragment is
             * collected, both calls do nothing.
             */
            private val weakTarget: WeakReference<ListenerFragment> = WeakReference(target)

            override fun proceed() {
                        val target = weakTarget.get() ?: return
                        target.requestPermissions(PERMISSION_RECORDBEATFETAL, REQUEST_RECORDBEATFETAL)
                    }

            override fun cancel() {
                        val target = weakTarget.get() ?: return
                        target.doPermissionDenied()
                    }
        }
