/*
 * Pairs an empty view interface with an empty presenter interface.
 */
package com.zalberex.hibaby.template

import com.zalberex.hibaby.common.BaseContract

interface TemplateContract {
    interface IView: BaseContract.IView{

    }

    interface IPresenter{}
}
