/*
 * Checks one month's payslip against a recomputed withholding. audit clamps the input and builds a
 * SalaryInput for ComprehensiveIncomeCalculator.cumulativeWithholding. It then compares the actual
 * tax and net pay with that result's taxThisMonth and netIncome. The two differences choose a
 * verdict, which drives the summary text, the reasons from buildReasons and the check items
 * returned in a PayslipAuditResult. The object keeps no state between calls.
 */
package com.lornera.taxcalchelper.tax

import kotlin.math.abs

object PayslipAuditEngine {
    /**
     * A gap of exactly 1.0 still counts as a match, because the match test uses <= and the
     * mismatch tests use > and <.
     */
    private const val TOLERANCE = 1.0

    fun audit(input: PayslipAuditInput): PayslipAuditResult {
        // Out-of-range months are clamped rather than rejected, e.g. 0 becomes 1 and 13 becomes
        // 12; negative amounts below become 0.
        val month = input.month.coerceIn(1, 12)
        val monthlySalary = input.monthlySalary.coerceAtLeast(0.0)
        val socialInsurance = input.socialInsuranceMonthly.coerceAtLeast(0.0)
        val specialDeduction = input.specialDeductionMonthly.coerceAtLeast(0.0)
        val otherDeduction = input.otherDeductionMonthly.coerceAtLeast(0.0)
        val actualTax = input.actualTaxDeducted.coerceAtLeast(0.0)
        val actualNet = input.actualNetReceived.coerceAtLeast(0.0)

        val salaryInput = SalaryInput(
            monthlySalary = monthlySalary,
            month = month,
            monthlySocialInsurance = socialInsurance,
            monthlySpecialDeduction = specialDeduction,
            monthlyOtherTaxDeductions = otherDeduction,
        )
        val theoretical = ComprehensiveIncomeCalculator.cumulativeWithholding(salaryInput)
        val theoreticalTax = theoretical.taxThisMonth
        val theoreticalNet = theoretical.netIncome

        val diffTax = Money.round(actualTax - theoreticalTax)
        val diffNet = Money.round(actualNet - theoreticalNet)

        // The tax difference decides first, and net pay decides only when tax is within tolerance
        // but net pay is not. E.g. diffTax 0.5 with diffNet -3 gives OVER_DEDUCTED, while diffNet
        // +3 gives UNDER_DEDUCTED.
        val verdict = when {
            abs(diffTax) <= TOLERANCE && abs(diffNet) <= TOLERANCE -> AuditVerdict.MATCH
            diffTax > TOLERANCE -> AuditVerdict.OVER_DEDUCTED
            diffTax < -TOLERANCE -> AuditVerdict.UNDER_DEDUCTED
            else -> if (diffNet < -TOLERANCE) AuditVerdict.OVER_DEDUCTED else AuditVerdict.UNDER_DEDUCTED
        }

        val summary = when (verdict) {
            AuditVerdict.MATCH -> "核对无误 · 误差在 ¥1 以内"
            AuditVerdict.OVER_DEDUCTED -> {
                // Shows the difference that chose the verdict, so the amount is positive here.
                val excess = if (diffTax > TOLERANCE) diffTax else abs(diffNet)
                "疑似多扣 ¥${Money.format(excess)}"
            }
            AuditVerdict.UNDER_DEDUCTED -> {
                // diffNet is already above the tolerance when this branch falls back to it, so no
                // abs is needed.
                val gap = if (diffTax < -TOLERANCE) abs(diffTax) else diffNet
                "疑似少扣 ¥${Money.format(gap)} · 汇算需关注"
            }
        }

        val reasons = buildReasons(verdict, month, monthlySalary, socialInsurance, specialDeduction, diffTax, diffNet)
        // The basic-deduction line shows the cumulative 5000 × month, e.g. 15,000 for month 3. The
        // special-deduction item fails when nothing is declared, and the bracket and net-pay items
        // pass only within tolerance.
        val checkItems = listOf(
            AuditCheckItem("basic_deduction", "基本减除费用", "5,000 元/月（第 $month 月累计 ${Money.format(5000.0 * month)} 元）", true),
            AuditCheckItem("social_insurance", "五险一金个人缴纳", "月度扣除 ${Money.format(socialInsurance)} 元", socialInsurance >= 0.0),
            AuditCheckItem(
                "special_deduction",
                "专项附加扣除",
                if (specialDeduction > 0.0) "已填报 ${Money.format(specialDeduction)} 元/月" else "当前为 0 元，请核对是否漏报租房/房贷/赡养等",
                specialDeduction > 0.0,
            ),
            AuditCheckItem(
                "tax_bracket",
                "适用预扣税率",
                "累计应纳税所得额 ${Money.format(theoretical.taxableCumulative)} 元 · 适用 ${(theoretical.bracket.rate * 100).toInt()}% 档",
                abs(diffTax) <= TOLERANCE,
            ),
            AuditCheckItem(
                "net_received",
                "实发到账金额",
                "理论实发 ${Money.format(theoreticalNet)} 元 vs 实际 ${Money.format(actualNet)} 元",
                abs(diffNet) <= TOLERANCE,
            ),
        )

        return PayslipAuditResult(
            month = month,
            theoreticalTax = theoreticalTax,
            theoreticalNet = theoreticalNet,
            actualTaxDeducted = actualTax,
            actualNetReceived = actualNet,
            taxDiff = diffTax,
            netDiff = diffNet,
            verdict = verdict,
            headline = summary,
            diagnosisReasons = reasons,
            checkItems = checkItems,
            applicableRate = theoretical.bracket.rate,
            taxableCumulative = theoretical.taxableCumulative,
        )
    }

