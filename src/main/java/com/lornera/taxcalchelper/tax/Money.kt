/*
 * Rounds amounts to whole fen (half up) and formats them with thousands separators.
 */
package com.lornera.taxcalchelper.tax

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object Money {

    fun round(value: Double): Double =
        BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toDouble()

    /** 12345.6 → "12,345.60" */
    fun format(value: Double): String = String.format(Locale.US, "%,.2f", round(value))
}
