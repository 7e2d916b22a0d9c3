/*
 * Hosts the heart-rate listening screen as the view side of ListenerContract. It builds the
 * heart-rate drawing view, forwards button taps and headset or Bluetooth events to a presenter
 * assigned from outside, and renders the record, connection, time and text states the presenter
 * pushes back. The presenter must be set before onViewCreated, or initPresenter and every later
 * presenter call is skipped. The EventBus registration and broadcast receivers set up in
 * onViewCreated are undone in onDestroy, which also releases the presenter.
 */
package com.zalberex.hibaby.function.listener

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.zalberex.hibaby.R
import com.zalberex.hibaby.common.BaseFragment
import com.zalberex.hibaby.common.fragment.ListenerDateFragment
import com.zalberex.hibaby.common.function.event.BluetoothListenerEvent
import com.zalberex.hibaby.common.function.event.SystemListenerEvent
import com.zalberex.hibaby.common.function.global.BluetoothBroadcastReceiver
import com.zalberex.hibaby.common.function.global.SystemEarPhonePluginListener
import com.zalberex.hibaby.view.HrDrawListenerView
import com.zalberex.hibaby.view.HrLayoutListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListenerFragment : BaseFragment(), ListenerContract.IView {

    private lateinit var hrDrawView: HrDrawListenerView
    var listenerPresenter: ListenerContract.IPresenter? = null
    private var operatingAnim: Animation? = null
    private var datePickerFragment: ListenerDateFragment? = null
    private var sysListener: SystemEarPhonePluginListener? = null
    private var bluetoothListener: BluetoothBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_listener, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The drawing view is added in code, and it must exist before getHrList, getMoveList or
        // hrViewInvalidate run, because reading the lateinit hrDrawView earlier throws.
        hrDrawView = HrDrawListenerView(activity!!)
        view.findViewById<HrLayoutListener>(R.id.listenerBgLayout).addView(hrDrawView)

        // Initializes the presenter with the host activity; activity!! throws if the fragment is
        // not attached.
        listenerPresenter?.initPresenter(activity!!)

        // Hands the tap to the presenter's doRecord and logs a record count event for analytics.
        view.findViewById<ImageView>(R.id.listenerRecord).setOnClickListener {
            listenerPresenter?.doRecord()
            val countEvent = CountEvent("record")
            JAnalyticsInterface.onEvent(activity, countEvent)
        }

        view.findViewById<TextView>(R.id.listenerSetDate).setOnClickListener {
            showDatePicker()
        }

        // Registration is needed for the two onMessageEvent subscribers to receive events; it is
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this)

        initBroadcast()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page name.
        JAnalyticsInterface.onPageStart(activity, "听胎心")
    }

    override fun onPause() {
        super.onPause()
        JAnalyticsInterface.onPageEnd(activity, "听胎心")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is hidden, an ongoing recording is saved; the Boolean result is not
        // used here.
        if (hidden)
            resetState()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // unregisterReceiver removes every filter registered for a receiver, so one call covers
        // all three Bluetooth registrations made in initBroadcast.
        activity?.unregisterReceiver(sysListener)
        activity?.unregisterReceiver(bluetoothListener)
        listenerPresenter?.release()
    }

    override fun showHrText(htmlText: Spanned) {
        view!!.findViewById<TextView>(R.id.listenerHRText)?.text = htmlText
    }

    override fun showDateText(htmlText: String) {
        view!!.findViewById<TextView>(R.id.listenerSetDate)?.text = htmlText
    }

    /**
     * Swaps the record button to its stop image and starts a linear rotate animation on the rotate
     * image; showStopRecordUI reverses both.
     */
    override fun showRecordUI() {
        view!!.findViewById<ImageView>(R.id.listenerRecord)
            ?.setBackgroundResource(R.drawable.listener_stop)
        operatingAnim =
            AnimationUtils.loadAnimation(activity, R.anim.rotate)
        operatingAnim?.interpolator = LinearInterpolator()
        view!!.findViewById<ImageView>(R.id.listenerRotateImage)
            ?.setAnimation(operatingAnim)
    }

    override fun showStopRecordUI() {
        view!!.findViewById<ImageView>(R.id.listenerRecord)
            ?.setBackgroundResource(R.drawable.listener_play)
        if (null != operatingAnim) {
            operatingAnim?.cancel()
        }
        view!!.findViewById<ImageView>(R.id.listenerRotateImage)
            ?.setAnimation(null)
    }

    override fun showConnectedStateUI(validData: Boolean?) {
        // A null validData counts as true. True or null clears the text, false shows the
        // heart-rate finding message, and the indicator turns green either way.
        if (validData?:true)view!!.findViewById<TextView>(R.id.listenerConnectText)?.text =
            ""
        else view!!.findViewById<TextView>(R.id.listenerConnectText)?.text = resources.getString(R.string.listener_hr_finding)
        view!!.findViewById<TextView>(R.id.listenerConnectText)?.setVisibility(View.VISIBLE)
        view!!.findViewById<ImageView>(R.id.listenerConnectImage)
            ?.setImageResource(R.drawable.green_circle_drawable)
    }

    /**
     * The disconnected, Bluetooth-in and connected-without-mic states all use the red indicator
     * and differ only in their tip string.
     */
    override fun showDisConnectedStateUI() {
        view!!.findViewById<TextView>(R.id.listenerConnectText)?.text =
            resources.getString(R.string.listener_connect_tip)
        view!!.findViewById<TextView>(R.id.listenerConnectText)?.setVisibility(View.VISIBLE)
        view!!.findViewById<ImageView>(R.id.listenerConnectImage)
            ?.setImageResource(R.drawable.red_circle_drawable)
    }

    override fun showBleInConnectedStateUI() {
        view!!.findViewById<TextView>(R.id.listenerConnectText)?.text =
            resources.getString(R.string.listener_bleIn_tip)
        view!!.findViewById<TextView>(R.id.listenerConnectText)?.setVisibility(View.VISIBLE)
        view!!.findViewById<ImageView>(R.id.listenerConnectImage)
            ?.setImageResource(R.drawable.red_circle_drawable)
    }

    override fun showConnectedNotMicStateUI() {
        view!!.findViewById<TextView>(R.id.listenerConnectText)?.text =
            resources.getString(R.string.listener_connect_not_mic_tip)
        view!!.findViewById<TextView>(R.id.listenerConnectText)?.setVisibility(View.VISIBLE)
        view!!.findViewById<ImageView>(R.id.listenerConnectImage)
            ?.setImageResource(R.drawable.red_circle_drawable)
    }

    override fun showTimeText(timer: String) {
        view!!.findViewById<TextView>(R.id.listenerFileTime)?.text = timer
    }

    /**
     * These return the drawing view's own list objects, so changes made through them appear in the
     * drawing after hrViewInvalidate.
     */
    override fun getHrList(): ArrayList<Int> = hrDrawView.list
    override fun getMoveList(): ArrayList<Int> = hrDrawView.move
    override fun hrViewInvalidate() = hrDrawView.invalidate()
    /**
     * Throws if the fragment is not attached to an activity.
     */
    override fun getContext(): Context = activity!!

    /**
     * The default loading dialog uses the app name as its title and the saving text as its
     * message.
     */
    override fun showViewLoadingDialog() {
        showLoadingDialog(
            resources.getString(R.string.app_name),
            resources.getString(R.string.listener_saving)
        )
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() = dismissLoadingDialog()

    override fun showViewToast(message: String?) = showToast(message)

    /**
     * 若正在录音，则保存录音文件并返回 true
     */
    fun resetState(): Boolean {
        // Only an explicit true from the presenter triggers a save; a null presenter counts as not
        // recording.
        if (listenerPresenter?.getRecordState() == true) {
            listenerPresenter?.saveFile()
            return true
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SystemListenerEvent) {
        // Maps headset events to a code: plugged in with a mic gives 1, plugged in without a mic
        // gives -11, and unplugged gives -1. For example, inState true and isMic false yields -11.
        val micIn: Int =
            if (event.inState) if (event.isMic) 1 else -11 else -1
        listenerPresenter?.changeConnectState(micIn)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BluetoothListenerEvent) {
        // Bluetooth events map to 2 when inState is true and -2 otherwise, which keeps them apart
        // from the headset codes.
        listenerPresenter?.changeConnectState(if (event.inState) 2 else -2)
    }

    // ListenerDateFragment
    private fun showDatePicker() {
        // A new picker is built on each tap and is handed the activity and the listenerSetDate
        // TextView.
        datePickerFragment = ListenerDateFragment()
        datePickerFragment?.c = activity
        datePickerFragment?.dateText =
            view!!.findViewById(R.id.listenerSetDate)
        datePickerFragment?.show(childFragmentManager, "datePicker")
    }

    private fun initBroadcast() {
        //耳机监听
        sysListener = SystemEarPhonePluginListener()
        // The headset receiver listens for headset plug changes and also for Bluetooth ACL
        // connections.
        val sysFilter: IntentFilter =
            IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
                .apply {
                    addAction(Intent.ACTION_HEADSET_PLUG)
                }
        activity?.registerReceiver(sysListener, sysFilter)

        //蓝牙监听
        bluetoothListener = BluetoothBroadcastReceiver()
        // The Bluetooth receiver gets three separate registrations, one per action: adapter state
        // changes, ACL connect and ACL disconnect.
        val btFilter: IntentFilter =
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        val btFilterConnect = IntentFilter(
            BluetoothDevice.ACTION_ACL_CONNECTED
        )
        val btFilterDisConnect = IntentFilter(
            BluetoothDevice.ACTION_ACL_DISCONNECTED
        )
        activity?.registerReceiver(bluetoothListener, btFilter)
        activity?.registerReceiver(bluetoothListener, btFilterConnect)
        activity?.registerReceiver(bluetoothListener, btFilterDisConnect)
    }

}
