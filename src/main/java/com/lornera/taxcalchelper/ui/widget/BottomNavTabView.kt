/*
 * One bottom-navigation tab: an icon over a label, tinted by its selected state.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R

/**
 * A clickable tab whose icon and label share one colour, chosen from the selected state.
 */
class BottomNavTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val label = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The icon is a square of the tab icon dimension, and the label sizes to its text below
        // it.
        val size = resources.getDimensionPixelSize(R.dimen.tab_icon_size)
        addView(icon, LayoutParams(size, size))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
        // Runs here once so that a tab that is never selected still gets the unselected colour.
        applyState()
    }

    fun bind(iconRes: Int, text: String) {
        icon.setImageResource(iconRes)
        label.text = text
    }

    /**
     * Every selection change re-tints the tab, so callers only need to toggle isSelected.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applyState()
    }

    private fun applyState() {
        // One colour drives both the label text and the icon tint; selected gives both the
        // tab_selected colour.
        val color = ContextCompat.getColor(context, if (isSelected) R.color.tab_selected else R.color.tab_unselected)
        label.setTextColor(color)
        icon.imageTintList = ColorStateList.valueOf(color)
    }
}
