/*
 * Defines the contract for the listening screen. The view hands connection changes and record,
 * save, mode and reset commands to the presenter. The presenter drives the view back through its
 * show methods and through the heart-rate and movement lists it reads from the view. ITipMessage
 * supplies the localized strings the presenter shows.
 */
package com.zalberex.hibaby.function.listener

import android.content.Context
import android.text.Spanned

import com.zalberex.hibaby.common.BaseContract

interface ListenerContract {

    interface IPresenter {

        fun initPresenter(context: Context)

        /**
         * micIn is a connection code: ListenerFragment passes 1, -11 or -1 from headset events and
         * 2 or -2 from Bluetooth events.
         */
        fun changeConnectState(micIn: Int)

        fun doRecord()

        fun saveFile()

        fun release()

        fun changeMode()

        fun resetRecord()

        fun getRecordState(): Boolean
    }

    interface IView : BaseContract.IView {

        fun showHrText(htmlText: Spanned)

        fun showDateText(htmlText: String)

        fun showRecordUI()

        fun showStopRecordUI()

        /**
         * ListenerFragment treats a null validData the same as true.
         */
        fun showConnectedStateUI(validData: Boolean?)

        fun showDisConnectedStateUI()

        fun showBleInConnectedStateUI()

        fun showConnectedNotMicStateUI()

        fun showTimeText(timer: String)

        fun getHrList(): ArrayList<Int>

        fun getMoveList(): ArrayList<Int>

        fun hrViewInvalidate()
    }

    interface ITipMessage : BaseContract.ITipMessage {
        fun listenerHrTipString(data: String): String

        fun listenerDateResultString(
            week: String,
            day: String,
            after: String
        ): String

        fun listenerErrorNoConnect(): String

        fun listenerErrorFindingHr(): String

        fun listenerErrorCreateFile(): String

        fun listenerModeAdult(): String

        fun listenerModeChild(): String

        fun listenerSaveSuccess(): String

        fun listenerSaving(): String
    }
}
