/*
 * Walks the app from its launcher activity, through consent, into each main tab, and prints the
 * visible text of every screen instead of asserting. texts collects text depth-first from a view
 * tree, and show prints it under a heading. start drives the screens in order and passes each
 * window's decor view to show.
 */
package com.lornera.taxcalchelper

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The host's part of a start: launch the manifest's launcher activity and print each screen's text. */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun texts(view: View): List<String> = when {
        // A view that is not visible drops out together with its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // Input fields are TextViews too, so their contents print as well; blank strings are
        // dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(title: String, view: View) = println("== $title\n" + texts(view).joinToString(" | "))

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher class comes from the manifest's launch intent rather than being named, so
        // the walk follows whatever activity is set as launcher.
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        show(splash.javaClass.simpleName, splash.window.decorView)
        val dialog = ShadowDialog.getLatestDialog()
        show("Privacy dialog", dialog.window!!.decorView)
        // The box is checked first because agree stays disabled until then.
        dialog.findViewById<android.widget.CheckBox>(R.id.cb_agree).isChecked = true
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        val next = shadowOf(splash).nextStartedActivity
        // Robolectric only records the started intent, so the next activity is built from that
        // intent here.
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        for (tab in listOf(R.id.tab_audit, R.id.tab_compare, R.id.tab_profile)) {
            main.findViewById<View>(tab).performClick()
            // Runs the queued fragment switch before the screen is read.
            ShadowLooper.idleMainLooper()
            show("${main.javaClass.simpleName} / ${context.resources.getResourceEntryName(tab)}", main.window.decorView)
        }
    }
}
