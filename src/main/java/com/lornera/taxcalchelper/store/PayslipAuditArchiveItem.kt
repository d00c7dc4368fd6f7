/*
 * Holds one saved payslip check for a month, pairing the entered salary, insurance and deduction
 * inputs and the actual tax and net pay with theoretical values and a verdict.
 */
package com.lornera.taxcalchelper.store

/**
 * The checkedStates flags carry meaning only by list position; sync fields default to PENDING with
 * null receipt number and sync time.
 */
data class PayslipAuditArchiveItem(
    val id: String,
    val month: Int,
    val monthlySalary: Double,
    val socialInsuranceMonthly: Double,
    val specialDeductionMonthly: Double,
    val actualTaxDeducted: Double,
    val actualNetReceived: Double,
    val theoreticalTax: Double,
    val theoreticalNet: Double,
    val verdictName: String,
    val headline: String,
    val checkedStates: List<Boolean>,
    val timestamp: Long,
    val syncState: SyncState = SyncState.PENDING,
    val receiptNo: String? = null,
    val syncedAt: Long? = null
)
