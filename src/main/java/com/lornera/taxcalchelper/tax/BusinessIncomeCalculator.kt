/*
 * Yearly business income tax: income less costs, on the five-level business table.
 */
package com.lornera.taxcalchelper.tax

object BusinessIncomeCalculator {

    fun calculate(income: Double, costs: Double): IncomeTaxResult {
        val taxable = (income - costs).coerceAtLeast(0.0)
        return IncomeTaxResult(Money.round(TaxBracket.tax(TaxBracket.BUSINESS, taxable)))
    }
}
