/*
 * Implements the data-source interface for local use and hands out one shared instance, created
 * lazily with double-checked locking.
 */
package com.mivarex.pay.data.source.local

import android.content.Context

import com.mivarex.pay.data.AvailableChannelReq
import com.mivarex.pay.data.AvailableChannelResp
import com.mivarex.pay.data.AvailableCouponReq
import com.mivarex.pay.data.AvailableCouponResp
import com.mivarex.pay.data.OrderReq
import com.mivarex.pay.data.OrderResp
import com.mivarex.pay.data.ServerResponse
import com.mivarex.pay.data.datasource.DalveZoDataSource

import io.reactivex.Observable

/**
 * The private constructor forces callers through getInstance, and the given context is held for as
 * long as the instance lives.
 */
class DalveZoLocalDataSource private constructor(val context: Context) : DalveZoDataSource  {
    override fun getOrder(sign: String, req: OrderReq): Observable<ServerResponse<OrderResp>> {
        TODO("not implemented")
    }

    override fun getAvailableCoupons(req: AvailableCouponReq): Observable<ServerResponse<AvailableCouponResp>> {
        TODO("not implemented")
    }

    override fun getAvailableChannels(req: AvailableChannelReq): Observable<ServerResponse<AvailableChannelResp>> {
        TODO("not implemented")
    }

    companion object {
        const val TAG = "BSPLocalDS"

        /**
         * Volatile makes a write by one thread visible to threads that read this field outside the
         * lock.
         */
        @Volatile private var instance: DalveZoLocalDataSource? = null

        /**
         * The first caller's context is kept. Later calls ignore their argument, so two Activities
         * calling in turn both get the object built with the first one's context.
         */
        fun getInstance(context: Context): DalveZoLocalDataSource {
            // The unlocked read is the fast path. The second null check inside synchronized stops
            // two threads that both saw null from building two instances.
            return instance ?: synchronized(this) {
                instance ?: DalveZoLocalDataSource(context).also { instance = it }
            }
        }
    }
}
