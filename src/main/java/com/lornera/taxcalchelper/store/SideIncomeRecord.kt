/*
 * One side-income entry of the ledger kept by SideIncomeStore.
 */
package com.lornera.taxcalchelper.store

data class SideIncomeRecord(
    val id: String,
    val type: SideIncomeType,
    val amount: Double,
    val note: String,
    val timestamp: Long,
)
