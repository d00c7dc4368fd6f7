/*
 * Holds one month's payslip audit: computed versus actual tax and net pay, their differences, the
 * verdict with its explanations, and the matched tax rate.
 */
package com.lornera.taxcalchelper.tax

data class PayslipAuditResult(
    val month: Int,
    val theoreticalTax: Double,
    val theoreticalNet: Double,
    val actualTaxDeducted: Double,
    val actualNetReceived: Double,
    val taxDiff: Double,
    val netDiff: Double,
    val verdict: AuditVerdict,
    val headline: String,
    val diagnosisReasons: List<String>,
    val checkItems: List<AuditCheckItem>,
    val applicableRate: Double,        // 命中档的税率
    val taxableCumulative: Double      // 累计应纳税所得额
)
