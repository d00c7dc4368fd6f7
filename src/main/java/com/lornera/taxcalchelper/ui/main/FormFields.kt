/*
 * Appends a FormFieldView to a form container and returns it.
 */
package com.lornera.taxcalchelper.ui.main

import android.widget.LinearLayout
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.ui.widget.FormFieldView

fun LinearLayout.addFormField(labelRes: Int, type: FieldType, default: Double, suffix: String? = null): FormFieldView =
    FormFieldView(context).also {
        it.bind(context.getString(labelRes), type, default, suffix)
        addView(it)
    }
