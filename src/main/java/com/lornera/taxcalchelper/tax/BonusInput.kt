/*
 * Annual bonus with the year's salary figures it is weighed against.
 */
package com.lornera.taxcalchelper.tax

data class BonusInput(
    val bonusAmount: Double,
    val yearlySalaryGross: Double,
    /** 全年五险一金个人缴纳 */
    val yearlySalaryDeduction: Double = 0.0,
    val yearlySpecialDeductions: Double = 0.0,
)
