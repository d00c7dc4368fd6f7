/*
 * Holds both evaluated offers with their A-minus-B differences, so positive values favour A;
 * winner follows totalValueDiff with a one-yuan tie band.
 */
package com.lornera.taxcalchelper.tax

data class OfferCompareResult(
    val offerA: OfferEvalResult,
    val offerB: OfferEvalResult,
    /** offerA.netCash - offerB.netCash */
    val netCashDiff: Double,
    /** offerA 双边公积金 - offerB 双边公积金 */
    val housingFundDiff: Double,
    /** offerA.total - offerB.total（综合含金量差额） */
    val totalValueDiff: Double,
    val winner: OfferWinner,
    val summaryText: String,
)
