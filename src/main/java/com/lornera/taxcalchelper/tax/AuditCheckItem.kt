package com.lornera.taxcalchelper.tax

/**
 * 单条自查项。
 *
 * @property passedByDefault 该项默认是否视为已满足。
 */
data class AuditCheckItem(
    val key: String,
    val title: String,
    val detail: String,
    val passedByDefault: Boolean,
)
