/*
 * One progressive-table row: income up to upperBound is taxed at rate less quickDeduction.
 */
package com.lornera.taxcalchelper.tax

/**
 * Rows must be in ascending upperBound, since find takes the first row the amount does not exceed;
 * the quick deduction makes amount times rate minus quickDeduction equal to taxing each slice at
 * its own rate, e.g. 50000 on ANNUAL gives 5000 minus 2520, or 2480, the same as 36000 at 3% plus
 * 14000 at 10%.
 */
data class TaxBracket(
    val upperBound: Double,
    val rate: Double,
    val quickDeduction: Double,
) {
    companion object {
        /** 综合所得年度税率表 */
        val ANNUAL = listOf(
            TaxBracket(36_000.0, 0.03, 0.0),
            TaxBracket(144_000.0, 0.10, 2_520.0),
            TaxBracket(300_000.0, 0.20, 16_920.0),
            TaxBracket(420_000.0, 0.25, 31_920.0),
            TaxBracket(660_000.0, 0.30, 52_920.0),
            TaxBracket(960_000.0, 0.35, 85_920.0),
            TaxBracket(Double.MAX_VALUE, 0.45, 181_920.0),
        )

        /** 按月换算后的综合所得税率表（年终奖单独计税） */
        val MONTHLY = listOf(
            TaxBracket(3_000.0, 0.03, 0.0),
            TaxBracket(12_000.0, 0.10, 210.0),
            TaxBracket(25_000.0, 0.20, 1_410.0),
            TaxBracket(35_000.0, 0.25, 2_660.0),
            TaxBracket(55_000.0, 0.30, 4_410.0),
            TaxBracket(80_000.0, 0.35, 7_160.0),
            TaxBracket(Double.MAX_VALUE, 0.45, 15_160.0),
        )

        /** 经营所得税率表 */
        val BUSINESS = listOf(
            TaxBracket(30_000.0, 0.05, 0.0),
            TaxBracket(90_000.0, 0.10, 1_500.0),
            TaxBracket(300_000.0, 0.20, 10_500.0),
            TaxBracket(500_000.0, 0.30, 40_500.0),
            TaxBracket(Double.MAX_VALUE, 0.35, 65_500.0),
        )

        /**
         * The last row's bound of Double.MAX_VALUE catches every finite amount; a NaN amount
         * matches no row, and first then throws NoSuchElementException.
         */
        fun find(table: List<TaxBracket>, amount: Double): TaxBracket = table.first { amount <= it.upperBound }

        /** Tax on amount by table, never below 0. */
        fun tax(table: List<TaxBracket>, amount: Double): Double {
            // Zero and negative amounts return 0 before any row is looked up.
            if (amount <= 0.0) return 0.0
            val bracket = find(table, amount)
            return (amount * bracket.rate - bracket.quickDeduction).coerceAtLeast(0.0)
        }
    }
}
