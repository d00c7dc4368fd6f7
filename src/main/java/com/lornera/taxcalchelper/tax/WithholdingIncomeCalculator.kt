/*
 * Prepaid tax on one payment of labour remuneration, manuscript or royalty income.
 */
package com.lornera.taxcalchelper.tax

object WithholdingIncomeCalculator {

    fun calculate(type: WithholdingIncomeType, amount: Double): IncomeTaxResult {
        val income = amount.coerceAtLeast(0.0)
        // 每次收入不超过 4000 减除 800，超过减除 20%
        val taxable = if (income <= 4_000.0) (income - 800.0).coerceAtLeast(0.0) else income * 0.8
        val tax = when (type) {
            WithholdingIncomeType.LABOR -> when {
                taxable <= 20_000.0 -> taxable * 0.20
                // The quick deductions keep the levels continuous: 20000 gives 4000 on either
                // side, and 50000 gives 13000 on either side.
                taxable <= 50_000.0 -> taxable * 0.30 - 2_000.0
                else -> taxable * 0.40 - 7_000.0
            }
            WithholdingIncomeType.MANUSCRIPT -> taxable * 0.7 * 0.20
            WithholdingIncomeType.ROYALTY -> taxable * 0.20
        }
        return IncomeTaxResult(Money.round(tax))
    }
}
