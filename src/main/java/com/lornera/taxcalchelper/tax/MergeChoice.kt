/*
 * How an annual bonus is taxed: on its own, or merged into the year's comprehensive income.
 */
package com.lornera.taxcalchelper.tax

enum class MergeChoice {
    STANDALONE,
    MERGED,
}
