/*
 * One month's salary inputs for cumulative withholding: month is the position in the tax year
 * (1..12), and every deduction is a monthly amount.
 */
package com.lornera.taxcalchelper.tax

data class SalaryInput(
    val monthlySalary: Double,
    val month: Int = 12,
    val monthlySocialInsurance: Double = 0.0,
    val monthlySpecialDeduction: Double = 0.0,
    val monthlyOtherTaxDeductions: Double = 0.0,
)
