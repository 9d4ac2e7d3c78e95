/*
 * Parcelable holder for one payment parameter string, passable through Bundles.
 */
package com.mivarex.pay.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AliPayParams(val pay_param : String): Parcelable
