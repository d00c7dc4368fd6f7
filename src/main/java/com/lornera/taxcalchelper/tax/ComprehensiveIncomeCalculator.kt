/*
 * Comprehensive (salary) income: cumulative monthly withholding, the gross that yields a target
 * net, the annual settlement against prepaid tax, and the standalone-versus-merged annual bonus
 * comparison. All tables come from TaxBracket.
 */
package com.lornera.taxcalchelper.tax

object ComprehensiveIncomeCalculator {

    /** 基本减除费用（元/月） */
    private const val BASIC_DEDUCTION_MONTHLY = 5_000.0

    /**
     * Result of one month's cumulative withholding; taxableCumulative and taxCumulative cover
     * months 1..month, and bracket is the annual row that the cumulative taxable amount falls in.
     */
    data class WithholdingResult(
        val taxableCumulative: Double,
        val taxCumulative: Double,
        val taxThisMonth: Double,
        val netIncome: Double,
        val bracket: TaxBracket,
    )

    data class SettlementResult(
        val taxPayable: Double,
        val refund: Double,
        val additionalTax: Double,
    )

    data class BonusCompareResult(
        val standaloneTax: Double,
        val standaloneNet: Double,
        val mergedTax: Double,
        val mergedNet: Double,
        /** mergedTax - standaloneTax：为正说明合并计税更贵 */
        val mergedMinusStandalone: Double,
        val recommended: MergeChoice,
    )

    /** 累计预扣法：第 month 月的累计应纳税额减去前 month-1 月的累计应纳税额。 */
    fun cumulativeWithholding(input: SalaryInput): WithholdingResult {
        /**
         * Months outside 1..12 are clamped, so month 0 is treated as January and 13 as December.
         */
        val month = input.month.coerceIn(1, 12)
        /**
         * Taxable amount for one month, which is negative when deductions exceed pay; it is
         * multiplied by month, so every month up to this one is assumed to have the same figures.
         */
        val monthlyTaxable = input.monthlySalary - BASIC_DEDUCTION_MONTHLY - input.monthlySocialInsurance -
            input.monthlySpecialDeduction - input.monthlyOtherTaxDeductions
        val taxable = (monthlyTaxable * month).coerceAtLeast(0.0)
        val taxCumulative = TaxBracket.tax(TaxBracket.ANNUAL, taxable)
        /**
         * Example with 15000 salary and 1575 social insurance: monthly taxable is 8425; in month 5
         * the cumulative 42125 is taxed at 10% to 1692.5, months 1 to 4 give 33700 at 3% or 1011,
         * so this month withholds 681.5.
         */
        val taxBefore = TaxBracket.tax(TaxBracket.ANNUAL, monthlyTaxable * (month - 1))
        val taxThisMonth = Money.round((taxCumulative - taxBefore).coerceAtLeast(0.0))
        /**
         * Net pay subtracts only social insurance and this month's tax; special and other
         * deductions lower the tax but not the pay.
         */
        return WithholdingResult(
            taxableCumulative = Money.round(taxable),
            taxCumulative = Money.round(taxCumulative),
            taxThisMonth = taxThisMonth,
            netIncome = Money.round(input.monthlySalary - input.monthlySocialInsurance - taxThisMonth),
            bracket = TaxBracket.find(TaxBracket.ANNUAL, taxable),
        )
    }

    /** 由第 months 月的目标到手金额反推税前月薪（二分求解）。 */
    fun reverseFromNetSalary(targetNet: Double, months: Int, social: Double, special: Double): Double {
        if (targetNet <= 0.0) return 0.0
        fun net(gross: Double) = cumulativeWithholding(SalaryInput(gross, months, social, special)).netIncome
        var low = 0.0
        var high = targetNet + social
        // Doubles the upper bound until its net reaches the target; 100 halvings then shrink the
        // interval far below one fen, and high is returned as the lowest gross found whose net is
        // at least targetNet.
        while (net(high) < targetNet) high *= 2
        repeat(100) {
            val mid = (low + high) / 2
            if (net(mid) < targetNet) low = mid else high = mid
        }
        return Money.round(high)
    }

    /** 年度汇算：全年应纳税额与已预缴税额之差，多退少补。 */
    fun annualSettlement(input: SettlementInput): SettlementResult {
        val taxable = input.annualIncome - BASIC_DEDUCTION_MONTHLY * 12 - input.annualSocialInsurance - input.annualSpecialDeduction
        val taxPayable = Money.round(TaxBracket.tax(TaxBracket.ANNUAL, taxable))
        // Negative prepaid tax counts as 0; e.g. income 180000 with 18900 social insurance gives
        // taxable 101100 and tax 7590, so 8000 prepaid yields a refund of 410.
        val balance = Money.round(input.prepaidTaxAnnual.coerceAtLeast(0.0) - taxPayable)
        return SettlementResult(
            taxPayable = taxPayable,
            refund = balance.coerceAtLeast(0.0),
            additionalTax = (-balance).coerceAtLeast(0.0),
        )
    }

    /** 年终奖单独计税 vs 并入综合所得，推荐税额更低者（持平时单独计税）。 */
    fun compareAnnualBonus(input: BonusInput): BonusCompareResult {
        val bonus = input.bonusAmount.coerceAtLeast(0.0)
        val salaryTaxable = input.yearlySalaryGross - BASIC_DEDUCTION_MONTHLY * 12 -
            input.yearlySalaryDeduction - input.yearlySpecialDeductions
        val salaryTax = TaxBracket.tax(TaxBracket.ANNUAL, salaryTaxable)

        // Standalone: the row is chosen by one twelfth of the bonus on the monthly table, then
        // applied to the whole bonus; 36000 gives 3000, hence 3% and a tax of 1080.
        val monthlyBracket = TaxBracket.find(TaxBracket.MONTHLY, bonus / 12)
        val standaloneTax = Money.round((bonus * monthlyBracket.rate - monthlyBracket.quickDeduction).coerceAtLeast(0.0))
        // 合并计税：并入后全年税额的增量归于年终奖
        val mergedTax = Money.round(TaxBracket.tax(TaxBracket.ANNUAL, salaryTaxable + bonus) - salaryTax)
        // Example with salary taxable 100000 and that bonus: merged tax is 11080 minus 7480, or
        // 3600, so diff is 2520 and STANDALONE is recommended; a tie also recommends STANDALONE.
        val diff = Money.round(mergedTax - standaloneTax)
        return BonusCompareResult(
            standaloneTax = standaloneTax,
            standaloneNet = Money.round(bonus - standaloneTax),
            mergedTax = mergedTax,
            mergedNet = Money.round(bonus - mergedTax),
            mergedMinusStandalone = diff,
            recommended = if (diff < 0) MergeChoice.MERGED else MergeChoice.STANDALONE,
        )
    }
}
