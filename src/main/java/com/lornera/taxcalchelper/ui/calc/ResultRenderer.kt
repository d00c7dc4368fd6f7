/*
 * Replaces a container's children with one label-value line per ResultRow, coloured by its style.
 */
package com.lornera.taxcalchelper.ui.calc

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle

object ResultRenderer {

    fun render(container: ViewGroup, rows: List<ResultRow>) {
        // Existing children are dropped first, so calling render again replaces the list rather
        // than adding to it.
        container.removeAllViews()
        val context = container.context
        rows.forEach { row ->
            val line = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            // The label gets zero width and weight 1, so it takes the space left over and the
            // value sits at its natural width on the right.
            line.addView(TextView(context).apply {
                text = row.label
                setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            line.addView(TextView(context).apply {
                text = row.value
                setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
                val colorRes = when (row.style) {
                    RowStyle.HIGHLIGHT -> R.color.result_highlight
                    RowStyle.POSITIVE -> R.color.success
                    RowStyle.NEGATIVE -> R.color.error
                    RowStyle.NORMAL -> R.color.text_primary
                }
                // The colour is set after the text appearance so that it overrides the
                // appearance's colour; every style other than NORMAL is also bold, keeping the
                // current typeface family.
                setTextColor(ContextCompat.getColor(context, colorRes))
                if (row.style != RowStyle.NORMAL) setTypeface(typeface, Typeface.BOLD)
            })
            container.addView(line)
        }
    }
}
