/*
 * Tax due on one item of income, as returned by the withholding, flat-rate and business
 * calculators.
 */
package com.lornera.taxcalchelper.tax

data class IncomeTaxResult(
    val tax: Double,
)
