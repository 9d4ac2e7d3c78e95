/*
 * Declares three POST calls that each return an RxJava Observable wrapping the typed reply in a
 * ServerResponse. The Retrofit annotations let Retrofit generate a network implementation, and
 * other classes can implement the interface directly.
 */
package com.mivarex.pay.data.datasource

import com.mivarex.pay.data.AvailableChannelReq
import com.mivarex.pay.data.AvailableChannelResp
import com.mivarex.pay.data.AvailableCouponReq
import com.mivarex.pay.data.AvailableCouponResp
import com.mivarex.pay.data.OrderReq
import com.mivarex.pay.data.OrderResp
import com.mivarex.pay.data.ServerResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface DalveZoDataSource {
    /**
     * Retrofit URL-encodes sign into the path segment, and req becomes the request body through
     * whichever converter Retrofit is configured with.
     */
    @POST("api/order/{sign}")
    fun getOrder(@Path("sign") sign: String,  @Body req: OrderReq): Observable<ServerResponse<OrderResp>>
    @POST("api/coupons")
    fun getAvailableCoupons(@Body req: AvailableCouponReq): Observable<ServerResponse<AvailableCouponResp>>
    @POST("api/channels")
    fun getAvailableChannels(@Body req: AvailableChannelReq): Observable<ServerResponse<AvailableChannelResp>>
}
