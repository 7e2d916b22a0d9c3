/*
 * Turns each share tip message into a localized string through the stored context. Every override
 * looks up one fixed string resource through the private getString helper, so the text follows the
 * device locale. Resources are read only when a message is requested, so an instance can be built
 * while its context is still being constructed.
 */
package com.zalberex.hibaby.function.share

import android.content.Context

import com.zalberex.hibaby.R

class ShareTipMessage(private val context: Context) : ShareContract.ITipMessage {

    /**
     * Resolves the resource at call time through the context passed in.
     */
    private fun getString(id: Int): String {
        return context.resources.getString(id)
    }

    override fun showErrorHrDataCreate(): String {
        return getString(R.string.share_error_hr_data_create)
    }

    override fun showErrorWaveImageSave(): String {
        return getString(R.string.share_error_wave_image_save)
    }

    /**
     * Comes from the base tip contract, not from the share-specific interface.
     */
    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    override fun showErrorOpenImageSelect(): String {
        return getString(R.string.share_error_open_select_image)
    }


    override fun showServeAddDataError(): String {
        return getString(R.string.share_error_network_add_data)
    }

    override fun showServeSystemDataError(): String {
        return getString(R.string.share_error_network_system_error)
    }

    override fun showShareErrorTitle(): String {
        return getString(R.string.share_error_share_error_title)
    }

    override fun showPassWordError(): String {
        return getString(R.string.share_error_network_pw)
    }

    override fun showMp3TransferError(): String {
        return getString(R.string.share_error_mp3)

    }


}
