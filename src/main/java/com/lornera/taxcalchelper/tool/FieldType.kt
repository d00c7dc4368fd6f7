/*
 * How a form field reads and shows its number.
 */
package com.lornera.taxcalchelper.tool

enum class FieldType {
    AMOUNT,
    INT,
    PERCENT,
}