    /**
     * Only OVER_DEDUCTED adds conditional hints; MATCH and UNDER_DEDUCTED return fixed sentences
     * with the gap amount filled in.
     */
    private fun buildReasons(
        verdict: AuditVerdict,
        month: Int,
        monthlySalary: Double,
        socialInsurance: Double,
        specialDeduction: Double,
        diffTax: Double,
        diffNet: Double,
    ): List<String> = when (verdict) {
        AuditVerdict.MATCH -> listOf(
            "实扣个税与理论累计预扣一致（差额 ¥${Money.format(abs(diffTax))}），工资条核对无误。",
        )
        AuditVerdict.OVER_DEDUCTED -> buildList {
            if (diffTax > TOLERANCE) {
                add("本月实扣个税比理论值多出 ¥${Money.format(diffTax)}。")
            } else {
                add("本月实际到手比理论实发少了 ¥${Money.format(abs(diffNet))}，请核对是否存在其他代扣款项。")
            }
            if (specialDeduction <= 0.0) {
                add("漏报专项附加：当前专项附加扣除为 0，若未同步给财务或个税 App 未确认，会导致当月多扣税。")
            }
            // E.g. 2,500 against a salary of 10,000 is 25%, above 23%, so the note is added. The
            // salary > 0 check keeps the percentage from dividing by zero.
            if (monthlySalary > 0 && socialInsurance > monthlySalary * 0.23) {
                add("基数偏高：五险一金个人缴纳占月薪 ${(socialInsurance / monthlySalary * 100).toInt()}%，请核对社保/公积金缴费基数。")
            }
            if (month > 1) {
                add("累计月份异常：请确认公司是否按第 $month 月累计收入准确扣减了前序月份已预缴税额。")
            }
        }
        // Uses the same gap rule as the summary: abs(diffTax) when tax is short, otherwise
        // diffNet.
        AuditVerdict.UNDER_DEDUCTED -> listOf(
            "汇算补税提醒：本月少扣约 ¥${Money.format(if (diffTax < -TOLERANCE) abs(diffTax) else diffNet)}，若全年累计预扣不足，次年 3–6 月年度汇算清缴时可能需要补缴差额税款。",
            "常见原因：新入职首月按单月起征点预扣、或公司将部分补贴/奖金单独计税。",
        )
    }
}
