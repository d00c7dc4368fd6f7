/*
 * A row of mutually exclusive segments. A tap selects its segment and calls the listener;
 * setSelected only moves the highlight.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R

class SegmentedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var selectedIndex = 0

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.bg_segment_track)
    }

    /**
     * Rebuilds the row from scratch with an equal-weight cell per label, then highlights index
     * without calling the listener.
     */
    fun setItems(labels: List<String>, index: Int, listener: (Int) -> Unit) {
        removeAllViews()
        labels.forEachIndexed { i, label ->
            addView(TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                // A tap highlights first and then reports, so the listener runs with the new
                // highlight already in place.
                setOnClickListener {
                    setSelected(i)
                    listener(i)
                }
            }, LayoutParams(0, resources.getDimensionPixelSize(R.dimen.segment_height), 1f))
        }
        setSelected(index)
    }

    /**
     * Every child is cast to TextView, so the row must hold only cells made by setItems. An index
     * outside 0 until childCount leaves every cell unhighlighted.
     */
    fun setSelected(index: Int) {
        selectedIndex = index
        for (i in 0 until childCount) {
            val item = getChildAt(i) as TextView
            val selected = i == selectedIndex
            item.isSelected = selected
            // Unselected cells lose their background, so only the selected cell shows the thumb
            // over the track.
            if (selected) item.setBackgroundResource(R.drawable.bg_segment_thumb) else item.background = null
            item.setTextColor(
                ContextCompat.getColor(context, if (selected) R.color.segment_selected_text else R.color.segment_unselected_text),
            )
        }
    }
}
