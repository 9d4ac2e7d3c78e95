/*
 * Parcelable game entry with a name and icon, held in a Coupon's game list.
 */
package com.dalvezo.sdk.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Game(
    val AppName: String,

    val AppIcon: String
) : Parcelable {
    override fun toString(): String {
        return "Game(AppName=$AppName, AppIcon=$AppIcon)"
    }
}
