/*
 * Monthly special additional deductions as declared, one amount per item.
 */
package com.lornera.taxcalchelper.tax

data class DeductionInput(
    val childrenEducation: Double = 0.0,
    val continuingEducation: Double = 0.0,
    val housingLoanInterest: Double = 0.0,
    val housingRent: Double = 0.0,
    val elderlySupport: Double = 0.0,
    val infantCare: Double = 0.0,
)
