/*
 * Holds one labelled offer's pay terms; social insurance stays null unless set, and the other
 * fields have defaults.
 */
package com.lornera.taxcalchelper.tax

data class OfferInput(
    val label: String,
    val monthlySalary: Double,
    val payMonths: Int = 12,
    val housingFundRate: Double = 0.12,
    val extraBonus: Double = 0.0,
    val socialInsuranceExclFundMonthly: Double? = null,
)
