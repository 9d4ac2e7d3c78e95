/*
 * Defines the contract between the main screen's view and its presenter. The presenter fetches
 * payment channels and coupons for an app id and a user id. It reports results back through the
 * view's display callbacks, its toast callbacks and its coupon failure callback.
 */
package com.mivarex.pay.ui

import com.mivarex.pay.data.Channel
import com.mivarex.pay.ui.base.BasePresenter
import com.mivarex.pay.ui.base.BaseView
import com.dalvezo.sdk.data.Coupon

interface MainContract {
    interface View : BaseView<Presenter> {
        fun showChannels(channels: List<Channel>)
        fun showToast(msg: String)
        fun toastNetworkError()
        fun onCouponFetchSuccess(couponList: List<Coupon>)
        fun onCouponFetchFail()
    }

    interface Presenter : BasePresenter {
        fun getAvailableCoupons(appId: String, uid: String, totalAmount: Long)
        fun getAvailableChannels(appId: String, uid: String)
    }
}
