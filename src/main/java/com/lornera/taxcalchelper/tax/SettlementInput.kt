/*
 * Year totals for the annual settlement.
 */
package com.lornera.taxcalchelper.tax

data class SettlementInput(
    val annualIncome: Double,
    val annualSocialInsurance: Double = 0.0,
    val annualSpecialDeduction: Double = 0.0,
    val prepaidTaxAnnual: Double = 0.0,
)
