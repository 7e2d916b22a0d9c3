package com.zalberex.hibaby.common.function.event

/**
 * Bluetooth change, posted on the greenrobot EventBus by BluetoothBroadcastReceiver: inState is
 * true when a device has connected, false when one has disconnected or Bluetooth was turned off.
 */
class BluetoothListenerEvent(val inState: Boolean)
