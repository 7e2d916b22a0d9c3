/*
 * Activity scaffold for the template view contract: every view callback is empty except
 * getContext.
 */
package com.zalberex.hibaby.template

import android.content.Context
import android.support.v7.app.AppCompatActivity

class TemplateActivity: AppCompatActivity(),TemplateContract.IView{
    override fun showViewLoadingDialog(title: String, message: String) {
    }

    /**
     * Hands the activity itself to callers that need a Context.
     */
    override fun getContext(): Context {
        return this
    }

    override fun showViewToast(message: String?) {
    }

    override fun dismissViewLoadingDialog() {
    }

    override fun showViewLoadingDialog() {
    }
}
