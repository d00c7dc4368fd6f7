/*
 * Incidental and dividend income, both taxed at a flat 20% of the whole amount.
 */
package com.lornera.taxcalchelper.tax

object FlatRateIncomeCalculator {

    private const val RATE = 0.20

    fun incidentalIncome(amount: Double): IncomeTaxResult = flat(amount)

    fun dividendIncome(amount: Double): IncomeTaxResult = flat(amount)

    private fun flat(amount: Double) = IncomeTaxResult(Money.round(amount.coerceAtLeast(0.0) * RATE))
}
