/*
 * Payslip audit tab: a form for one month's payslip runs PayslipAuditEngine.audit on every edit
 * and shows the verdict headline, its reasons and the check items. The archive button saves the
 * audit into PayslipAuditStore and syncs it through MockPayslipAuditSyncRepository, showing the
 * pending and then the synced status. onResume restores an archive left in
 * PayslipAuditStore.pendingRestorePayslip, as CompareHubFragment does for offers.
 */
package com.lornera.taxcalchelper.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.store.MockPayslipAuditSyncRepository
import com.lornera.taxcalchelper.store.PayslipAuditArchiveItem
import com.lornera.taxcalchelper.store.PayslipAuditStore
import com.lornera.taxcalchelper.store.SyncState
import com.lornera.taxcalchelper.tax.AuditVerdict
import com.lornera.taxcalchelper.tax.PayslipAuditEngine
import com.lornera.taxcalchelper.tax.PayslipAuditInput
import com.lornera.taxcalchelper.tax.PayslipAuditResult
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.util.SystemBars.applySystemBarInsets
import java.util.UUID
import kotlinx.coroutines.launch

class PayslipAuditHomeFragment : Fragment() {

    /**
     * All views are bound in onViewCreated; onResume, refresh and archive depend on it having run
     * first.
     */
    private lateinit var monthField: FormFieldView
    private lateinit var salaryField: FormFieldView
    private lateinit var socialField: FormFieldView
    private lateinit var specialField: FormFieldView
    private lateinit var otherField: FormFieldView
    private lateinit var actualTaxField: FormFieldView
    private lateinit var actualNetField: FormFieldView
    private lateinit var headlineView: TextView
    private lateinit var reasonsContainer: LinearLayout
    private lateinit var checklistContainer: LinearLayout
    private lateinit var syncStatusView: TextView
    /**
     * Latest audit, kept so that archive saves what is on screen; it is null until the first
     * refresh, and archive does nothing while it is null.
     */
    private var lastResult: PayslipAuditResult? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_payslip_audit_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.applySystemBarInsets(top = true)
        headlineView = view.findViewById(R.id.tv_verdict_headline)
        reasonsContainer = view.findViewById(R.id.reasons_container)
        checklistContainer = view.findViewById(R.id.checklist_container)
        syncStatusView = view.findViewById(R.id.tv_sync_status)

        val form = view.findViewById<LinearLayout>(R.id.form_container)
        // Fields start from the values saved in CalcPrefs, with the special deduction summed from
        // the saved deduction items; the other deduction and both actual figures start at 0.
        monthField = form.addFormField(R.string.payslip_field_months, FieldType.INT, CalcPrefs.getMonthsPaid().toDouble(), "月")
        salaryField = form.addFormField(R.string.payslip_field_salary, FieldType.AMOUNT, CalcPrefs.getMonthlySalary())
        socialField = form.addFormField(R.string.payslip_field_social, FieldType.AMOUNT, CalcPrefs.getSocialInsuranceMonthly())
        specialField = form.addFormField(R.string.payslip_field_special, FieldType.AMOUNT, CalcPrefs.loadDeductionMonthlyTotal())
        otherField = form.addFormField(R.string.field_other_deduction, FieldType.AMOUNT, 0.0)
        actualTaxField = form.addFormField(R.string.chengming_audit_actual_tax, FieldType.AMOUNT, 0.0)
        actualNetField = form.addFormField(R.string.chengming_audit_actual_net, FieldType.AMOUNT, 0.0)
        // Any edit to any field recomputes the audit at once; there is no submit step.
        listOf(monthField, salaryField, socialField, specialField, otherField, actualTaxField, actualNetField)
            .forEach { it.setOnValueChanged { refresh() } }

