/*
 * Holds one saved comparison of two job offers: each side's salary, pay months, fund rate and
 * bonus, next to the result fields (winner label, summary, net cash and total value differences).
 */
package com.lornera.taxcalchelper.store

/**
 * As a data class it gets value equality and copy(); new items start PENDING with no receipt
 * number or sync time.
 */
data class OfferPkArchiveItem(
    val id: String,
    val offerASalary: Double,
    val offerAPayMonths: Int,
    val offerAFundRate: Double,
    val offerABonus: Double,
    val offerBSalary: Double,
    val offerBPayMonths: Int,
    val offerBFundRate: Double,
    val offerBBonus: Double,
    val winnerLabel: String,
    val summaryText: String,
    val netCashDiff: Double,
    val totalValueDiff: Double,
    val timestamp: Long,
    val syncState: SyncState = SyncState.PENDING,
    val receiptNo: String? = null,
    val syncedAt: Long? = null
)
