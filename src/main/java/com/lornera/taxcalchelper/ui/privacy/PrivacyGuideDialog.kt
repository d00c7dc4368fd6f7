/*
 * Shows a consent dialog that cannot be cancelled. Its two text links open pages in
 * WebViewActivity, and its agree button follows the checkbox state. Each button dismisses the
 * dialog before running its callback. After showing, it caps the scrolling content's height at a
 * fraction of the screen height.
 */
package com.lornera.taxcalchelper.ui.privacy

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.ui.webview.WebViewActivity

object PrivacyGuideDialog {

    private const val MAX_HEIGHT_RATIO = 0.62f

    fun show(activity: Activity, onAgreed: () -> Unit, onDisagreed: () -> Unit) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_guide, null)

        view.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            WebViewActivity.start(
                activity,
                "https://agreements.example/agreement/YOUR_APP_ID/privacy",
                activity.getString(R.string.privacy_policy_title)
            )
        }
        view.findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            WebViewActivity.start(
                activity,
                "https://agreements.example/agreement/YOUR_APP_ID/user",
                activity.getString(R.string.user_agreement_title)
            )
        }

        val checkBox = view.findViewById<CheckBox>(R.id.cb_agree)
        val btnAgree = view.findViewById<TextView>(R.id.btn_agree)
        // Only changes are handled here, so the agree button's starting enabled state comes from
        // the layout.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            btnAgree.isEnabled = isChecked
        }

        // Built before the button listeners are attached because those listeners dismiss this
        // dialog.
        val dialog = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_TaxCalc_Dialog)
            .setView(view)
            .setCancelable(false)
            .create()

        btnAgree.setOnClickListener {
            dialog.dismiss()
            onAgreed()
        }
        view.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            dialog.dismiss()
            onDisagreed()
        }
        dialog.show()

        val scrollView = view.findViewById<ScrollView>(R.id.sv_content)
        // Posting waits for layout so the child's measuredHeight is set. For example, on a 2000px
        // screen the cap is 1240px: a 1500px child fixes the scroll view at 1240, while a 1000px
        // child or a missing one (0) leaves it unchanged.
        scrollView.post {
            val maxHeight = (activity.resources.displayMetrics.heightPixels * MAX_HEIGHT_RATIO).toInt()
            val childHeight = scrollView.getChildAt(0)?.measuredHeight ?: 0
            if (childHeight > maxHeight) {
                scrollView.layoutParams = scrollView.layoutParams.apply { height = maxHeight }
            }
        }
    }
}
