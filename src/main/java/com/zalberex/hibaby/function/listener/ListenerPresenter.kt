/*
 * Runs a heart-rate listening screen by wiring a view and a tip-message source to a Record object
 * and a ListenerDrawerThread. initPresenter has to run before every other call, since it fills the
 * lateinit queues and starts the thread. The thread drives viewHandler, which updates the
 * heart-rate text and the connection UI. A Timer writes the thread's current values through record
 * every 499 ms. The hr and movement lists come from the view and are shared with the thread, while
 * phoneMicIn decides both the shown connection state and the thread's input flag.
 */
package com.zalberex.hibaby.function.listener

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Html
import com.zalberex.hibaby.common.function.audio.Record
import com.zalberex.hibaby.utils.CommonUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * @brief 听胎详细功能实现
 */
class ListenerPresenter(
    private val listenerView: ListenerContract.IView,
    private val listenerMessage: ListenerContract.ITipMessage
) : ListenerContract.IPresenter {
    /**
     * Sleep interval in milliseconds, handed to the drawer thread; the timer period is derived
     * from it.
     */
    private val sleepTime = 500 // 睡眠间隔
    /**
     * Connection code: 2 means Bluetooth (isBlueIn), -11 means an earphone without a mic, and any
     * positive value counts as mic in.
     */
    var phoneMicIn = 0 // Mic接入标识位
    var isFMClickEnable = true // 胎动按钮可用标识位
    private var fmFlag = 0 // 胎动标识位
    private var record: Record? = null // 胎心录制以及标记
    private var mode: Byte = 0 // 胎心 成人模式 儿童模式
    private var timer: Timer? = null // 定时器
    private var countTime: CountDownTimer? = null
    private lateinit var drawerThread: ListenerDrawerThread //胎心绘制线程
    private var isRecording = false //胎心记录标识位
    private lateinit var list: ArrayList<Int> //胎心实时绘制队列
    private lateinit var move: ArrayList<Int> //胎动绘制队列

    /**
     * @brief 录音控制handler，存储成功调用showViewToast提示
     */
    private val recordHandler = object : Handler() {
        // Handler passed to record through setEventHandler; what 0 carries minutes in arg1 and
        // seconds in arg2.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    var minutes = String.format("%02d", msg.arg1)
                    var seconds = String.format("%02d", msg.arg2)
                    val sb = StringBuffer("$minutes:$seconds")
                    // Stops and saves automatically when the elapsed time reaches six minutes, for
                    // example arg1=6 and arg2=0 giving "06:00".
                    if (sb.toString() == "06:00") {
                        saveFile()
                    }
                    listenerView.showTimeText(sb.toString())
                }
                1 -> {
                    // Both save results reset the calculation library before the toast, so the
                    // next session starts from a clean state.
                    resetRecord()
                    listenerView.showViewToast("保存失败")
                    listenerView.dismissViewLoadingDialog()
                }
                12 -> {
                    resetRecord()
                    listenerView.showViewToast("保存成功")
                    listenerView.dismissViewLoadingDialog()


                }
                13 -> listenerView.showViewLoadingDialog("HiBaby", "正在保存")
            }
        }
    }
    /**
     * @brief 心率绘制界面，显示标识信息
     */
    private val viewHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // 0有效状态，-1无效状态
            var state = false
            // what 0 is the valid state and -1 the invalid one; state becomes true only on what 0
            // when hrValue is positive.
            if (msg.what == 0) {
                listenerView.hrViewInvalidate()

                var hrStr = "---"
                if (drawerThread.hrValue > 0) {
                    hrStr = drawerThread.hrValue.toString()
                    state = true
                }
                listenerView.showHrText(
                    Html.fromHtml(
                        listenerMessage.listenerHrTipString(
                            hrStr
                        )
                    )
                )
            } else if (msg.what == -1) {
                var hrStr = "---"
                listenerView.showHrText(
                    Html.fromHtml(
                        listenerMessage.listenerHrTipString(
                            hrStr
                        )
                    )
                )
            }
            when {
                // The order matters: Bluetooth code 2 is also positive, so isMicIn would match it
                // if that check came first.
                isBlueIn() -> {
                    listenerView.showBleInConnectedStateUI()
                }
                isMicIn() -> {
                    listenerView.showConnectedStateUI(state)
                }
                isEarPhoneNotMic() -> {
                    listenerView.showConnectedNotMicStateUI()
                }
                else -> {
                    listenerView.showDisConnectedStateUI()
                }
            }
        }
    }

    /**
     * @brief 初始化绘制控制、心率胎动队列、绘制定时器
     */
    override fun initPresenter(context: Context) {
        // 初始化线程
        list = listenerView.getHrList()
        // These lists belong to the view and are handed to the thread, so clearing them in
        // saveFile also clears what the view draws.
        move = listenerView.getMoveList()

        listenerView.showHrText(Html.fromHtml(listenerMessage.listenerHrTipString("---")))
        record = Record(context)
        record?.setEventHandler(recordHandler)

        drawerThread = ListenerDrawerThread()
        drawerThread.viewHandler = viewHandler
        drawerThread.mode = mode
        drawerThread.sleepTime = sleepTime
        drawerThread.record = record
        drawerThread.hrList = list
        drawerThread.fmList = move
        drawerThread.start()

        timer = Timer()
        // Starts immediately and repeats every sleepTime-1, which is 499 ms, storing the thread's
        // hrValue and curHrValue together with fmFlag.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // 存储当前数据
                record?.saveSQL(
                    drawerThread.hrValue,
                    fmFlag,
                    drawerThread.curHrValue
                )
                // 重置胎动标志位
                if (fmFlag == 1) {
                    /**
                     * Clears the flag after the write, so a set flag reaches only one stored
                     * sample.
                     */
                    fmFlag = 0
                }
            }
        }, 0, (sleepTime - 1).toLong())

        showDateText()

        // 蓝牙已连接时切换为蓝牙接入状态
        if (CommonUtils.isBlueConnect()) {
            // Code 2 switches the thread input and the record to the Bluetooth state before the
            // first drawer message arrives.
            changeConnectState(2)
        }
    }

    /**
     * @brief 录制保存操作。录制中停止录制,否则开始录制
     */
    override fun doRecord() {
        if (!isRecording) {
            // In mode 0 a wired mic must be present and Bluetooth absent, and a heart rate must
            // already be found. Mode 1 skips both checks.
            if ((!isMicIn() || isBlueIn()) && mode == 0.toByte()) {
                listenerView.showViewToast(listenerMessage.listenerErrorNoConnect())
                return
            } else if (drawerThread.hrValue < 0 && mode == 0.toByte()) {
                listenerView.showViewToast(listenerMessage.listenerErrorFindingHr())
                return
            }
            listenerView.showRecordUI()
            isRecording = true
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            // Turns "yyyy-MM-dd HH:mm:ss" into "_f_yyyy_MM_dd_n_HH_p_mm_p_ss", which leaves no
            // spaces, dashes or colons in the file name.
            val strFileName = "_f_" + time.replace("-", "_").replace(" ", "_n_").replace(":", "_p_")
            if (record?.createRecordFile(strFileName) == false) {
                // Rolls the flag and the UI back when the file cannot be created, so a later call
                // tries to start again instead of saving.
                isRecording = false
                listenerView.showStopRecordUI()
                listenerView.showViewToast(listenerMessage.listenerErrorCreateFile())
                return
            }

        } else {
            saveFile()
        }
    }

    /**
     * @brief 根据预产期调用对应的日期文本显示结果
     */
    private fun showDateText() {
        var dateTxt = listenerMessage.listenerDateResultString("-", "-", "--")
        val time = CommonUtils.getUserDate()
        if (time != null) {
            if (time.length >= 10) {
                val curDate = Date(System.currentTimeMillis())//获取当前时间
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                var date = Date()
                try {
                    // On a parse failure, date keeps the Date() made just above.
                    date = formatter.parse(time)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                if (date.after(curDate) || date == curDate) {
                    // 计算天数
                    val count = CommonUtils.getGapCount(curDate, date)
                    // Counts of 280 or more keep the placeholder text. For example, count 100
                    // gives left 180, which shows 25 weeks and 5 days.
                    if (count < 280) {
                        val left = 280 - count
                        val weekCount = left / 7
                        val dayCount = left % 7
                        dateTxt = listenerMessage.listenerDateResultString(
                            weekCount.toString(),
                            dayCount.toString(),
                            count.toString()
                        )
                    }
                }
            }
        }
        listenerView.showDateText(dateTxt)

    }

    /**
     * @brief 重置胎心计算库
     */
    override fun resetRecord() {
        if (record == null) {
            return
        }
        if (record?.calLib != null) {
            record?.calLib?.Reset()
        }
    }

    /**
     * @brief 连接状态改变
     * @param micIn MIC接入标识
     */
    override fun changeConnectState(micIn: Int) {
        // Once in Bluetooth state (2), only 2 or -2 can change it, so a wired event such as 1
        // arriving then is ignored.
        if (phoneMicIn == 2 && !(micIn == -2 || micIn == 2)) {
            return
        }
        phoneMicIn = micIn
        // The thread's flag is true only for a positive code other than 2, which means a wired
        // mic.
        drawerThread.phoneMicIn = isMicIn() && !isBlueIn()
        record?.isBluetoothState = isBlueIn()
        // A change of input source resets the calculation library, so earlier samples don't mix
        // with the new source.
        resetRecord()
    }

    /**
     * @brief 通过按钮改变儿童模式与成人模式
     */
    override fun changeMode() {
        // Toggles between 0 and 1. The new mode is then pushed to the thread and the library, and
        // the library is reset.
        if (mode == 0.toByte()) {
            mode = 1
            listenerView.showViewToast(listenerMessage.listenerModeAdult())
        } else if (mode == 1.toByte()) {
            //儿童模式
            mode = 0
            listenerView.showViewToast(listenerMessage.listenerModeChild())
        }
        drawerThread.mode = mode
        record?.calLib?.SetBeatType(mode.toInt())
        resetRecord()
    }

    /**
     * @brief 退出时相关资源释放
     */
    override fun release() {
        // Ends the thread loop through its flag and cancels the timer; the Timer cannot be
        // rescheduled after cancel.
        drawerThread.isEnable = false
        record?.isRecording = false
        timer?.cancel()

    }

    /**
     * @brief 录制保存操作
     */
    override fun saveFile() {
        // Called both from doRecord and from the six-minute auto-stop; it clears the shared
        // drawing queues before stopping the record.
        isRecording = false
        list.clear()
        move.clear()
        record?.stopRecord()
        listenerView.showStopRecordUI()
    }

    /**
     * @brief 录制状态返回
     * @return success 录制状态
     */
    override fun getRecordState(): Boolean {
        return isRecording
    }

    /**
     * @brief 判断是否MIC接入
     */
    private fun isMicIn(): Boolean {

        // True for Bluetooth too, so callers pair it with isBlueIn where they need a wired mic
        // only.
        return phoneMicIn > 0
    }

    /**
     * @brief 判断是否为耳机接入未接话筒
     */
    private fun isEarPhoneNotMic(): Boolean {
        return phoneMicIn == -11
    }

    /**
     * @brief 判断是否Ble被接入
     */
    private fun isBlueIn(): Boolean {
        return phoneMicIn == 2
    }
}
