/*
 * Fills a promo card's image, title and subtitle views; a click handler is set only when given.
 */
package com.lornera.taxcalchelper.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lornera.taxcalchelper.R

object TabPromoCard {

    fun bind(card: View, imageRes: Int, titleRes: Int, subtitleRes: Int, onClick: (() -> Unit)?) {
        card.findViewById<ImageView?>(R.id.iv_promo_image)?.setImageResource(imageRes)
        card.findViewById<TextView?>(R.id.tv_promo_title)?.setText(titleRes)
        card.findViewById<TextView?>(R.id.tv_promo_subtitle)?.setText(subtitleRes)
        if (onClick != null) card.setOnClickListener { onClick() }
    }
}
