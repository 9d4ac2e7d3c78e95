package com.mivarex.pay.utils

import java.util.Locale

object FormatLabelUtils {
    /**
     * Yuan with two decimals: 7.0f gives "7.00".
     */
    fun formatRMB(yuan: Float): String = String.format(Locale.US, "%.2f", yuan)
}
