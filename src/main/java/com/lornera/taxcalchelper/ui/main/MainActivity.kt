/*
 * Hosts three bottom-navigation tabs in one fragment container and keeps exactly one tab fragment
 * visible. It creates each fragment only on the first visit to its tab, then finds it again by
 * tag. Every switch hides all the other tab fragments in a single transaction. The selected tab id
 * lives in currentTabId, survives recreation through the saved-state bundle, and drives which nav
 * views are marked selected.
 */
package com.lornera.taxcalchelper.ui.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.ui.profile.ProfileFragment
import com.lornera.taxcalchelper.ui.widget.BottomNavTabView
import com.lornera.taxcalchelper.util.SystemBars

class MainActivity : AppCompatActivity() {

    /**
     * One tab's definition: the nav view id, the FragmentManager tag used to look up its fragment,
     * its icon and label, and a factory that runs only when no fragment with that tag exists yet.
     */
    private data class Tab(
        val id: Int,
        val tag: String,
        val iconRes: Int,
        val labelRes: Int,
        val factory: () -> Fragment
    )

    companion object {
        private const val KEY_TAB_ID = "key_tab_id"

        private val TABS = listOf(
            Tab(R.id.tab_audit, "tag_audit", R.drawable.ic_tab_payslip, R.string.tab_audit) {
                PayslipAuditHomeFragment()
            },
            Tab(R.id.tab_compare, "tag_compare", R.drawable.ic_tab_annual, R.string.tab_compare) {
                CompareHubFragment()
            },
            Tab(R.id.tab_profile, "tag_profile", R.drawable.ic_tab_profile, R.string.tab_profile) {
                ProfileFragment()
            }
        )

        /**
         * Every tab's tag, so switchTab can hide all fragments other than the target.
         */
        private val ALL_TAGS = TABS.map { it.tag }
    }

    /**
     * Starts on the audit tab. It is replaced by the restored value on recreation and updated
     * after each switch.
     */
    private var currentTabId: Int = R.id.tab_audit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(SystemBars) {
            this@MainActivity.enableEdgeToEdge()
        }
        setContentView(R.layout.activity_main)
        with(SystemBars) {
            findViewById<View>(R.id.fragment_container).applySystemBarInsets(top = false, horizontal = false)
            findViewById<View>(R.id.bottom_nav_bar).applySystemBarInsets(bottom = true, horizontal = true)
        }

        TABS.forEach { tab ->
            val tabView = findViewById<BottomNavTabView>(tab.id)
            tabView.bind(tab.iconRes, getString(tab.labelRes))
            tabView.setOnClickListener { switchTab(tab.id) }
        }

        // On first launch, switchTab adds the audit fragment. On recreation, the FragmentManager
        // restores the fragments and their hidden state itself, so only the id and the nav
        // highlight are restored here.
        if (savedInstanceState == null) {
            switchTab(R.id.tab_audit)
        } else {
            currentTabId = savedInstanceState.getInt(KEY_TAB_ID, R.id.tab_audit)
            updateNavSelection(currentTabId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB_ID, currentTabId)
    }

    /**
     * Public entry for switching tabs; ids not in TABS are ignored because tagFor returns null.
     */
    fun navigateToTab(tabId: Int) {
        switchTab(tabId)
    }

    private fun switchTab(tabId: Int) {
        val tag = tagFor(tabId) ?: return
        val existing = supportFragmentManager.findFragmentByTag(tag)
        // Tapping the tab that is already showing commits nothing.
        if (existing != null && existing.isVisible && currentTabId == tabId) {
            return
        }

        supportFragmentManager.beginTransaction().apply {
            ALL_TAGS.forEach { t ->
                val f = supportFragmentManager.findFragmentByTag(t)
                // The target fragment is skipped so it is not hidden and shown in the same
                // transaction.
                if (f != null && f !== existing) {
                    hide(f)
                    setMaxLifecycle(f, Lifecycle.State.STARTED)
                }
            }
            // On the first visit the fragment is added under its tag, so later switches find it
            // and only show it.
            if (existing == null) {
                add(R.id.fragment_container, createFragment(tabId), tag)
            } else {
                show(existing)
                setMaxLifecycle(existing, Lifecycle.State.RESUMED)
            }
        }.commit()

        currentTabId = tabId
        updateNavSelection(tabId)
    }

    private fun updateNavSelection(selectedTabId: Int) {
        TABS.forEach { tab ->
            findViewById<BottomNavTabView>(tab.id).isSelected = tab.id == selectedTabId
        }
    }

    /**
     * Throws for ids not in TABS. switchTab reaches this only after tagFor has matched the id.
     */
    private fun createFragment(tabId: Int): Fragment =
        TABS.firstOrNull { it.id == tabId }?.factory?.invoke()
            ?: throw IllegalStateException("Unknown tab id: $tabId")

    private fun tagFor(tabId: Int): String? = TABS.firstOrNull { it.id == tabId }?.tag
}
