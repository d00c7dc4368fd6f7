/*
 * Kinds of income that are prepaid by the payer per payment.
 */
package com.lornera.taxcalchelper.tax

enum class WithholdingIncomeType {
    /** 劳务报酬 */
    LABOR,

    /** 稿酬 */
    MANUSCRIPT,

    /** 特许权使用费 */
    ROYALTY,
}
