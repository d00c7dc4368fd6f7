/*
 * Kinds of side income; key is what the ledger stores, and an unknown key reads back as OTHER.
 */
package com.lornera.taxcalchelper.store

enum class SideIncomeType(val key: String) {
    LABOR("labor"),
    MANUSCRIPT("manuscript"),
    ROYALTY("royalty"),
    INCIDENTAL("incidental"),
    DIVIDEND("dividend"),
    BUSINESS("business"),
    OTHER("other");

    companion object {
        fun fromKey(key: String): SideIncomeType = values().firstOrNull { it.key == key } ?: OTHER
    }
}
