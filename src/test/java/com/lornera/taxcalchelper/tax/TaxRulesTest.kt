/*
 * Plain JUnit tests of the tax engines, checked against hand-worked figures. Offer comparison,
 * payslip audit, cumulative withholding and its reverse, annual settlement and the bonus choice
 * are each compared with the arithmetic traced in the comments. The settlement and high-salary
 * bonus cases reuse the 156000 taxable amount and 14280 tax that the December withholding case
 * reaches.
 */
package com.lornera.taxcalchelper.tax

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TaxRulesTest {

    @Test
    fun offerCompareRanksByPackageValue() {
        // Both offers use the defaults except for the monthly salary.
        val result = OfferCompareEngine.compare(
            OfferInput(label = "A", monthlySalary = 15000.0),
            OfferInput(label = "B", monthlySalary = 20000.0),
        )
        assertEquals(OfferWinner.B, result.winner)
        // Diffs run A minus B, so the losing offer A gives negative values.
        assertTrue(result.netCashDiff < 0 && result.totalValueDiff < 0)
        assertEquals(result.offerA.totalPackageValue - result.offerB.totalPackageValue, result.totalValueDiff, 0.01)
    }

    @Test
    fun offerYearNetSumsTwelveCumulativeMonths() {
        // 20000 less 2000 fund and 2100 insurance: 130800 taxable -> 10560 tax; the 13th month is a 20000 bonus taxed 600.
        val a = OfferCompareEngine.evaluate(OfferInput(label = "A", monthlySalary = 20000.0, payMonths = 13, housingFundRate = 0.10))
        // 12 x (20000 - 2000 - 2100) = 190800, less 10560 tax, gives 180240.
        assertEquals(180240.0, a.annualSalaryNet, 0.001)
        // Adds the bonus net of its tax: 180240 + 20000 - 600 = 199640.
        assertEquals(199640.0, a.annualNetCash, 0.001)
    }

    @Test
    fun auditMatchesCumulativeWithholdingAndFlagsOverAndUnder() {
        // 20000 - 5000 - 2000 = 13000 taxable in month 1 -> 3% = 390, net 17610.
        fun audit(tax: Double) = PayslipAuditEngine.audit(
            PayslipAuditInput(monthlySalary = 20000.0, socialInsuranceMonthly = 2000.0,
                actualTaxDeducted = tax, actualNetReceived = 20000.0 - 2000.0 - tax),
        )
        // Net received is built as salary less insurance less tax, so only the tax decides the
        // verdict.
        assertEquals(390.0, audit(390.0).theoreticalTax, 0.001)
        assertEquals(AuditVerdict.MATCH, audit(390.0).verdict)
        val over = audit(900.0)
        assertEquals(AuditVerdict.OVER_DEDUCTED, over.verdict)
        assertTrue(over.diagnosisReasons.isNotEmpty())
        // The fields the audit tab shows carry the summary and the tax gap.
        assertEquals("疑似多扣 ¥510.00", over.headline)
        // taxDiff is actual tax less theoretical tax: 900 - 390 = 510, the amount shown in the
        // headline.
        assertEquals(510.0, over.taxDiff, 0.001)
        // Deducting nothing falls short of the 390 due.
        assertEquals(AuditVerdict.UNDER_DEDUCTED, audit(0.0).verdict)
    }

    @Test
    fun cumulativeWithholdingFollowsBracketsAndReverseSolveAgrees() {
        // December: 12 x 13000 = 156000 cumulative -> 20% - 16920 = 14280; November 143000 -> 11780.
        val december = ComprehensiveIncomeCalculator.cumulativeWithholding(SalaryInput(20000.0, 12, 2000.0, 0.0))
        assertEquals(156000.0, december.taxableCumulative, 0.001)
        // 156000 x 20% - 16920 = 14280.
        assertEquals(14280.0, december.taxCumulative, 0.001)
        // This month's tax is December's cumulative less November's: 14280 - 11780 = 2500.
        assertEquals(2500.0, december.taxThisMonth, 0.001)
        assertEquals(0.2, december.bracket.rate, 0.0)
        // Month-12 net is not monotonic across a bracket edge; any gross that yields the target net agrees.
        val gross = ComprehensiveIncomeCalculator.reverseFromNetSalary(december.netIncome, 12, 2000.0, 0.0)
        val back = ComprehensiveIncomeCalculator.cumulativeWithholding(SalaryInput(gross, 12, 2000.0, 0.0))
        // The round trip is checked on net pay and not on gross, since the reverse may land on a
        // different gross.
        assertEquals(december.netIncome, back.netIncome, 0.01)
        val january = ComprehensiveIncomeCalculator.cumulativeWithholding(SalaryInput(20000.0, 1, 2000.0, 0.0))
        // In month 1 the reverse recovers the gross itself to within a cent.
        assertEquals(20000.0, ComprehensiveIncomeCalculator.reverseFromNetSalary(january.netIncome, 1, 2000.0, 0.0), 0.01)
    }

    @Test
    fun settlementRefundsOverpaymentAndAsksForShortfall() {
        // 240000 - 60000 - 24000 = 156000 -> 14280 payable.
        fun settle(prepaid: Double) = ComprehensiveIncomeCalculator.annualSettlement(
            SettlementInput(annualIncome = 240000.0, annualSocialInsurance = 24000.0, prepaidTaxAnnual = prepaid),
        )
        assertEquals(14280.0, settle(20000.0).taxPayable, 0.001)
        // 20000 prepaid - 14280 payable = 5720 back.
        assertEquals(5720.0, settle(20000.0).refund, 0.001)
        assertEquals(0.0, settle(20000.0).additionalTax, 0.001)
        // 14280 - 10000 prepaid = 4280 still owed.
        assertEquals(4280.0, settle(10000.0).additionalTax, 0.001)
        assertEquals(0.0, settle(10000.0).refund, 0.001)
    }

    @Test
    fun bonusComparisonRecommendsTheCheaperWay() {
        // High salary: standalone 36000/12 = 3000 -> 3% = 1080; merged lands in 20% -> 7200.
        val high = ComprehensiveIncomeCalculator.compareAnnualBonus(BonusInput(36000.0, 240000.0, 24000.0, 0.0))
        assertEquals(1080.0, high.standaloneTax, 0.001)
        // Merged tax is the extra tax from adding the bonus to salary. 192000 x 20% - 16920 =
        // 21480, less the salary's own 14280, gives 7200.
        assertEquals(7200.0, high.mergedTax, 0.001)
        assertEquals(MergeChoice.STANDALONE, high.recommended)
        // Salary below the basic deduction leaves room: merged taxable 24000 -> 720.
        val low = ComprehensiveIncomeCalculator.compareAnnualBonus(BonusInput(36000.0, 48000.0, 0.0, 0.0))
        // Salary alone is 12000 below the deductions, so 36000 - 12000 = 24000 is taxed.
        assertEquals(720.0, low.mergedTax, 0.001)
        assertEquals(MergeChoice.MERGED, low.recommended)
        // 720 merged - 1080 standalone = -360.
        assertEquals(-360.0, low.mergedMinusStandalone, 0.001)
    }
}
