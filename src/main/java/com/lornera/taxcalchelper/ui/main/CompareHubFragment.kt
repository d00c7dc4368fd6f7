/*
 * Drives a three-pane screen: it compares two job offers, computes monthly withholding and an
 * annual settlement from either a gross salary or a target net salary, and contrasts taxing an
 * annual bonus on its own with merging it into salary. onViewCreated binds the panes, builds each
 * pane's form fields and wires every field change to that pane's refresh method. Each refresh
 * method reads the fields or CalcPrefs, calls the tax calculators and re-renders result rows
 * through ResultRenderer. A SegmentedView picks the visible pane, swaps the tab decoration and
 * recomputes that pane. Offer comparisons can be archived into PayslipAuditStore and synced in a
 * coroutine, and onResume restores an archive left in PayslipAuditStore.pendingRestoreOffer.
 */
package com.lornera.taxcalchelper.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.store.MockPayslipAuditSyncRepository
import com.lornera.taxcalchelper.store.OfferPkArchiveItem
import com.lornera.taxcalchelper.store.PayslipAuditStore
import com.lornera.taxcalchelper.store.SyncState
import com.lornera.taxcalchelper.tax.BonusInput
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.DeductionCalculator
import com.lornera.taxcalchelper.tax.MergeChoice
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.OfferCompareEngine
import com.lornera.taxcalchelper.tax.OfferCompareResult
import com.lornera.taxcalchelper.tax.OfferInput
import com.lornera.taxcalchelper.tax.OfferWinner
import com.lornera.taxcalchelper.tax.SalaryInput
import com.lornera.taxcalchelper.tax.SettlementInput
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.MonthlyTaxChartView
import com.lornera.taxcalchelper.ui.widget.SegmentedView
import com.lornera.taxcalchelper.ui.widget.TabShell
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * 择优比测中心：Offer PK · 算薪算款（顺逆推+结算）· 年终奖合并
 */
class CompareHubFragment : Fragment() {

    /**
     * Hub switcher and the three panes it toggles; switchSubPane shows exactly one pane for index
     * 0, 1 or 2.
     */
    private lateinit var segHub: SegmentedView
    private lateinit var paneOfferPk: LinearLayout
    private lateinit var paneCalcSettlement: LinearLayout
    private lateinit var paneBonus: LinearLayout

    /**
     * Offer A inputs. The fund-rate field holds a percent: refreshOfferPk divides it by 100, and
     * onResume multiplies an archived fraction by 100.
     */
    private lateinit var offerASalary: FormFieldView
    private lateinit var offerAMonths: FormFieldView
    private lateinit var offerAFundRate: FormFieldView
    private lateinit var offerABonus: FormFieldView

    private lateinit var offerBSalary: FormFieldView
    private lateinit var offerBMonths: FormFieldView
    private lateinit var offerBFundRate: FormFieldView
    private lateinit var offerBBonus: FormFieldView
    private lateinit var offerWinnerView: TextView
    private lateinit var offerResultContainer: LinearLayout
    /**
     * Declared internal rather than private, so it can be reached from anywhere in the module; it
     * shows archive and sync progress for the offer pane.
     */
    internal lateinit var offerSyncStatusView: TextView
    /**
     * Latest result from refreshOfferPk. archiveOfferPk reads it and does nothing while it is
     * still null.
     */
    private var lastOfferCompare: OfferCompareResult? = null

    private lateinit var calcSocialField: FormFieldView
    private lateinit var calcSpecialField: FormFieldView
    private lateinit var calcMonthsField: FormFieldView
    private lateinit var calcGrossField: FormFieldView
    private lateinit var calcNetField: FormFieldView
    private lateinit var calcPrepaidField: FormFieldView
    private lateinit var monthlyTaxChart: MonthlyTaxChartView
    private lateinit var chartHintView: TextView
    private lateinit var settlementResultContainer: LinearLayout
    private lateinit var settlementVerdictView: TextView
    private lateinit var calcResultContainer: LinearLayout

    private lateinit var bonusField: FormFieldView
    private lateinit var standaloneCard: LinearLayout
    private lateinit var mergedCard: LinearLayout
    private lateinit var recommendBar: LinearLayout
    private lateinit var recommendText: TextView
    private lateinit var bonusSummaryContainer: LinearLayout

