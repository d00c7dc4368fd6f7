/*
 * Binds a tab screen's decor image and promo card under a root view, returning quietly when a view
 * is missing. The immersive variant also pads the promo text below the status bar and cutout
 * through an insets listener. Ripple and card content come from enableCardRipple and
 * TabPromoCard.bind.
 */
package com.lornera.taxcalchelper.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lornera.taxcalchelper.R

object TabShell {

    fun bindDecor(root: View, decorRes: Int) {
        root.findViewById<ImageView?>(R.id.iv_tab_decor)?.apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(decorRes)
        }
    }

    fun bindPromo(
        root: View,
        promoImageRes: Int,
        titleRes: Int,
        subtitleRes: Int,
        onClick: (() -> Unit)? = null
    ) {
        // A layout without this id makes the call a no-op.
        val promoCard = root.findViewById<View?>(R.id.tab_promo_card) ?: return
        enableCardRipple(promoCard)
        TabPromoCard.bind(promoCard, promoImageRes, titleRes, subtitleRes, onClick)
    }

    /** 沉浸式 Tab：文字下移避让状态栏和刘海 */
    fun bindPromoImmersive(
        root: View,
        promoImageRes: Int,
        titleRes: Int,
        subtitleRes: Int,
        onClick: (() -> Unit)? = null
    ) {
        val promoCard = root.findViewById<View?>(R.id.tab_promo_card) ?: return
        enableCardRipple(promoCard)
        TabPromoCard.bind(promoCard, promoImageRes, titleRes, subtitleRes, onClick)
        val textContainer = promoCard.findViewById<LinearLayout?>(R.id.promo_text_container) ?: return
        // Captured once, outside the listener, so each inset pass adds bars.top to the original
        // padding instead of stacking: 16 + 24 stays 40.
        val basePaddingTop = textContainer.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(textContainer) { v, insets ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
            )
            v.setPadding(
                v.paddingLeft,
                basePaddingTop + bars.top,
                v.paddingRight,
                v.paddingBottom
            )
            // Returning the insets unchanged passes them on rather than consuming them here.
            insets
        }
        // Asks for an insets pass so the listener runs even if insets were dispatched before it
        // was set.
        ViewCompat.requestApplyInsets(textContainer)
    }
}
