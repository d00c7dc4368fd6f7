/*
 * One month's payslip figures for PayslipAuditEngine.audit, which clamps them before use.
 */
package com.lornera.taxcalchelper.tax

data class PayslipAuditInput(
    val month: Int = 1,
    val monthlySalary: Double,
    val socialInsuranceMonthly: Double = 0.0,
    val specialDeductionMonthly: Double = 0.0,
    val otherDeductionMonthly: Double = 0.0,
    val actualTaxDeducted: Double,
    val actualNetReceived: Double,
)
