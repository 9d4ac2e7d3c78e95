/*
 * Fetches coupons and payment channels from the repository on the IO scheduler and hands the
 * results to the view on the main thread. Each request checks connectivity first. A response with
 * a nonzero Code is a server-side failure whose Message is toasted. A stream error or no network
 * goes to the view's failure or network-error callbacks. Building the presenter registers it with
 * the view, so no separate binding step is needed.
 */
package com.mivarex.pay.ui

import android.util.Log
import com.mivarex.pay.data.AvailableChannelReq
import com.mivarex.pay.data.AvailableCouponReq
import com.mivarex.pay.data.source.repository.DalveZoRepository
import com.blankj.utilcode.util.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenter(
    private val mView: MainContract.View,
    private val mDalveZoRepository: DalveZoRepository
) : MainContract.Presenter {

    init {
        // Binding in init means the view holds its presenter as soon as one is constructed.
        mView.mPresenter = this
    }

    override fun start() {
        Log.i(TAG, "start")
    }

    override fun getAvailableCoupons(appId: String, uid: String, totalAmount: Long) {
        Log.i(TAG, "getAvailableCoupons")
        // When offline, no request is built; the view only gets the failure callback, with no
        // toast.
        if (NetworkUtils.isConnected()) {
            val req = AvailableCouponReq(appId, uid, totalAmount)
            mDalveZoRepository.getAvailableCoupons(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Code 0 means success; any other value, for example 1, shows Message as a
                        // toast and also signals failure.
                        if (it.Code != 0) {
                            mView.showToast(it.Message)
                            mView.onCouponFetchFail()
                            Log.i(TAG,"getAvailableCoupons error: ${it.Message}")
                        } else {
                            mView.onCouponFetchSuccess(it.Data.Coupons)
                            Log.i(TAG,"getAvailableCoupons success")
                        }
                    },
                    {
                        it.printStackTrace()
                        mView.onCouponFetchFail()
                        Log.i(TAG, "getAvailableCoupons error: ${it.message}")
                    }
                )
        } else {
            mView.onCouponFetchFail()
            Log.i(TAG, "getAvailableCoupons error -> network error")
        }
    }

    override fun getAvailableChannels(appId: String, uid: String) {
        Log.i(TAG, "getAvailableChannels")
        if (NetworkUtils.isConnected()) {
            mDalveZoRepository.getAvailableChannels(AvailableChannelReq(appId, uid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Unlike the coupon path, a nonzero Code here only shows the toast, and
                        // the view gets no separate failure callback.
                        if (it.Code != 0) {
                            mView.showToast(it.Message)
                            Log.i(TAG, "getAvailableChannels error: ${it.Message}")
                        } else {
                            mView.showChannels(it.Data.Channels)
                            Log.i(TAG, "getAvailableChannels success")
                        }
                    },
                    {
                        // Stream errors, such as a failed request, show the same network error
                        // toast as being offline.
                        it.printStackTrace()
                        mView.toastNetworkError()
                        Log.i(TAG, "getAvailableChannels error: ${it.message}")
                    }
                )
        } else {
            mView.toastNetworkError()
            Log.i(TAG, "getAvailableChannels error -> network error")
        }
    }

    companion object {
        private const val TAG = "MainPresenter"
    }
}
