/*
 * Builds one Retrofit client for DalveZoDataSource on first use, with Gson conversion and RxJava2
 * call adapters, and wraps it in a DalveZoRepository that every later call shares. The base URL is
 * read from pay.base.url only at that first use. provideDalveZoRepository returns the same
 * instance whatever context is passed.
 */
package com.mivarex.pay.injection

import android.content.Context
import com.dalvezo.sdk.constant.Constants
import com.mivarex.pay.data.datasource.DalveZoDataSource
import com.mivarex.pay.data.source.repository.DalveZoRepository
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Injection {
    private val repository by lazy {
        DalveZoRepository(
            Retrofit.Builder()
                .baseUrl(System.getProperty("pay.base.url", Constants.PAY_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DalveZoDataSource::class.java)
        )
    }

    fun provideDalveZoRepository(context: Context): DalveZoRepository = repository
}
