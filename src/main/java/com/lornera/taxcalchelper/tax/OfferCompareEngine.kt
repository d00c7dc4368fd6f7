/*
 * Turns each job offer's inputs into a yearly take-home amount and a package value, then ranks two
 * offers by that value. evaluate clamps the inputs and works out monthly fund and insurance
 * deductions. It then runs twelve months of cumulative salary withholding, and lets the bonus
 * calculator choose between standalone and merged taxation for the bonus. compare calls evaluate
 * on both offers with the same special deduction and reports each difference as A minus B.
 */
package com.lornera.taxcalchelper.tax

/**
 * 双 Offer 横向比较引擎。
 *
 * 综合包含金额 = 年度税后总现金收益（工资 12 个月 + 年终奖推荐方式，
 * 发放月数超过 12 的部分按月薪计入年终奖）
 *         + 双边公积金合计（个人 + 公司 = 2×）。
 *
 * 公积金按月薪 × 用户输入比例计算；未提供五险金额时按月薪 × [DEFAULT_SOCIAL_RATE]
 * 估算。
 *
 * 输入金额不允许为负数。
 */
object OfferCompareEngine {

    /** 未提供五险金额时，个人五险（不含公积金）占月薪的估算比例 */
    private const val DEFAULT_SOCIAL_RATE = 0.105

    /** 综合包含金额等价阈值（元），避免浮点噪音误判 */
    private const val TIE_THRESHOLD = 1.0

    /** 评估单个 Offer（不做对比） */
    fun evaluate(
        offer: OfferInput,
        specialDeductionMonthly: Double = 0.0,
    ): OfferEvalResult {
        // Negative salary becomes 0, pay months are forced into 12..24 (10 becomes 12) and the
        // fund rate into 0..12% (0.15 becomes 0.12), so later maths never works from a negative
        // base.
        val monthly = offer.monthlySalary.coerceAtLeast(0.0)
        val payMonths = offer.payMonths.coerceIn(12, 24)
        val housingRate = offer.housingFundRate.coerceIn(0.0, 0.12)
        val specialMonthly = specialDeductionMonthly.coerceAtLeast(0.0)

        // 个人公积金月缴
        val monthlyFund = Money.round(monthly * housingRate)
        // 个人五险月缴（不含公积金）
        val monthlySocial = Money.round(
            offer.socialInsuranceExclFundMonthly
                ?.coerceAtLeast(0.0)
                ?: (DEFAULT_SOCIAL_RATE * monthly),
        )
        // Fund plus insurance, e.g. 20000 salary at 12% gives 2400 + default 2100 = 4500; a
        // negative insurance input counts as 0 and null falls back to the 10.5% estimate. This one
        // value is the monthly deduction for both the salary and the bonus calculations.
        val monthlyDeduction = Money.round(monthlyFund + monthlySocial)

        // 按 12 个月累计预扣计算全年工资个税与税后收入
        val salaryResult = ComprehensiveIncomeCalculator.cumulativeWithholding(
            SalaryInput(
                monthlySalary = monthly,
                month = 12,
                monthlySocialInsurance = monthlyDeduction,
                monthlySpecialDeduction = specialMonthly,
            ),
        )
        // taxCumulative is the full-year salary tax; the year's net is the year's gross less the
        // year's deductions and that tax.
        val annualSalaryTax = salaryResult.taxCumulative
        val annualSalaryNet = Money.round(monthly * 12 - monthlyDeduction * 12 - annualSalaryTax)

        // 年终奖：发放月数 > 12 时多出来的月份按月薪计入年终奖
        val bonusMonths = (payMonths - 12).coerceAtLeast(0)
        // Pay months above 12 become bonus: 14 months at 20000 plus a 5000 extra bonus gives 2 ×
        // 20000 + 5000 = 45000; a negative extra bonus counts as 0.
        val extraAsBonus = Money.round(bonusMonths * monthly + offer.extraBonus.coerceAtLeast(0.0))
        val bonusResult = ComprehensiveIncomeCalculator.compareAnnualBonus(
            BonusInput(
                bonusAmount = extraAsBonus,
                yearlySalaryGross = monthly * 12.0,
                yearlySalaryDeduction = monthlyDeduction * 12.0,
                yearlySpecialDeductions = specialMonthly * 12.0,
            ),
        )
        // Tax and net both follow the same recommended choice, so the yearly cash matches the
        // bonus treatment reported in bonusChoice.
        val chosenBonusTax = if (bonusResult.recommended == MergeChoice.STANDALONE) {
            bonusResult.standaloneTax
        } else {
            bonusResult.mergedTax
        }
        val chosenBonusNet = if (bonusResult.recommended == MergeChoice.STANDALONE) {
            bonusResult.standaloneNet
        } else {
            bonusResult.mergedNet
        }

        val annualNetCash = Money.round(annualSalaryNet + chosenBonusNet)
        // The personal fund is doubled for the employer's share: 2400 a month gives 2400 × 12 × 2
        // = 57600.
        val annualBilateralFund = Money.round(monthlyFund * 12 * 2.0)  // 个人 + 公司
        val totalPackageValue = Money.round(annualNetCash + annualBilateralFund)

        return OfferEvalResult(
            label = offer.label,
            monthlySalary = monthly,
            payMonths = payMonths,
            housingFundRate = housingRate,
            monthlyPersonalFund = monthlyFund,
            monthlyPersonalSocialExclFund = monthlySocial,
            annualSalaryTax = annualSalaryTax,
            annualSalaryNet = annualSalaryNet,
            annualBonusGross = extraAsBonus,
            annualBonusTax = chosenBonusTax,
            annualBonusNet = chosenBonusNet,
            bonusChoice = bonusResult.recommended,
            annualNetCash = annualNetCash,
            annualHousingFundBilateral = annualBilateralFund,
            totalPackageValue = totalPackageValue,
        )
    }

    /** 对比 A/B Offer */
    fun compare(
        offerA: OfferInput,
        offerB: OfferInput,
        specialDeductionMonthly: Double = 0.0,
    ): OfferCompareResult {
        val evalA = evaluate(offerA, specialDeductionMonthly)
        val evalB = evaluate(offerB, specialDeductionMonthly)

        // Each difference is A minus B, so a positive value favours offerA.
        val netCashDiff = Money.round(evalA.annualNetCash - evalB.annualNetCash)
        val fundDiff = Money.round(evalA.annualHousingFundBilateral - evalB.annualHousingFundBilateral)
        val totalDiff = Money.round(evalA.totalPackageValue - evalB.totalPackageValue)

        // A win needs a gap strictly above 1 yuan: 1.5 picks A, while exactly 1.0 or −0.8 is a
        // tie.
        val winner = when {
            totalDiff > TIE_THRESHOLD -> OfferWinner.A
            totalDiff < -TIE_THRESHOLD -> OfferWinner.B
            else -> OfferWinner.TIE
        }

        val summary = when (winner) {
            OfferWinner.A -> "${evalA.label} 综合胜出，每年多 ¥${Money.format(totalDiff)}（含双边公积金）"
            // Negating totalDiff shows B's margin as a positive amount.
            OfferWinner.B -> "${evalB.label} 综合胜出，每年多 ¥${Money.format(-totalDiff)}（含双边公积金）"
            OfferWinner.TIE -> "两份 Offer 综合含金量基本持平"
        }

        return OfferCompareResult(
            offerA = evalA,
            offerB = evalB,
            netCashDiff = netCashDiff,
            housingFundDiff = fundDiff,
            totalValueDiff = totalDiff,
            winner = winner,
            summaryText = summary,
        )
    }
}
