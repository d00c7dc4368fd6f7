/*
 * Robolectric tests for the local archives and the side income ledger, all kept in MMKVStore. Each
 * test clears its store first and saves records built by the payslip and offer helpers. It then
 * checks the loaded lists for order, replacement by id, sync updates, deletion and the size cap.
 * The last test checks estimateTax for each income type against hand-worked figures.
 */
package com.lornera.taxcalchelper.store

import com.lornera.taxcalchelper.util.MMKVStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {

    /**
     * Every payslip shares one set of figures; only id and timestamp vary, and the timestamp
     * decides list order.
     */
    private fun payslip(id: String, timestamp: Long) = PayslipAuditArchiveItem(
        id, 1, 20000.0, 2000.0, 0.0, 390.0, 17610.0, 390.0, 17610.0, "MATCH", "ok", listOf(true, false), timestamp,
    )

    private fun offer(id: String, timestamp: Long) = OfferPkArchiveItem(
        id, 15000.0, 12, 0.12, 0.0, 20000.0, 12, 0.12, 0.0, "B", "B wins", -1.0, -2.0, timestamp,
    )

    @Test
    fun payslipArchiveListsNewestFirstOncePerIdCappedAndSyncsAndDeletes() {
        PayslipAuditStore.clearAll()
        PayslipAuditStore.savePayslipAudit(payslip("a", 1))
        PayslipAuditStore.savePayslipAudit(payslip("b", 2))
        PayslipAuditStore.savePayslipAudit(payslip("a", 3))
        // Saving a again replaces its first record, and with timestamp 3 it now sorts ahead of b
        // at 2.
        assertEquals(listOf("a", "b"), PayslipAuditStore.loadPayslipAudits().map { it.id })
        // The checked states list survives the store round trip in order.
        assertEquals(listOf(true, false), PayslipAuditStore.loadPayslipAudits()[0].checkedStates)

        PayslipAuditStore.updatePayslipSync("b", SyncState.SYNCED, "R1", 9)
        // The sync update must show on b's next load, with state and receipt number.
        val b = PayslipAuditStore.loadPayslipAudits().first { it.id == "b" }
        assertEquals(SyncState.SYNCED, b.syncState)
        assertEquals("R1", b.receiptNo)

        PayslipAuditStore.deletePayslipAudit("a")
        assertEquals(listOf("b"), PayslipAuditStore.loadPayslipAudits().map { it.id })

        (10L..45L).forEach { PayslipAuditStore.savePayslipAudit(payslip("p$it", it)) }
        // 36 saves (p10 to p45) join b, making 37 records; only the 30 newest stay, with p45
        // first.
        val capped = PayslipAuditStore.loadPayslipAudits()
        assertEquals(30, capped.size)
        assertEquals("p45", capped.first().id)
    }

    @Test
    fun offerArchiveSavesSyncsDeletesAndDropsUnreadableJson() {
        PayslipAuditStore.clearAll()
        PayslipAuditStore.saveOfferPk(offer("x", 1))
        PayslipAuditStore.saveOfferPk(offer("y", 2))
        // Offers also list newest first: y at 2 before x at 1.
        assertEquals(listOf("y", "x"), PayslipAuditStore.loadOfferPks().map { it.id })
        PayslipAuditStore.updateOfferPkSync("x", SyncState.SYNCED, "R2", 5)
        assertEquals("R2", PayslipAuditStore.loadOfferPks().first { it.id == "x" }.receiptNo)
        PayslipAuditStore.deleteOfferPk("y")
        assertEquals(listOf("x"), PayslipAuditStore.loadOfferPks().map { it.id })

        // Writes text that is not JSON under the store's own offer key.
        MMKVStore.putString(KEY_OFFERS, "{not json")
        assertTrue(PayslipAuditStore.loadOfferPks().isEmpty())
        // Loading drops the bad text, so nothing readable is left under the key.
        assertEquals("", MMKVStore.getString(KEY_OFFERS, ""))
    }

    @Test
    fun sideIncomeLedgerAddsLoadsRemovesAndClears() {
        SideIncomeStore.clear()
        SideIncomeStore.add(SideIncomeRecord("1", SideIncomeType.LABOR, 3000.0, "talk", 1))
        SideIncomeStore.add(SideIncomeRecord("2", SideIncomeType.DIVIDEND, 1000.0, "", 2))
        val loaded = SideIncomeStore.load()
        // Compared as sets, so the ledger's order is not checked.
        assertEquals(setOf("1", "2"), loaded.map { it.id }.toSet())
        assertEquals(SideIncomeType.DIVIDEND, loaded.first { it.id == "2" }.type)
        // remove returns the ledger that is left after the removal.
        assertEquals(listOf("2"), SideIncomeStore.remove("1").map { it.id })
        SideIncomeStore.clear()
        assertTrue(SideIncomeStore.load().isEmpty())
    }

    @Test
    fun sideIncomeTaxFollowsEachTypesRule() {
        // At 10000, manuscript and royalty keep 80% of the income, while incidental, dividend and
        // other are taxed 20% on the full amount.
        val expected = mapOf(
            SideIncomeType.MANUSCRIPT to 1120.0, // 10000 x 80% x 70% x 20%
            SideIncomeType.ROYALTY to 1600.0, // 10000 x 80% x 20%
            SideIncomeType.INCIDENTAL to 2000.0,
            SideIncomeType.DIVIDEND to 2000.0,
            SideIncomeType.OTHER to 2000.0,
        )
        expected.forEach { (type, tax) -> assertEquals(type.name, tax, SideIncomeStore.estimateTax(type, 10000.0), 0.001) }
        assertEquals(440.0, SideIncomeStore.estimateTax(SideIncomeType.LABOR, 3000.0), 0.001) // (3000 - 800) x 20%
        // At 3000 a fixed 800 is taken off instead of 20%, for labor, manuscript and royalty
        // alike.
        assertEquals(308.0, SideIncomeStore.estimateTax(SideIncomeType.MANUSCRIPT, 3000.0), 0.001) // (3000 - 800) x 70% x 20%
        assertEquals(440.0, SideIncomeStore.estimateTax(SideIncomeType.ROYALTY, 3000.0), 0.001) // (3000 - 800) x 20%
        // 30000 x 80% = 24000 reaches the 30% rate.
        assertEquals(5200.0, SideIncomeStore.estimateTax(SideIncomeType.LABOR, 30000.0), 0.001) // 24000 x 30% - 2000
        assertEquals(9500.0, SideIncomeStore.estimateTax(SideIncomeType.BUSINESS, 100000.0), 0.001) // 20% - 10500
    }

    private companion object {
        /**
         * Must equal the key the store writes offers under, or the corrupt-JSON step writes to an
         * unrelated key.
         */
        const val KEY_OFFERS = "cm_offer_pk_archives_v1"
    }
}
