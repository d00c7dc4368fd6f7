/*
 * Simulates syncing a payslip audit or offer PK record without any network call. Each call
 * suspends for a random 350–600 ms, takes the current time, generates a receipt number, writes
 * SYNCED status with both values into PayslipAuditStore, and returns them as a SyncReceipt.
 * Because delay is cancellable, a cancelled call never reaches the store write.
 */
package com.lornera.taxcalchelper.store

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * 工资单核对/入职PK结果同步 Mock。
 *
 * 说明：
 * - 用“延迟 + 生成回执号 + 写入本地仓库”的方式模拟同步。
 */
object MockPayslipAuditSyncRepository {

    data class SyncReceipt(
        val receiptNo: String,
        val syncedAt: Long
    )

    /**
     * 模拟同步“工资单核对结果”。
     * - 延迟 350~600ms。
     * - 成功后写入仓库：syncStatus=SYNCED + receiptNo + syncedAtMs
     */
    suspend fun syncPayslipAudit(id: String): SyncReceipt {
        /**
         * The upper bound of nextLong is exclusive, so 601 gives at most 600 ms.
         */
        delay(Random.nextLong(350, 601))
        val now = System.currentTimeMillis()
        val receiptNo = generateReceiptNo(now)
        PayslipAuditStore.updatePayslipSync(
            id,
            SyncState.SYNCED,
            receiptNo,
            now
        )
        return SyncReceipt(receiptNo = receiptNo, syncedAt = now)
    }

    /**
     * 模拟同步“入职PK结果”。
     * - 延迟 350~600ms
     * - 成功后写入仓库：syncStatus=SYNCED + receiptNo + syncedAtMs
     */
    suspend fun syncOfferPk(id: String): SyncReceipt {
        delay(Random.nextLong(350, 601))
        val now = System.currentTimeMillis()
        val receiptNo = generateReceiptNo(now)
        PayslipAuditStore.updateOfferPkSync(
            id,
            SyncState.SYNCED,
            receiptNo,
            now
        )
        return SyncReceipt(receiptNo = receiptNo, syncedAt = now)
    }

    /**
     * 生成回执号：SYN-CHK-YYYYMMDD-XXXX
     *
     * 约束：
     * - 不保证全局唯一。
     */
    private fun generateReceiptNo(nowMs: Long): String {
        // A formatter is created on each call, so no instance is shared between threads; the date
        // uses the default time zone.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        val date = sdf.format(Date(nowMs))
        // Yields four digits from 1000 to 9999, for example SYN-CHK-yyyyMMdd-4821 with the date
        // filled in. That allows only 9000 values per day, so repeats are possible.
        val rand = Random.nextInt(1000, 10000)
        return "SYN-CHK-$date-$rand"
    }
}
