package com.zalberex.hibaby.common.function.global

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalberex.hibaby.common.function.event.BluetoothListenerEvent
import org.greenrobot.eventbus.EventBus

/**
 * Turns Bluetooth broadcasts into a BluetoothListenerEvent on the default EventBus: a device
 * connecting gives true, a device disconnecting or the adapter turning off gives false. Other
 * adapter states (turning on, on, turning off) post nothing, since no device is connected by
 * them. ListenerFragment registers it for the three actions.
 */
class BluetoothBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED ->
                EventBus.getDefault().post(BluetoothListenerEvent(true))
            BluetoothDevice.ACTION_ACL_DISCONNECTED ->
                EventBus.getDefault().post(BluetoothListenerEvent(false))
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_OFF) {
                    EventBus.getDefault().post(BluetoothListenerEvent(false))
                }
            }
        }
    }
}
