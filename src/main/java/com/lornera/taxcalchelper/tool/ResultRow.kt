/*
 * One label-value line of a result list, drawn by ResultRenderer in its style.
 */
package com.lornera.taxcalchelper.tool

data class ResultRow(
    val label: String,
    val value: String,
    val style: RowStyle = RowStyle.NORMAL,
)
