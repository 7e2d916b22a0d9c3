package com.zalberex.hibaby.common.function.global

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalberex.hibaby.common.function.event.SystemListenerEvent
import org.greenrobot.eventbus.EventBus

/**
 * Turns the wired headset broadcast (Intent.ACTION_HEADSET_PLUG, sticky, so the current state
 * arrives as soon as it is registered) into a SystemListenerEvent on the default EventBus.
 * ListenerFragment registers it.
 */
class SystemEarPhonePluginListener : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The fragment's filter also lets Bluetooth ACL connections in; those are
        // BluetoothBroadcastReceiver's.
        if (Intent.ACTION_HEADSET_PLUG != intent.action) {
            return
        }
        // "state" is 1 when plugged in and 0 when unplugged; "microphone" is 1 when the headset
        // has one.
        val state = intent.getIntExtra("state", 0)
        val microphone = intent.getIntExtra("microphone", 0)
        EventBus.getDefault().post(SystemListenerEvent(state == 1, microphone == 1))
    }
}