        view.findViewById<View>(R.id.btn_archive_audit).setOnClickListener { archive() }
        // The first audit fills the headline and lists before any edit.
        refresh()
    }

    override fun onResume() {
        super.onResume()
        // An archive left by the profile tab is consumed once: it is cleared before use, so a
        // later resume does not restore it again.
        val pending = PayslipAuditStore.pendingRestorePayslip ?: return
        PayslipAuditStore.pendingRestorePayslip = null
        monthField.setValue(pending.month.toDouble())
        salaryField.setValue(pending.monthlySalary)
        socialField.setValue(pending.socialInsuranceMonthly)
        specialField.setValue(pending.specialDeductionMonthly)
        actualTaxField.setValue(pending.actualTaxDeducted)
        actualNetField.setValue(pending.actualNetReceived)
        // refresh rebuilds the checklist, so it must run before the saved ticks are applied; a
        // state beyond the rebuilt items, or one for a child that is not a CheckBox, is ignored.
        refresh()
        pending.checkedStates.forEachIndexed { i, checked ->
            (checklistContainer.getChildAt(i) as? CheckBox)?.isChecked = checked
        }
        // Only a synced archive with a receipt shows the done status; otherwise the status line
        // keeps what it showed before.
        if (pending.syncState == SyncState.SYNCED && !pending.receiptNo.isNullOrBlank()) {
            showStatus(getString(R.string.chengming_audit_sync_done, pending.receiptNo), R.color.success)
        }
    }

    private fun refresh() {
        // The month field is truncated to an Int, so 3.7 becomes 3.
        val result = PayslipAuditEngine.audit(
            PayslipAuditInput(
                month = monthField.value().toInt(),
                monthlySalary = salaryField.value(),
                socialInsuranceMonthly = socialField.value(),
                specialDeductionMonthly = specialField.value(),
                otherDeductionMonthly = otherField.value(),
                actualTaxDeducted = actualTaxField.value(),
                actualNetReceived = actualNetField.value(),
            )
        )
        lastResult = result
        headlineView.text = result.headline
        headlineView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                when (result.verdict) {
                    AuditVerdict.MATCH -> R.color.success
                    AuditVerdict.OVER_DEDUCTED -> R.color.error
                    AuditVerdict.UNDER_DEDUCTED -> R.color.warning
                }
            )
        )
        reasonsContainer.removeAllViews()
        result.diagnosisReasons.forEach { reason ->
            reasonsContainer.addView(TextView(requireContext()).apply {
                text = reason
                setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
            })
        }
        // The checklist is rebuilt on every edit, so the user's ticks reset to each item's
        // passedByDefault.
        checklistContainer.removeAllViews()
        result.checkItems.forEach { item ->
            checklistContainer.addView(CheckBox(requireContext()).apply {
                text = "${item.title} · ${item.detail}"
                isChecked = item.passedByDefault
            })
        }
    }

    private fun archive() {
        val result = lastResult ?: return
        // The random id ties the saved archive to the sync call below and to a later resync from
        // the profile tab.
        val id = UUID.randomUUID().toString()
        // The month and the actual and theoretical figures come from lastResult, while salary,
        // social and special are read from the fields again; the checkbox cast holds because
        // refresh adds only CheckBoxes to the checklist container.
        PayslipAuditStore.savePayslipAudit(
            PayslipAuditArchiveItem(
                id = id,
                month = result.month,
                monthlySalary = salaryField.value(),
                socialInsuranceMonthly = socialField.value(),
                specialDeductionMonthly = specialField.value(),
                actualTaxDeducted = result.actualTaxDeducted,
                actualNetReceived = result.actualNetReceived,
                theoreticalTax = result.theoreticalTax,
                theoreticalNet = result.theoreticalNet,
                verdictName = result.verdict.name,
                headline = result.headline,
                checkedStates = (0 until checklistContainer.childCount).map { (checklistContainer.getChildAt(it) as CheckBox).isChecked },
                timestamp = System.currentTimeMillis(),
            )
        )
        // The pending status shows at once and is replaced by the done status when the sync call
        // returns.
        showStatus(getString(R.string.chengming_audit_archived_syncing), R.color.warning)
        // The coroutine belongs to the view's lifecycle and is cancelled when the view is
        // destroyed; after the suspending sync, isAdded is checked because showStatus calls
        // requireContext, which throws once the fragment is detached.
        viewLifecycleOwner.lifecycleScope.launch {
            val receipt = MockPayslipAuditSyncRepository.syncPayslipAudit(id)
            if (!isAdded) return@launch
            showStatus(getString(R.string.chengming_audit_sync_done, receipt.receiptNo), R.color.success)
        }
    }

    private fun showStatus(text: String, colorRes: Int) {
        // The status line is made visible on first use.
        syncStatusView.visibility = View.VISIBLE
        syncStatusView.text = text
        syncStatusView.setTextColor(ContextCompat.getColor(requireContext(), colorRes))
    }
}
