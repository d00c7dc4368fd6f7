/*
 * Gives a card the platform's touch ripple as its foreground, over whatever background it has.
 */
package com.lornera.taxcalchelper.ui.widget

import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat

fun enableCardRipple(view: View) {
    val value = TypedValue()
    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
    view.foreground = ContextCompat.getDrawable(view.context, value.resourceId)
    view.isClickable = true
}

@JvmName("enableCardRippleOnThis")
fun View.enableCardRipple() = enableCardRipple(this)
