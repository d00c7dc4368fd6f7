/*
 * Result labels for a two-way comparison: A, B or TIE.
 */
package com.lornera.taxcalchelper.tax

enum class OfferWinner {
    A,
    B,
    TIE,
}
