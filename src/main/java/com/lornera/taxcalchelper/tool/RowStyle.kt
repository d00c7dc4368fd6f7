/*
 * How ResultRenderer draws one ResultRow.
 */
package com.lornera.taxcalchelper.tool

enum class RowStyle {
    NORMAL,
    HIGHLIGHT,
    POSITIVE,
    NEGATIVE,
}