    /**
     * True means the net-target field drives the calculation and the gross is solved for. It
     * starts true to match the mode segment's initial index 1 and the field visibility set in
     * setupCalcSettlementPane.
     */
    private var reverseMode = true
    private var rootView: View? = null
    /**
     * Tax and net for months 1 to 12. Each refreshCalcSettlement replaces them, and the chart's
     * bar-click handler reads them; the zero-filled defaults cover a tap before any refresh.
     */
    private var monthlyTaxes: List<Double> = List(12) { 0.0 }
    private var monthlyNets: List<Double> = List(12) { 0.0 }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_compare_hub, container, false)

    /**
     * rootView is set first because switchSubPane skips decoration while it is null. The pane
     * setups must run before setItems and switchSubPane, because the refresh methods read the
     * lateinit fields those setups create.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        segHub = view.findViewById(R.id.seg_compare_hub)
        paneOfferPk = view.findViewById(R.id.pane_offer_pk)
        paneCalcSettlement = view.findViewById(R.id.pane_calc_settlement)
        paneBonus = view.findViewById(R.id.pane_bonus)

        setupOfferPkPane(view)
        setupCalcSettlementPane(view)
        setupBonusPane(view)

        // Indexes 0, 1 and 2 map to Offer PK, salary/settlement and bonus, and each selection is
        // routed to switchSubPane.
        segHub.setItems(
            listOf(
                getString(R.string.chengming_compare_seg_offer),
                getString(R.string.chengming_compare_seg_calc),
                getString(R.string.chengming_compare_seg_bonus)
            ),
            0
        ) { index -> switchSubPane(index) }

        // Shows the first pane and computes its offer comparison immediately, so results appear
        // before any segment tap.
        switchSubPane(0)
    }

    /**
     * Applies an archived Offer PK left in the store: it selects the offer pane, fills all eight
     * fields, recomputes, and restores the synced status when there is a receipt.
     */
    override fun onResume() {
        super.onResume()
        // 载入待恢复的 Offer PK 存档并续算
        val pendingOffer = PayslipAuditStore.pendingRestoreOffer
        if (pendingOffer != null) {
            // Clearing the pending item before applying it means each archive is restored once,
            // and later resumes leave the user's edits alone.
            PayslipAuditStore.pendingRestoreOffer = null
            segHub.setSelected(0)
            switchSubPane(0)
            offerASalary.setValue(pendingOffer.offerASalary)
            offerAMonths.setValue(pendingOffer.offerAPayMonths.toDouble())
            // Archived rates are fractions while the field shows a percent, so 0.12 becomes 12.0.
            offerAFundRate.setValue(pendingOffer.offerAFundRate * 100)
            offerABonus.setValue(pendingOffer.offerABonus)
            offerBSalary.setValue(pendingOffer.offerBSalary)
            offerBMonths.setValue(pendingOffer.offerBPayMonths.toDouble())
            offerBFundRate.setValue(pendingOffer.offerBFundRate * 100)
            offerBBonus.setValue(pendingOffer.offerBBonus)
            refreshOfferPk()
            // Only an archive that is already SYNCED and has a non-blank receipt number gets the
            // success status line; otherwise the status view is left as it was.
            if (pendingOffer.syncState == SyncState.SYNCED
                && !pendingOffer.receiptNo.isNullOrBlank()
            ) {
                offerSyncStatusView.visibility = View.VISIBLE
                offerSyncStatusView.text =
                    getString(R.string.chengming_audit_sync_done, pendingOffer.receiptNo)
                offerSyncStatusView.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.success)
                )
            }
        }
    }

    /**
     * Sets pane visibility, then decoration and a recompute for the chosen pane. Any index other
     * than 2 uses the settlement decoration.
     */
    private fun switchSubPane(index: Int) {
        paneOfferPk.visibility = if (index == 0) View.VISIBLE else View.GONE
        paneCalcSettlement.visibility = if (index == 1) View.VISIBLE else View.GONE
        paneBonus.visibility = if (index == 2) View.VISIBLE else View.GONE
        // Pane visibility is applied even before rootView is set; only decoration and
        // recalculation are skipped then.
        val root = rootView ?: return
        when (index) {
            2 -> {
                TabShell.bindDecor(root, R.drawable.bg_tab_bonus)
                TabShell.bindPromoImmersive(
                    root,
                    R.drawable.img_tab_promo_bonus,
                    R.string.tab_promo_bonus_title,
                    R.string.tab_promo_bonus_subtitle,
                )
                refreshBonus()
            }
            else -> {
                TabShell.bindDecor(root, R.drawable.bg_tab_settlement)
                TabShell.bindPromoImmersive(
                    root,
                    R.drawable.img_tab_promo_settlement,
                    R.string.tab_promo_settlement_title,
                    R.string.tab_promo_settlement_subtitle,
                )
                // Recomputing on every switch makes the shown pane use current CalcPrefs values.
                // refreshOfferPk reads the deduction total, and refreshBonus reads salary, social
                // insurance and deductions.
                if (index == 0) refreshOfferPk() else refreshCalcSettlement()
            }
        }
    }

    /**
     * Builds both offer forms with defaults and makes every field edit rerun the comparison. It
     * also wires the archive button.
     */
    private fun setupOfferPkPane(view: View) {
        val formA = view.findViewById<LinearLayout>(R.id.form_offer_a)
        val formB = view.findViewById<LinearLayout>(R.id.form_offer_b)
        offerWinnerView = view.findViewById(R.id.tv_offer_winner)
        offerResultContainer = view.findViewById(R.id.result_offer_pk)
        offerSyncStatusView = view.findViewById(R.id.tv_offer_sync_status)

        // Offer A defaults to the saved salary, 14 months, a 12% fund rate and no bonus. Offer B
        // defaults to that salary plus 3000, 12 months, 8% and a 10000 bonus.
        val defSalary = CalcPrefs.getMonthlySalary()
        offerASalary = formA.addFormField(R.string.chengming_offer_salary, FieldType.AMOUNT, defSalary)
        offerAMonths = formA.addFormField(R.string.chengming_offer_months, FieldType.INT, 14.0, "月")
        offerAFundRate = formA.addFormField(R.string.chengming_offer_fund_rate, FieldType.PERCENT, 12.0, "%")
        offerABonus = formA.addFormField(R.string.chengming_offer_extra_bonus, FieldType.AMOUNT, 0.0)

        offerBSalary = formB.addFormField(R.string.chengming_offer_salary, FieldType.AMOUNT, defSalary + 3000)
        offerBMonths = formB.addFormField(R.string.chengming_offer_months, FieldType.INT, 12.0, "月")
        offerBFundRate = formB.addFormField(R.string.chengming_offer_fund_rate, FieldType.PERCENT, 8.0, "%")
        offerBBonus = formB.addFormField(R.string.chengming_offer_extra_bonus, FieldType.AMOUNT, 10000.0)

        // A change to any of the eight fields reruns the whole comparison.
        listOf(offerASalary, offerAMonths, offerAFundRate, offerABonus,
            offerBSalary, offerBMonths, offerBFundRate, offerBBonus
        ).forEach { field -> field.setOnValueChanged { refreshOfferPk() } }

        view.findViewById<View>(R.id.btn_archive_offer).setOnClickListener { archiveOfferPk() }
    }

    /**
     * Builds two OfferInput values and compares them using the saved monthly deduction total. It
     * then renders the summary text and five rows: net cash, two-sided housing fund for each
     * offer, and the package gap.
     */
    private fun refreshOfferPk() {
        val specialDeductionMonthly = CalcPrefs.loadDeductionMonthlyTotal()
        // Inputs are clamped: 30 months becomes 24 and 10 becomes 12. A 15% fund rate becomes 0.15
        // and then 0.12, and a negative rate becomes 0.
        val aInput = OfferInput(
            label = getString(R.string.chengming_offer_a),
            monthlySalary = offerASalary.value(),
            payMonths = offerAMonths.value().toInt().coerceIn(12, 24),
            housingFundRate = (offerAFundRate.value() / 100.0).coerceIn(0.0, 0.12),
            extraBonus = offerABonus.value()
        )
        val bInput = OfferInput(
            label = getString(R.string.chengming_offer_b),
            monthlySalary = offerBSalary.value(),
            payMonths = offerBMonths.value().toInt().coerceIn(12, 24),
            housingFundRate = (offerBFundRate.value() / 100.0).coerceIn(0.0, 0.12),
            extraBonus = offerBBonus.value()
        )
        val result = OfferCompareEngine.compare(aInput, bInput, specialDeductionMonthly)
        // Kept so archiveOfferPk saves the displayed comparison, including the clamped months and
        // rates.
        lastOfferCompare = result

        offerWinnerView.text = result.summaryText
        // A tie is coloured brand_700 and either winner is coloured success. The when has no else,
        // so every OfferWinner value needs its own branch.
        offerWinnerView.setTextColor(
            when (result.winner) {
                OfferWinner.TIE -> ContextCompat.getColor(requireContext(), R.color.brand_700)
                OfferWinner.A, OfferWinner.B -> ContextCompat.getColor(requireContext(), R.color.success)
            }
        )

        // The gap row gets a "+" prefix and POSITIVE style when it is zero or above. For example,
        // totalValueDiff 2500 renders as "+" followed by fmt(2500), while -800 renders as
        // fmt(-800) with NEGATIVE style.
        ResultRenderer.render(
            offerResultContainer,
            listOf(
                ResultRow(getString(R.string.chengming_offer_net_cash_a), fmt(result.offerA.annualNetCash), RowStyle.HIGHLIGHT),
                ResultRow(getString(R.string.chengming_offer_net_cash_b), fmt(result.offerB.annualNetCash), RowStyle.HIGHLIGHT),
                ResultRow(getString(R.string.chengming_offer_fund_a), fmt(result.offerA.annualHousingFundBilateral)),
                ResultRow(getString(R.string.chengming_offer_fund_b), fmt(result.offerB.annualHousingFundBilateral)),
                ResultRow(
                    getString(R.string.chengming_offer_pkg_gap),
                    (if (result.totalValueDiff >= 0) "+" else "") + fmt(result.totalValueDiff),
                    if (result.totalValueDiff >= 0) RowStyle.POSITIVE else RowStyle.NEGATIVE
                )
            )
        )
    }

    /**
     * Saves the last comparison as a PENDING archive item, shows a syncing status and toast, then
     * syncs it and shows the returned receipt number.
     */
    private fun archiveOfferPk() {
        // Nothing is archived until refreshOfferPk has run at least once.
        val result = lastOfferCompare ?: return
        // The random id links the stored item to the syncOfferPk call below.
        val offerId = UUID.randomUUID().toString()
        // Salary, months and rate come from the last result, so they are clamped and the rate is a
        // fraction. The bonuses are read from the fields at the moment of the tap.
        val archived = OfferPkArchiveItem(
            id = offerId,
            offerASalary = result.offerA.monthlySalary,
            offerAPayMonths = result.offerA.payMonths,
            offerAFundRate = result.offerA.housingFundRate,
            offerABonus = offerABonus.value(),
            offerBSalary = result.offerB.monthlySalary,
            offerBPayMonths = result.offerB.payMonths,
            offerBFundRate = result.offerB.housingFundRate,
            offerBBonus = offerBBonus.value(),
            winnerLabel = when (result.winner) {
                // The winner labels are fixed Chinese text stored with the item, not string
                // resources.
                OfferWinner.A -> "Offer A 胜出"
                OfferWinner.B -> "Offer B 胜出"
                OfferWinner.TIE -> "综合持平"
            },
            summaryText = result.summaryText,
            netCashDiff = result.netCashDiff,
            totalValueDiff = result.totalValueDiff,
            timestamp = System.currentTimeMillis(),
            syncState = SyncState.PENDING
        )
        // The item is stored before syncing starts. The status line keeps the syncing text in the
        // warning colour until the coroutine updates it.
        PayslipAuditStore.saveOfferPk(archived)
        offerSyncStatusView.visibility = View.VISIBLE
        offerSyncStatusView.text = getString(R.string.chengming_audit_archived_syncing)
        offerSyncStatusView.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.warning)
        )
        Toast.makeText(
            requireContext(),
            R.string.chengming_audit_archived_syncing,
            Toast.LENGTH_SHORT
        ).show()

        // The coroutine runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed. On completion it shows the receipt number in the success colour.
        viewLifecycleOwner.lifecycleScope.launch {
            val syncResult = MockPayslipAuditSyncRepository
                .syncOfferPk(offerId)
            // Skips the UI update if the fragment was detached while the sync was suspended, since
            // requireContext would then throw.
            if (!isAdded) return@launch
            offerSyncStatusView.visibility = View.VISIBLE
            offerSyncStatusView.text = getString(
                R.string.chengming_audit_sync_done,
                syncResult.receiptNo
            )
            offerSyncStatusView.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.success)
            )
        }
    }

    /**
     * Builds the salary form, sets up the forward/reverse switch and wires the monthly tax chart.
     */
    private fun setupCalcSettlementPane(view: View) {
        val segMode = view.findViewById<SegmentedView>(R.id.seg_reverse_mode)
        val form = view.findViewById<LinearLayout>(R.id.form_calc)
        calcResultContainer = view.findViewById(R.id.result_calc)
        monthlyTaxChart = view.findViewById(R.id.monthly_tax_chart)
        chartHintView = view.findViewById(R.id.tv_chart_hint)
        settlementVerdictView = view.findViewById(R.id.tv_settlement_verdict)
        settlementResultContainer = view.findViewById(R.id.result_settlement)

        // The saved months-paid value is clamped to 1..12 before it prefills the months field.
        val defMonths = CalcPrefs.getMonthsPaid().coerceIn(1, 12)
        // 用已保存的五险一金 + 专项附加月计预填
        calcSocialField = form.addFormField(R.string.field_social, FieldType.AMOUNT, CalcPrefs.getSocialInsuranceMonthly())
        calcSpecialField = form.addFormField(R.string.field_special_deduction, FieldType.AMOUNT, CalcPrefs.loadDeductionMonthlyTotal())
        calcMonthsField = form.addFormField(R.string.field_months, FieldType.INT, defMonths.toDouble(), "月")
        calcGrossField = form.addFormField(R.string.field_monthly_salary, FieldType.AMOUNT, CalcPrefs.getMonthlySalary())
        calcNetField = form.addFormField(R.string.field_net_target, FieldType.AMOUNT, 12000.0)
        calcPrepaidField = form.addFormField(R.string.field_prepaid, FieldType.AMOUNT, 0.0)

        // Index 0 is forward mode (gross is known) and index 1 is reverse mode (net target is
        // known); index 1 is selected first. Switching shows only the field that mode reads, then
        // recomputes.
        segMode.setItems(
            listOf(getString(R.string.chengming_mode_forward), getString(R.string.chengming_mode_reverse)),
            1
        ) { index ->
            reverseMode = index == 1
            calcGrossField.visibility = if (reverseMode) View.GONE else View.VISIBLE
            calcNetField.visibility = if (reverseMode) View.VISIBLE else View.GONE
            refreshCalcSettlement()
        }

        // Mirrors what the mode callback sets for index 1, so the initial fields match the initial
        // reverse mode.
        calcGrossField.visibility = View.GONE
        calcNetField.visibility = View.VISIBLE

        // Editing any of the six fields recomputes, including the one hidden by the current mode.
        listOf(calcGrossField, calcNetField, calcSocialField, calcSpecialField, calcMonthsField, calcPrepaidField)
            .forEach { it.setOnValueChanged { refreshCalcSettlement() } }

        // Tapping a bar shows that month's tax and net from the last refresh; getOrElse gives 0
        // for an index outside 0..11.
        monthlyTaxChart.setOnBarClick { index ->
            val tax = monthlyTaxes.getOrElse(index) { 0.0 }
            val net = monthlyNets.getOrElse(index) { 0.0 }
            chartHintView.text = getString(
                R.string.chengming_chart_tap_hint,
                index + 1,
                Money.format(tax),
                Money.format(net)
            )
        }
    }

    /**
     * Works out the gross and this month's withholding, then a 12-bar monthly tax chart, then an
     * annual settlement built from the monthly figures times 12.
     */
    private fun refreshCalcSettlement() {
        // Months outside 1..12 are clamped, so 0 becomes 1 and 15 becomes 12.
        val months = calcMonthsField.value().toInt().coerceIn(1, 12)
        val social = calcSocialField.value()
        val special = calcSpecialField.value()
        val gross: Double
        // In reverse mode the gross is first solved from the net target, then withholding is
        // computed on that gross. Both branches end in the same cumulativeWithholding call, so the
        // rows below treat the two modes alike.
        val current = if (reverseMode) {
            gross = ComprehensiveIncomeCalculator.reverseFromNetSalary(
                calcNetField.value(),
                months,
                social,
                special
            )
            ComprehensiveIncomeCalculator.cumulativeWithholding(
                SalaryInput(gross, months, social, special)
            )
        } else {
            gross = calcGrossField.value()
            ComprehensiveIncomeCalculator.cumulativeWithholding(
                SalaryInput(gross, months, social, special)
            )
        }

        // Top rows: gross, this month's tax, monthly social insurance, and net for the chosen
        // month.
        ResultRenderer.render(
            calcResultContainer,
            listOf(
                ResultRow(getString(R.string.chengming_row_gross), fmt(gross), RowStyle.HIGHLIGHT),
                ResultRow(getString(R.string.shell_result_tax_month), fmt(current.taxThisMonth)),
                ResultRow(getString(R.string.field_social), fmt(social)),
                ResultRow(getString(R.string.shell_result_net_month), fmt(current.netIncome), RowStyle.POSITIVE)
            )
        )

        // 12 月逐月累计 → 每月应预扣税额柱图（差额法，最低 0）
        val taxes = ArrayList<Double>(12)
        // Each month's tax is the rise in cumulative tax over the previous month, floored at 0 and
        // rounded. For example, cumulative 300 after month 2 and 750 after month 3 give a month-3
        // bar of 450. Net is gross minus social insurance minus that month's tax.
        val nets = ArrayList<Double>(12)
        var prevCumulative = 0.0
        for (month in 1..12) {
            val cumulative = ComprehensiveIncomeCalculator.cumulativeWithholding(
                SalaryInput(gross, month, social, special)
            )
            val monthTax = Money.round((cumulative.taxCumulative - prevCumulative).coerceAtLeast(0.0))
            taxes.add(monthTax)
            nets.add(Money.round(gross - social - monthTax))
            // The unrounded cumulative is carried forward, so each month's rounding does not feed
            // into the next month's difference.
            prevCumulative = cumulative.taxCumulative
        }
        monthlyTaxes = taxes
        monthlyNets = nets
        monthlyTaxChart.setData(taxes)
        // Months 3 maps to index 2, so the chart highlight and the hint start on the month that
        // was entered.
        val currentIndex = (months - 1).coerceIn(0, 11)
        monthlyTaxChart.setSelectedIndex(currentIndex)
        chartHintView.text = getString(
            R.string.chengming_chart_tap_hint,
            currentIndex + 1,
            Money.format(taxes[currentIndex]),
            Money.format(nets[currentIndex])
        )

        // 就地补充年度汇算：月薪 × 12 作全年收入
        val annualIncome = gross * 12
        // The annual figures are the monthly values times 12 whatever months is set to; prepaid
        // tax comes straight from its field.
        val annualSocial = social * 12
        val annualSpecial = special * 12
        val prepaid = calcPrepaidField.value()

        val annual = ComprehensiveIncomeCalculator.annualSettlement(
            SettlementInput(
                annualIncome = annualIncome,
                annualSocialInsurance = annualSocial,
                annualSpecialDeduction = annualSpecial,
                prepaidTaxAnnual = prepaid
            )
        )

        // The refund check comes first, so a positive refund wins even if additional tax is also
        // positive. When neither is positive the "none" verdict and HIGHLIGHT style are used.
        val isRefund = annual.refund > 0
        val isPayStage = annual.additionalTax > 0
        settlementVerdictView.text = when {
            isRefund -> getString(R.string.settlement_verdict_refund, fmt(annual.refund))
            isPayStage -> getString(R.string.settlement_verdict_pay, fmt(annual.additionalTax))
            else -> getString(R.string.settlement_verdict_none)
        }
        val verdictStyle = when {
            isRefund -> RowStyle.POSITIVE
            isPayStage -> RowStyle.NEGATIVE
            else -> RowStyle.HIGHLIGHT
        }

        ResultRenderer.render(
            settlementResultContainer,
            buildList {
                add(ResultRow(getString(R.string.settlement_row_tax_payable), fmt(annual.taxPayable)))
                // The last row shows the refund when there is one; otherwise it shows the
                // additional tax under the pay label, which may be 0 in the no-change case.
                add(ResultRow(getString(R.string.settlement_row_prepaid), fmt(calcPrepaidField.value())))
                add(
                    ResultRow(
                        getString(
                            if (isRefund) R.string.settlement_row_refund else R.string.settlement_row_pay
                        ),
                        fmt(if (isRefund) annual.refund else annual.additionalTax),
                        verdictStyle
                    )
                )
            }
        )
    }
    /**
     * Only the bonus amount is editable here, with a default of 60000; every other input to
     * refreshBonus comes from CalcPrefs.
     */
    private fun setupBonusPane(view: View) {
        standaloneCard = view.findViewById(R.id.standalone_card)
        mergedCard = view.findViewById(R.id.merged_card)
        recommendBar = view.findViewById(R.id.recommend_bar)
        recommendText = view.findViewById(R.id.tv_recommend)
        bonusSummaryContainer = view.findViewById(R.id.result_bonus_summary)
        val formBonus = view.findViewById<LinearLayout>(R.id.form_bonus)
        bonusField = formBonus.addFormField(R.string.annual_bonus_amount, FieldType.AMOUNT, 60000.0)
        bonusField.setOnValueChanged { refreshBonus() }
    }

    /**
     * Compares the year's net income with the bonus taxed on its own against merged into salary,
     * and fills two cards, a gap row and a recommendation bar.
     */
    private fun refreshBonus() {
        val bonus = bonusField.value()
        val monthly = CalcPrefs.getMonthlySalary()
        val social = CalcPrefs.getSocialInsuranceMonthly()
        // The monthly deduction is recomputed from the saved deduction input; the salary pane's
        // special-deduction field is not used.
        val deduction = DeductionCalculator.calculate(CalcPrefs.loadDeductionInput()).monthlyTotal
        val months = CalcPrefs.getMonthsPaid().coerceIn(1, 12)

        val withholding = ComprehensiveIncomeCalculator.cumulativeWithholding(
            SalaryInput(
                monthlySalary = monthly,
                month = months,
                monthlySocialInsurance = social,
                monthlySpecialDeduction = deduction
            )
        )
        // The salary net for the year is the net of the month at the saved months-paid position,
        // multiplied by 12.
        val annualMonthlyNet = withholding.netIncome * 12

        // The bonus comparison receives annualised salary, social insurance and deduction amounts,
        // each the monthly value times 12.
        val bonusResult = ComprehensiveIncomeCalculator.compareAnnualBonus(
            BonusInput(
                bonusAmount = bonus,
                yearlySalaryGross = monthly * 12,
                yearlySalaryDeduction = social * 12,
                yearlySpecialDeductions = deduction * 12
            )
        )
        // Both yearly totals share the same salary net, so the gap equals the difference in bonus
        // net. For example, standaloneNet 52000 and mergedNet 53500 give a gap of 1500.
        val standaloneYear = Money.round(annualMonthlyNet + bonusResult.standaloneNet)
        val mergedYear = Money.round(annualMonthlyNet + bonusResult.mergedNet)
        val gap = Money.round(mergedYear - standaloneYear)

        ResultRenderer.render(
            standaloneCard,
            listOf(
                ResultRow(getString(R.string.chengming_bonus_alone_year), fmt(standaloneYear), RowStyle.HIGHLIGHT),
                ResultRow(getString(R.string.annual_bonus_net), fmt(bonusResult.standaloneNet))
            )
        )
        ResultRenderer.render(
            mergedCard,
            listOf(
                ResultRow(getString(R.string.chengming_bonus_merge_year), fmt(mergedYear), RowStyle.HIGHLIGHT),
                ResultRow(getString(R.string.annual_bonus_net), fmt(bonusResult.mergedNet))
            )
        )
        ResultRenderer.render(
            bonusSummaryContainer,
            listOf(
                ResultRow(
                    getString(R.string.chengming_bonus_year_gap),
                    (if (gap >= 0) "+" else "") + fmt(gap),
                    if (gap >= 0) RowStyle.POSITIVE else RowStyle.NEGATIVE
                )
            )
        )

        // The recommendation uses the calculator's own mergedMinusStandalone and recommended
        // values. The bar is hidden when the rounded absolute difference is below 0.01, but its
        // text is still updated.
        val diffAmount = Money.round(abs(bonusResult.mergedMinusStandalone))
        recommendBar.visibility = if (diffAmount >= 0.01) View.VISIBLE else View.GONE
        // Any choice other than STANDALONE gets the merged recommendation text.
        recommendText.text = if (bonusResult.recommended == MergeChoice.STANDALONE) {
            getString(R.string.annual_bonus_recommend_standalone, fmt(diffAmount))
        } else {
            getString(R.string.annual_bonus_recommend_merged, fmt(diffAmount))
        }
    }

    /**
     * Adds the yuan sign in front of Money.format's text for every amount shown on this screen.
     */
    private fun fmt(v: Double): String = "¥${Money.format(v)}"
}
