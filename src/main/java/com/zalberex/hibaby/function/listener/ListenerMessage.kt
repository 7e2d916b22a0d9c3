/*
 * Builds the user-facing strings for the listening screen from Android string resources, using the
 * context given at construction. The heart-rate tip and the date result fill format templates; the
 * other methods return a resource string as is.
 */
package com.zalberex.hibaby.function.listener

import android.content.Context

import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.CommonUtils

class ListenerMessage(private val context: Context) : ListenerContract.ITipMessage {

    override fun listenerHrTipString(data: String): String {
        // Fills the shared template with three arguments in order: the average heart-rate label,
        // data, and the per-minute unit.
        return java.lang.String.format(
            CommonUtils.dateTipStringTemplate,
            context.getString(R.string.app_av_hr) ,data, context.getString(R.string.app_count_min)
        )
    }

    override fun listenerDateResultString(week: String, day: String, after: String): String {
        // Arguments go into the resource template in the order week, day, after.
        return java.lang.String.format(getString(R.string.app_date_result_tip_template),
            week,day, after)
    }

    override fun listenerErrorNoConnect(): String = getString(R.string.listener_connect_tip)

    override fun listenerErrorFindingHr(): String = getString(R.string.listener_error_finding_hr)

    override fun listenerModeAdult(): String = getString(R.string.listener_mode_audit)

    override fun listenerModeChild(): String  = getString(R.string.listener_mode_child)

    override fun listenerSaveSuccess(): String = getString(R.string.listener_save_success)

    override fun listenerSaving(): String = getString(R.string.listener_saving)

    override fun showNetWorkError(): String = getString(R.string.app_error_network)

    private fun getString(id: Int) = context.resources.getString(id)

    override fun listenerErrorCreateFile(): String = getString(R.string.listener_error_createFile)
}
