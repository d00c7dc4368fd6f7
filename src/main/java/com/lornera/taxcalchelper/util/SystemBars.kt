/*
 * Edge-to-edge helpers: the activity draws behind the system bars, and chosen views pad themselves
 * by the bars' insets on the chosen sides.
 */
package com.lornera.taxcalchelper.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object SystemBars {

    /**
     * After this call the window no longer pads its content for the bars, so views must call
     * applySystemBarInsets themselves.
     */
    fun Activity.enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    fun View.applySystemBarInsets(top: Boolean = false, bottom: Boolean = false, horizontal: Boolean = false) {
        // Padding is captured once, so each insets pass adds to the original padding: a top of 16
        // under a 24 status bar stays at 40 however often insets arrive.
        val left = paddingLeft
        val topPad = paddingTop
        val right = paddingRight
        val bottomPad = paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                left + if (horizontal) bars.left else 0,
                topPad + if (top) bars.top else 0,
                right + if (horizontal) bars.right else 0,
                bottomPad + if (bottom) bars.bottom else 0,
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Requests a fresh pass so the listener runs even if insets were dispatched earlier.
        ViewCompat.requestApplyInsets(this)
    }
}
