/*
 * Bar chart of one amount per month; the selected bar is drawn in the brand colour, and a tap
 * reports the index of the bar under the finger.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R

class MonthlyTaxChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var values: List<Double> = emptyList()
    /**
     * -1 highlights no bar, since no index matches it.
     */
    private var selectedIndex = -1
    private var onBarClick: ((Int) -> Unit)? = null
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.brand_100) }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.brand_600) }

    fun setData(data: List<Double>) {
        values = data
        invalidate()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        invalidate()
    }

    fun setOnBarClick(listener: (Int) -> Unit) {
        onBarClick = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.isEmpty()) return
        // Bars scale against the largest value; when that is zero or below, 1.0 is used so the
        // division stays finite.
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: 1.0
        // Each value gets an equal slot of the view's width.
        val slot = width.toFloat() / values.size
        values.forEachIndexed { i, v ->
            val top = height - (v / max * height).toFloat()
            // Bars fill the middle 60% of their slot and rise from the bottom. With width 1200 and
            // 12 values the slots are 100 pixels, so bar 2 spans 220 to 280, and a value half the
            // maximum reaches mid-height.
            canvas.drawRect(i * slot + slot * 0.2f, top, (i + 1) * slot - slot * 0.2f, height.toFloat(), if (i == selectedIndex) selectedPaint else barPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && values.isNotEmpty() && width > 0) {
            // Maps the finger's x to its slot and clamps it into range. With 12 slots over 1200
            // pixels, x = 250 gives index 2, and an x past the right edge gives 11.
            val index = (event.x / (width.toFloat() / values.size)).toInt().coerceIn(0, values.size - 1)
            setSelectedIndex(index)
            onBarClick?.invoke(index)
            performClick()
        }
        // Returns true for every event so the view keeps receiving the gesture, including its
        // ACTION_UP.
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
