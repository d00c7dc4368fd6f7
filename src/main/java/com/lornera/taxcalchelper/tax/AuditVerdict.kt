package com.lornera.taxcalchelper.tax

/** 多扣指数诊断结论。 */
enum class AuditVerdict {
    /** 基本匹配 */
    MATCH,

    /** 多扣 */
    OVER_DEDUCTED,

    /** 少扣 */
    UNDER_DEDUCTED,
}
