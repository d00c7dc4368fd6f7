/*
 * Robolectric screen tests that open the main activity with an empty archive store and drive its
 * tabs as a user would. open clicks a tab, idles the looper and returns that tab fragment's view.
 * field and segment reach form inputs and segment cells by position, and text reads labels by id.
 * Writes through FormFieldView.setValue fire its change listener, so each write recomputes the
 * screen before the next assertion. Archiving first shows a syncing status, and syncs idles one
 * second of looper time so the sync finishes and the receipt appears.
 */
package com.lornera.taxcalchelper.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.PayslipAuditArchiveItem
import com.lornera.taxcalchelper.store.PayslipAuditStore
import com.lornera.taxcalchelper.store.SyncState
import com.lornera.taxcalchelper.ui.about.AboutActivity
import com.lornera.taxcalchelper.ui.main.MainActivity
import com.lornera.taxcalchelper.ui.webview.WebViewActivity
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.MonthlyTaxChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        // Clears the archives so each test's count and single() checks see only its own records.
        PayslipAuditStore.clearAll()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun open(tabId: Int, tag: String): View {
        main.findViewById<View>(tabId).performClick()
        ShadowLooper.idleMainLooper()
        // requireView fails unless the fragment has a view, so the tab must have been shown.
        return main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * Fields are found by their position in the form container, so reordering a form's inputs
     * changes what these tests set.
     */
    private fun View.field(formId: Int, index: Int) = findViewById<LinearLayout>(formId).getChildAt(index) as FormFieldView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.segment(id: Int, index: Int) {
        findViewById<LinearLayout>(id).getChildAt(index).performClick()
        ShadowLooper.idleMainLooper()
    }
    private fun syncs() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    @Test
    fun compareTabOffersSalaryChartSettlementAndBonus() {
        val root = open(R.id.tab_compare, "tag_compare")
        assertTrue(root.text(R.id.tv_offer_winner).isNotBlank())
        // The offer result block is expected to hold five rows.
        assertEquals(5, root.findViewById<LinearLayout>(R.id.result_offer_pk).childCount)
        root.findViewById<View>(R.id.btn_archive_offer).performClick()
        // Right after the click the status shows the syncing text; the done text appears only once
        // the looper has run.
        assertEquals(main.getString(R.string.chengming_audit_archived_syncing), root.text(R.id.tv_offer_sync_status))
        syncs()
        val offer = PayslipAuditStore.loadOfferPks().single()
        assertEquals(SyncState.SYNCED, offer.syncState)
        assertEquals(main.getString(R.string.chengming_audit_sync_done, offer.receiptNo), root.text(R.id.tv_offer_sync_status))

        // Salary pane starts in reverse mode: the solved gross yields the 12000 net target.
        root.segment(R.id.seg_compare_hub, 1)
        // Each of these writes recomputes the result rows, so row 3 reflects all three values by
        // the time it is read.
        root.field(R.id.form_calc, 2).setValue(1.0)
        root.field(R.id.form_calc, 0).setValue(2000.0)
        root.field(R.id.form_calc, 1).setValue(0.0)
        val rows = root.findViewById<LinearLayout>(R.id.result_calc)
        // Reads the value cell, which is the second child, of result row i.
        fun row(i: Int) = ((rows.getChildAt(i) as LinearLayout).getChildAt(1) as TextView).text.toString()
        assertEquals("¥12,000.00", row(3))
        val reverseGross = row(0)
        root.segment(R.id.seg_reverse_mode, 0)
        // Feeds the solved gross back in forward mode after stripping the ¥ sign and the grouping
        // commas; net row 3 must again read 12000.
        root.field(R.id.form_calc, 3).setValue(reverseGross.removePrefix("¥").replace(",", "").toDouble())
        assertEquals("¥12,000.00", row(3))

        val chart = root.findViewById<MonthlyTaxChartView>(R.id.monthly_tax_chart)
        val now = SystemClock.uptimeMillis()
        // An ACTION_UP at 2.5 slots of a 12-bar chart falls in bar index 2. The hint must then
        // open with the tap hint formatted for 3, compared up to its first ·.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, chart.width * 2.5f / 12, 1f, 0))
        assertTrue(root.text(R.id.tv_chart_hint).startsWith(main.getString(R.string.chengming_chart_tap_hint, 3, "", "").substringBefore("·")))

        // A very large value in input 5 is expected to give the refund verdict and 0 the pay
        // verdict; only the verdict text before its amount is compared.
        root.field(R.id.form_calc, 5).setValue(1_000_000.0)
        assertTrue(root.text(R.id.tv_settlement_verdict).startsWith(main.getString(R.string.settlement_verdict_refund, "").trim()))
        root.field(R.id.form_calc, 5).setValue(0.0)
        assertTrue(root.text(R.id.tv_settlement_verdict).startsWith(main.getString(R.string.settlement_verdict_pay, "").trim()))

        root.segment(R.id.seg_compare_hub, 2)
        // The bonus pane must fill both the standalone card and the merged card.
        assertTrue(root.findViewById<LinearLayout>(R.id.standalone_card).childCount > 0)
        assertTrue(root.findViewById<LinearLayout>(R.id.merged_card).childCount > 0)
        assertTrue(root.text(R.id.tv_recommend).isNotBlank())
    }

    @Test
    fun auditTabJudgesPayslipAndArchivesWithReceipt() {
        val root = open(R.id.tab_audit, "tag_audit")
        // Fills inputs 0 to 6 in order with the matching payslip's figures: 20000 salary, 2000
        // insurance, 390 tax and 17610 net.
        listOf(1.0, 20000.0, 2000.0, 0.0, 0.0, 390.0, 17610.0).forEachIndexed { i, v -> root.field(R.id.form_container, i).setValue(v) }
        // A matching payslip shows its headline in the success colour.
        assertEquals(ContextCompat.getColor(main, R.color.success), root.findViewById<TextView>(R.id.tv_verdict_headline).currentTextColor)
        root.findViewById<View>(R.id.btn_archive_audit).performClick()
        syncs()
        val archived = PayslipAuditStore.loadPayslipAudits().single()
        assertEquals("MATCH", archived.verdictName)
        assertEquals(main.getString(R.string.chengming_audit_sync_done, archived.receiptNo), root.text(R.id.tv_sync_status))

        // Raising input 5 to 900 is expected to show the error colour and at least one reason.
        root.field(R.id.form_container, 5).setValue(900.0)
        assertEquals(ContextCompat.getColor(main, R.color.error), root.findViewById<TextView>(R.id.tv_verdict_headline).currentTextColor)
        assertTrue(root.findViewById<LinearLayout>(R.id.reasons_container).childCount > 0)
    }

    @Test
    fun profileListsArchivesRestoresEachInItsTabAndOpensAbout() {
        val compare = open(R.id.tab_compare, "tag_compare")
        // Archives offer A with input 3 at 4321, then changes that input to 1 so the later restore
        // can be seen.
        compare.field(R.id.form_offer_a, 3).setValue(4321.0)
        compare.findViewById<View>(R.id.btn_archive_offer).performClick()
        syncs()
        compare.field(R.id.form_offer_a, 3).setValue(1.0)
        // Adds a payslip archive directly, with 777 as its deducted tax.
        PayslipAuditStore.savePayslipAudit(
            PayslipAuditArchiveItem("p", 1, 20000.0, 2000.0, 0.0, 777.0, 17223.0, 390.0, 17610.0, "OVER_DEDUCTED", "over", listOf(true), 1),
        )

        val profile = open(R.id.tab_profile, "tag_profile")
        val list = profile.findViewById<LinearLayout>(R.id.items_container)
        // With one offer and one payslip archived, the profile list holds three children.
        assertEquals(3, list.childCount)
        // Clicking child 1 is expected to sync the unsynced payslip, after which the list has two
        // children.
        list.getChildAt(1).performClick()
        syncs()
        assertEquals(SyncState.SYNCED, PayslipAuditStore.loadPayslipAudits().single().syncState)
        assertEquals(2, list.childCount)

        // The audit tab's view is captured now and read after the restore, so it must stay alive
        // while other tabs are shown.
        val audit = open(R.id.tab_audit, "tag_audit")
        open(R.id.tab_profile, "tag_profile")
        list.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        // Restoring child 0 puts the archived 777 back into the audit form.
        assertEquals(777.0, audit.field(R.id.form_container, 5).value(), 0.0)
        open(R.id.tab_profile, "tag_profile")
        list.getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        // Restoring child 1 puts 4321 back into offer A.
        assertEquals(4321.0, compare.field(R.id.form_offer_a, 3).value(), 0.0)

        open(R.id.tab_profile, "tag_profile").findViewById<View>(R.id.menu_container).performClick()
        // AboutActivity is built from the intent that the menu click started.
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.tv_summary).text.isNotBlank())
        val content = about.findViewById<LinearLayout>(R.id.content_container)
        // The agreements row is the last child of the about content; its child 1 opens the privacy
        // policy.
        val agreements = content.getChildAt(content.childCount - 1) as LinearLayout
        agreements.getChildAt(1).performClick()
        val web = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(about.getString(R.string.privacy_policy_title), web.getStringExtra(WebViewActivity.EXTRA_TITLE))
    }
}
