/*
 * Presenter stub implementing the template contract, with no behaviour.
 */
package com.zalberex.hibaby.template

class TemplatePresenter: TemplateContract.IPresenter {

}
