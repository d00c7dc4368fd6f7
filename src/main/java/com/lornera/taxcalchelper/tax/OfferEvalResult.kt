/*
 * Holds one offer's evaluation as filled in by OfferCompareEngine.evaluate: the inputs after
 * clamping, the monthly personal deductions, and yearly salary and bonus tax and net figures under
 * the recommended bonus treatment. It also carries the totals from which offers are ranked.
 */
package com.lornera.taxcalchelper.tax

data class OfferEvalResult(
    /** 输入回显 */
    val label: String,
    val monthlySalary: Double,
    val payMonths: Int,
    val housingFundRate: Double,
    /** 个人月缴公积金；个人月缴五险（不含公积金） */
    val monthlyPersonalFund: Double,
    val monthlyPersonalSocialExclFund: Double,
    /** 全年工资口径 */
    val annualSalaryTax: Double,
    val annualSalaryNet: Double,
    /** 全年年终奖口径（含额外奖金，按发放月数计算） */
    val annualBonusGross: Double,
    val annualBonusTax: Double,
    val annualBonusNet: Double,
    val bonusChoice: MergeChoice,
    /** 工资 + 推荐年终奖口径的全年税后总现金 */
    val annualNetCash: Double,
    /** 个人 + 公司双边公积金 12 个月合计（×2） */
    val annualHousingFundBilateral: Double,
    /** 综合含金量 = annualNetCash + annualHousingFundBilateral */
    val totalPackageValue: Double,
)
