package com.mivarex.pay.ui.base

/**
 * Contract for presenters: start() is where a presenter begins its work.
 */
interface BasePresenter {

    fun start()

}
