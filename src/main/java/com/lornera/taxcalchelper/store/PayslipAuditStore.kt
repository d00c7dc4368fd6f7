/*
 * Keeps two separate local archives, payslip audits and offer PK comparisons, each stored as one
 * Gson-encoded JSON array under its own MMKV key. Every operation reloads the whole list, changes
 * it in memory and writes the whole list back. Save keeps one entry per id with the newest
 * timestamp first and caps the list. The sync updater and delete keep the stored order. Unreadable
 * JSON is dropped on the next load rather than thrown.
 */
package com.lornera.taxcalchelper.store

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornera.taxcalchelper.util.MMKVStore

// 本地归档库：薪资审计档案与 Offer PK 档案，JSON 存于 MMKV
object PayslipAuditStore {

    private const val KEY_PAYSLIP_ARCHIVES = "cm_payslip_audit_archives_v1"
    private const val KEY_OFFER_ARCHIVES = "cm_offer_pk_archives_v1"
    /**
     * Only the save methods apply this cap: saving a new id into a full list of 30 drops whichever
     * entry sorts last, which is the new item itself if its timestamp is older than all others.
     */
    private const val MAX_ITEMS = 30
    private val gson = Gson()
    private val payslipListType = object : TypeToken<List<PayslipAuditArchiveItem>>() {}.type
    private val offerListType = object : TypeToken<List<OfferPkArchiveItem>>() {}.type

    /** 待恢复的薪资审计档案 */
    @Volatile
    var pendingRestorePayslip: PayslipAuditArchiveItem? = null

    /** 待恢复的 Offer PK 档案 */
    @Volatile
    var pendingRestoreOffer: OfferPkArchiveItem? = null

    // ------------------------------------------
    // 薪资侧（PayslipAuditArchiveItem）
    // 每个 id 保留最新档案，按 timestamp 倒序
    // ------------------------------------------

    /**
     * 读取全部薪资审计档案。
     *
     * 损坏恢复：解析失败时清空 key，避免重启后持续崩溃。
     */
    fun loadPayslipAudits(): List<PayslipAuditArchiveItem> {
        val json = MMKVStore.getString(KEY_PAYSLIP_ARCHIVES, "")
        if (json.isBlank()) return emptyList()
        return try {
            // Gson's fromJson can return null for input such as the literal null, which is mapped
            // here to an empty list.
            gson.fromJson<List<PayslipAuditArchiveItem>>(json, payslipListType) ?: emptyList()
        } catch (e: Exception) {
            // 序列化损坏，重置存储
            MMKVStore.remove(KEY_PAYSLIP_ARCHIVES)
            emptyList()
        }
    }

    /** 保存/覆盖一条薪资审计档案 */
    fun savePayslipAudit(item: PayslipAuditArchiveItem) {
        // The new item goes first so that the stable descending sort keeps it ahead of a stored
        // entry with an equal timestamp; the filter removes the older copy with the same id.
        val list = listOf(item)
            .plus(loadPayslipAudits().filter { it.id != item.id })
            .sortedByDescending { it.timestamp }
            .take(MAX_ITEMS)
        MMKVStore.putString(KEY_PAYSLIP_ARCHIVES, gson.toJson(list))
    }

    /** 仅更新指定档案的 syncState / receiptNo / syncedAt */
    fun updatePayslipSync(id: String, syncState: SyncState, receiptNo: String?, syncedAt: Long?) {
        // Entries keep their positions, and the list is neither re-sorted nor trimmed; an unknown
        // id writes back the list unchanged.
        val updated = loadPayslipAudits().map { entry ->
            if (entry.id == id) entry.copy(syncState = syncState, receiptNo = receiptNo, syncedAt = syncedAt)
            else entry
        }
        MMKVStore.putString(KEY_PAYSLIP_ARCHIVES, gson.toJson(updated))
    }

    /** 按 id 删除一条档案 */
    fun deletePayslipAudit(id: String) {
        val updated = loadPayslipAudits().filter { it.id != id }
        MMKVStore.putString(KEY_PAYSLIP_ARCHIVES, gson.toJson(updated))
    }

    fun clearPayslipAudits() {
        MMKVStore.remove(KEY_PAYSLIP_ARCHIVES)
    }

    // ------------------------------------------
    // Offer PK 侧（OfferPkArchiveItem）
    // 与薪资侧完全对称
    // ------------------------------------------

    fun loadOfferPks(): List<OfferPkArchiveItem> {
        val json = MMKVStore.getString(KEY_OFFER_ARCHIVES, "")
        if (json.isBlank()) return emptyList()
        return try {
            gson.fromJson<List<OfferPkArchiveItem>>(json, offerListType) ?: emptyList()
        } catch (e: Exception) {
            MMKVStore.remove(KEY_OFFER_ARCHIVES)
            emptyList()
        }
    }

    fun saveOfferPk(item: OfferPkArchiveItem) {
        val list = listOf(item)
            .plus(loadOfferPks().filter { it.id != item.id })
            .sortedByDescending { it.timestamp }
            .take(MAX_ITEMS)
        MMKVStore.putString(KEY_OFFER_ARCHIVES, gson.toJson(list))
    }

    fun updateOfferPkSync(id: String, syncState: SyncState, receiptNo: String?, syncedAt: Long?) {
        val updated = loadOfferPks().map { entry ->
            if (entry.id == id) entry.copy(syncState = syncState, receiptNo = receiptNo, syncedAt = syncedAt)
            else entry
        }
        MMKVStore.putString(KEY_OFFER_ARCHIVES, gson.toJson(updated))
    }

    fun deleteOfferPk(id: String) {
        val updated = loadOfferPks().filter { it.id != id }
        MMKVStore.putString(KEY_OFFER_ARCHIVES, gson.toJson(updated))
    }

    fun clearOfferPks() {
        MMKVStore.remove(KEY_OFFER_ARCHIVES)
    }

    fun clearAll() {
        clearPayslipAudits()
        clearOfferPks()
    }
}
