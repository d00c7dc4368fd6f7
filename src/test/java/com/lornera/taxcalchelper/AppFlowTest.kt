/*
 * Robolectric tests that walk the launch flow through the splash consent dialog and the main
 * screen's tabs. Each test builds real activities and acts on views found by id. It then checks
 * which activity started next by reading the shadow's queue of started intents. The consent test
 * needs a second splash in the same test to see the stored agreement. The tab test needs the main
 * screen to restore its chosen tab after recreation.
 */
package com.lornera.taxcalchelper

import android.app.Dialog
import android.widget.CheckBox
import android.widget.TextView
import com.lornera.taxcalchelper.config.AppConfig
import com.lornera.taxcalchelper.ui.main.MainActivity
import com.lornera.taxcalchelper.ui.splash.SplashActivity
import com.lornera.taxcalchelper.ui.webview.WebViewActivity
import com.lornera.taxcalchelper.ui.widget.BottomNavTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppFlowTest {

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Returns the dialog that Robolectric recorded most recently, which is the one the splash just
     * showed.
     */
    private fun dialogView(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun firstLaunchAsksConsentAndAgreeingOpensMainThenLaterLaunchSkipsDialog() {
        val splash = startSplash()
        val dialog = dialogView()
        assertTrue(dialog.isShowing)
        val agree = dialog.findViewById<TextView>(R.id.btn_agree)
        // Agree starts disabled and is enabled only by checking the box.
        assertFalse(agree.isEnabled)
        dialog.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        assertTrue(agree.isEnabled)
        agree.performClick()
        // nextStartedActivity takes the intent off the queue, so each start is checked once.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        val again = startSplash()
        // The latest dialog is still the first one, so the second launch showed no dialog of its
        // own.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        // Advances the main looper one second past the countdown, so the delayed start of the main
        // screen has run.
        ShadowLooper.idleMainLooper(AppConfig.SPLASH_COUNTDOWN_SECONDS + 1L, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeingClosesAndLinksOpenWebView() {
        val splash = startSplash()
        val dialog = dialogView()
        // The privacy link starts the web view, titled with the privacy policy string.
        dialog.findViewById<TextView>(R.id.tv_privacy_policy).performClick()
        val web = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(splash.getString(R.string.privacy_policy_title), web.getStringExtra(WebViewActivity.EXTRA_TITLE))
        dialog.findViewById<TextView>(R.id.btn_disagree).performClick()
        assertTrue(splash.isFinishing)
        // The web view intent was already taken off the queue above, so null here shows that
        // disagreeing started nothing.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun mainSwitchesTabsAndKeepsSelectionAcrossRecreation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertTrue(main.findViewById<BottomNavTabView>(R.id.tab_audit).isSelected)
        main.findViewById<BottomNavTabView>(R.id.tab_compare).performClick()
        // Lets the fragment transaction from the tab click finish before visibility is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(main.supportFragmentManager.findFragmentByTag("tag_compare")!!.isVisible)
        assertFalse(main.supportFragmentManager.findFragmentByTag("tag_audit")!!.isVisible)
        // After recreation the compare tab must be both highlighted and shown.
        val recreated = controller.recreate().get()
        assertTrue(recreated.findViewById<BottomNavTabView>(R.id.tab_compare).isSelected)
        assertFalse(recreated.findViewById<BottomNavTabView>(R.id.tab_audit).isSelected)
        assertTrue(recreated.supportFragmentManager.findFragmentByTag("tag_compare")!!.isVisible)
    }
}
