/*
 * Keeps a side-income ledger as one JSON array in MMKV, built and read field by field with
 * org.json, and estimates tax on a single amount by income type. add and remove reload the ledger,
 * change it, write it back through persist and return the list they stored. load deletes the key
 * whenever parsing fails.
 */
package com.lornera.taxcalchelper.store

import com.lornera.taxcalchelper.tax.BusinessIncomeCalculator
import com.lornera.taxcalchelper.tax.FlatRateIncomeCalculator
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.WithholdingIncomeCalculator
import com.lornera.taxcalchelper.tax.WithholdingIncomeType
import com.lornera.taxcalchelper.util.MMKVStore

import org.json.JSONArray
import org.json.JSONObject

object SideIncomeStore {

    private const val KEY_LEDGER = "side_income_ledger"
    private const val KEY_ID = "id"
    private const val KEY_TYPE = "type"
    private const val KEY_AMOUNT = "amount"
    private const val KEY_NOTE = "note"
    private const val KEY_TIMESTAMP = "timestamp"

    fun load(): List<SideIncomeRecord> {
        val raw = MMKVStore.getString(KEY_LEDGER, "")
        if (raw.isBlank()) return emptyList()
        return try {
            val array = JSONArray(raw)
            buildList {
                for (i in 0 until array.length()) {
                    // Array entries that are not objects are skipped; missing fields fall back to
                    // an empty string, 0.0 or 0.
                    val item = array.optJSONObject(i) ?: continue
                    val record = SideIncomeRecord(
                        id = item.optString(KEY_ID),
                        type = SideIncomeType.fromKey(item.optString(KEY_TYPE)),
                        amount = item.optDouble(KEY_AMOUNT, 0.0),
                        note = item.optString(KEY_NOTE),
                        timestamp = item.optLong(KEY_TIMESTAMP)
                    )
                    add(record)
                }
            }
        } catch (e: Exception) {
            MMKVStore.remove(KEY_LEDGER)
            emptyList()
        }
    }

    fun add(record: SideIncomeRecord): List<SideIncomeRecord> {
        // Unlike the payslip archives there is no size cap; the new record goes first and replaces
        // any stored record with the same id.
        val newList = (listOf(record) + load().filter { it.id != record.id }).sortedByDescending { it.timestamp }
        persist(newList)
        return newList
    }

    fun remove(id: String): List<SideIncomeRecord> {
        val filtered = load().filter { it.id != id }
        persist(filtered)
        return filtered
    }

    fun clear() {
        MMKVStore.remove(KEY_LEDGER)
    }

    private fun persist(records: List<SideIncomeRecord>) {
        val array = JSONArray()
        records.forEach { record ->
            val obj = JSONObject()
            obj.put(KEY_ID, record.id)
            obj.put(KEY_TYPE, record.type.key)
            // org.json rejects NaN or infinite doubles with a JSONException, which persist does
            // not catch.
            obj.put(KEY_AMOUNT, record.amount)
            obj.put(KEY_NOTE, record.note)
            obj.put(KEY_TIMESTAMP, record.timestamp)
            array.put(obj)
        }
        MMKVStore.putString(KEY_LEDGER, array.toString())
    }

    fun estimateTax(type: SideIncomeType, amount: Double): Double {
        // This is an expression when over the type, so each new SideIncomeType value needs its own
        // branch here for the code to compile.
        return when (type) {
            SideIncomeType.LABOR -> WithholdingIncomeCalculator.calculate(
                WithholdingIncomeType.LABOR,
                amount
            ).tax
            SideIncomeType.MANUSCRIPT -> WithholdingIncomeCalculator.calculate(
                WithholdingIncomeType.MANUSCRIPT,
                amount
            ).tax
            SideIncomeType.ROYALTY -> WithholdingIncomeCalculator.calculate(
                WithholdingIncomeType.ROYALTY,
                amount
            ).tax
            SideIncomeType.INCIDENTAL -> FlatRateIncomeCalculator.incidentalIncome(amount).tax
            SideIncomeType.DIVIDEND -> FlatRateIncomeCalculator.dividendIncome(amount).tax
            SideIncomeType.BUSINESS -> BusinessIncomeCalculator.calculate(amount, 0.0).tax
            // 其他收入：适用 20% 比例税率
            SideIncomeType.OTHER -> Money.round(amount.coerceAtLeast(0.0) * 0.20)
        }
    }
}
