/*
 * Samples heart rate in a loop on its own thread. Every sleepTime milliseconds, while phoneMicIn
 * is set or mode is 1, it appends record's heart rate and fmState to hrList and fmList, copies the
 * latest values into hrValue and curHrValue, and sends what=0 to viewHandler; otherwise it sends
 * what=-1. Only clearing isEnable stops the loop, because an interrupt during sleep is caught and
 * the loop goes on.
 */
package com.zalberex.hibaby.function.listener

import android.os.Handler
import android.os.Message

import com.zalberex.hibaby.common.function.audio.Record

class ListenerDrawerThread : Thread() {

    private val timeCount = 240
    var record: Record? = null
    var hrValue: Int = 130
    var curHrValue: Int = 0
    var sleepTime = 500
    var isEnable = true
    var hrList: ArrayList<Int> = ArrayList()
    var fmList: ArrayList<Int> = ArrayList()
    var fmState = 0
    var phoneMicIn = false
    var viewHandler: Handler? = null
    var mode : Byte = 0

    override fun run() {
        while (isEnable) {
            if (phoneMicIn || mode.toInt() == 1) {
                // Trims both lists together so they stay the same length. 240 entries grow to 241,
                // then each tick removes one and adds one, holding 241 samples, about two minutes
                // at 500 ms.
                if (hrList.size > timeCount) {
                    if (hrList.size>0) {
                        hrList.removeAt(0)
                        fmList.removeAt(0)
                    }
                }
                hrList.add(record!!.hrValue)
                fmList.add(fmState)
                if (record == null) {
                } else {
                    hrValue = record!!.hrValue
                    curHrValue = record!!.hrCurValue
                }

                // A movement mark of 1 is recorded for one sample only.
                if (fmState == 1)fmState=0
                val message = Message()
                message.what = 0
                viewHandler?.sendMessage(message)
            } else {
                val message = Message()
                message.what = -1
                viewHandler?.sendMessage(message)
            }

            try {
                sleep(sleepTime.toLong())
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }


}
