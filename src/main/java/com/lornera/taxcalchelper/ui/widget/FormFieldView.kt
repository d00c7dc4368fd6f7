/*
 * One labelled number input with an optional suffix. value() reads the number (0 when empty or
 * not a number), setValue writes it in the field type's form, and the change listener runs on
 * every edit.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tool.FieldType

class FormFieldView(context: Context) : LinearLayout(context) {

    private val labelView = TextView(context)
    private val input = EditText(context)
    private val suffixView = TextView(context)
    /**
     * Stays AMOUNT until bind sets the field type, which decides both the keyboard and how
     * setValue formats the number.
     */
    private var type = FieldType.AMOUNT
    private var onValueChanged: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        labelView.minWidth = resources.getDimensionPixelSize(R.dimen.form_label_min_width)
        labelView.setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
        addView(labelView)
        addView(input, LayoutParams(0, resources.getDimensionPixelSize(R.dimen.input_height), 1f))
        addView(suffixView)
        // Fires after each text change, including the ones setValue makes, so writes from code
        // also notify the listener.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                onValueChanged?.invoke()
            }
        })
    }

    /**
     * setValue runs last, so the default is shown in the new type's format; a listener set before
     * bind runs for it, while one set after does not.
     */
    fun bind(label: String, type: FieldType, default: Double, suffix: String?) {
        this.type = type
        labelView.text = label
        // A null suffix falls back to the 元 unit.
        suffixView.text = suffix ?: "元"
        // Neither input type lets the keyboard enter a minus sign, and INT fields also get no
        // decimal point.
        input.inputType = if (type == FieldType.INT) {
            InputType.TYPE_CLASS_NUMBER
        } else {
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        setValue(default)
    }

    /**
     * Blank or unparseable text reads as 0.0: "" and "abc" give 0.0, while " 12.5 " gives 12.5.
     */
    fun value(): Double = input.text.toString().trim().toDoubleOrNull() ?: 0.0

    fun setValue(value: Double) {
        val fen = Money.round(value)
        // Whole numbers drop the ".0", so a rounded 2000.0 is written as 2000 while 12.5 keeps its
        // fraction. INT fields cut any fraction through toLong, so 3.7 is written as 3.
        val text = if (type == FieldType.INT || fen % 1.0 == 0.0) fen.toLong().toString() else fen.toString()
        input.setText(text)
    }

    fun setOnValueChanged(listener: () -> Unit) {
        onValueChanged = listener
    }
}
