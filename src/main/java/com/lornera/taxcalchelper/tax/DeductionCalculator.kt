/*
 * Sums the declared special additional deductions into one monthly amount; negative items count
 * as 0.
 */
package com.lornera.taxcalchelper.tax

object DeductionCalculator {

    data class Result(val monthlyTotal: Double)

    fun calculate(input: DeductionInput): Result = with(input) {
        Result(
            Money.round(
                listOf(childrenEducation, continuingEducation, housingLoanInterest, housingRent, elderlySupport, infantCare)
                    .sumOf { it.coerceAtLeast(0.0) },
            ),
        )
    }
}
