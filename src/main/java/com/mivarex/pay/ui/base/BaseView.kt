package com.mivarex.pay.ui.base

/**
 * Views hold their presenter of type T; the view and presenter refer to each other.
 */
interface BaseView<T> {

    var mPresenter: T

}
