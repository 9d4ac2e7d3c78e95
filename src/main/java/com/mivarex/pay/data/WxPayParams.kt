/*
 * Holds the seven string fields of a payment request, made Parcelable so it can be passed in an
 * Intent or Bundle.
 */
package com.mivarex.pay.data

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class WxPayParams(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val pkgname: String,
    val nonce_str: String,
    val timestamp: String,
    val sign: String
) : Parcelable
