package com.zalberex.hibaby.common.function.event

/**
 * Wired headset change, posted on the greenrobot EventBus by SystemEarPhonePluginListener:
 * inState is true while a headset is plugged in, isMic while that headset has a microphone.
 */
class SystemListenerEvent(val inState: Boolean, val isMic: Boolean)
