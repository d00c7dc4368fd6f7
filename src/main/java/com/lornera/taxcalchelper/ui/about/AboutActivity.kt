/*
 * Builds the About screen by overriding the layoutRes, titleRes and onContentReady hooks of
 * BaseCalcActivity. onContentReady fills the summary text and then appends views to the content
 * container in a fixed order: a version caption, an optional record caption, the contact card, a
 * spacer and the agreement card. The card, gap and halfGap helpers read the same card_padding and
 * element_gap dimensions, so spacing stays consistent across sections. Tapping the contact card
 * fires an email intent, and each agreement row opens WebViewActivity with its own URL and title.
 */
package com.lornera.taxcalchelper.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.config.AppConfig
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity
import com.lornera.taxcalchelper.ui.webview.WebViewActivity
import com.lornera.taxcalchelper.ui.widget.enableCardRipple

class AboutActivity : BaseCalcActivity() {

    override fun layoutRes(): Int = R.layout.activity_info_page

    override fun titleRes(): Int = R.string.about_title

    override fun onContentReady(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_summary).apply {
            text = getString(R.string.about_content)
            setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
        }
        val container = findViewById<LinearLayout>(R.id.content_container)

        // Views are appended in call order, so this caption sits directly under the summary in
        // content_container.
        container.addView(TextView(this).apply {
            text = getString(R.string.profile_version, "1.0.0")
            setTextAppearance(R.style.TextAppearance_TaxCalc_Caption)
        })

        val icp = AppConfig.ICP_NUMBER
        // The record caption and the spacer before it are added only when icp holds non-whitespace
        // text.
        if (icp.isNotBlank()) {
            container.addView(gap())
            container.addView(TextView(this).apply {
                text = getString(R.string.about_icp_record, icp)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Caption)
            })
        }

        container.addView(contactCard())
        container.addView(gap())
        container.addView(agreementCard())
    }

    /**
     * The click listener and ripple sit on the whole card rather than on its text lines, so a tap
     * anywhere inside the card opens the email app.
     */
    private fun contactCard(): LinearLayout =
        card().apply {
            addView(TextView(this@AboutActivity).apply {
                text = getString(R.string.about_contact_title)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Title)
            })
            addView(TextView(this@AboutActivity).apply {
                text = getString(R.string.about_contact_email_label, AppConfig.CONTACT_EMAIL)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
                // A top margin of half the element gap separates this line from the card title.
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = halfGap() }
            })
            enableCardRipple()
            setOnClickListener { openEmailApp() }
        }

    private fun agreementCard(): LinearLayout =
        card().apply {
            addView(TextView(this@AboutActivity).apply {
                text = getString(R.string.about_agreement_title)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Title)
            })
            addView(agreementRow(R.string.privacy_policy_title, "https://app.agreements.example/agreement/APP_ID/privacy"))
            addView(agreementRow(R.string.user_agreement_title, "https://app.agreements.example/agreement/APP_ID/user"))
        }

    /**
     * Each row captures its url and titleRes in its own listener, so the WebView page title always
     * matches the row label.
     */
    private fun agreementRow(titleRes: Int, url: String): View =
        TextView(this).apply {
            text = getString(titleRes)
            setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
            gravity = Gravity.CENTER_VERTICAL
            // Makes each row at least as tall as a secondary button, and CENTER_VERTICAL centers
            // the text within that height.
            minHeight = resources.getDimensionPixelSize(R.dimen.btn_height_secondary)
            setBackgroundResource(R.drawable.bg_btn_text)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = halfGap() }
            setOnClickListener { WebViewActivity.start(this@AboutActivity, url, getString(titleRes)) }
        }

    /**
     * Returns a full-width, wrap-height vertical container with the card background and equal
     * padding on all four sides; callers add the children and any listeners.
     */
    private fun card(): LinearLayout {
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(pad, pad, pad, pad)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Spacer whose height is one element_gap, placed between stacked sections.
     */
    private fun gap(): View = View(this).apply {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.element_gap)
        )
    }

    /**
     * Integer division rounds an odd pixel size down, for example 17 px gives 8.
     */
    private fun halfGap(): Int = resources.getDimensionPixelSize(R.dimen.element_gap) / 2

    private fun openEmailApp() {
        // Any exception from startActivity is caught, so a failed launch leaves the screen
        // unchanged instead of crashing.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:")))
        } catch (_: Exception) {
            // 无邮箱客户端时安全忽略
        }
    }
}
