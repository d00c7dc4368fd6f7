/*
 * Profile tab: the app version, both archives from PayslipAuditStore with their sync state, and
 * the About entry. Tapping an archive leaves it for restoring and switches to its tab; a PENDING
 * archive can be synced again.
 */
package com.lornera.taxcalchelper.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.MockPayslipAuditSyncRepository
import com.lornera.taxcalchelper.store.PayslipAuditStore
import com.lornera.taxcalchelper.store.SyncState
import com.lornera.taxcalchelper.ui.about.AboutActivity
import com.lornera.taxcalchelper.ui.main.MainActivity
import com.lornera.taxcalchelper.util.SystemBars.applySystemBarInsets
import kotlinx.coroutines.launch

class ProfileFragment : Fragment() {

    /**
     * Holds the archive rows; renderArchives rebuilds it from scratch.
     */
    private lateinit var archivesContainer: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.applySystemBarInsets(top = true)
        val context = requireContext()
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        view.findViewById<TextView>(R.id.tv_version).text = getString(R.string.profile_version, versionName)
        archivesContainer = view.findViewById(R.id.items_container)
        // A tap anywhere in the menu container opens the About screen.
        view.findViewById<View>(R.id.menu_container).setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is re-rendered on every resume, so sync results and archives saved on other
        // tabs appear when the user comes back.
        renderArchives()
    }

    private fun renderArchives() {
        archivesContainer.removeAllViews()
        // Payslip audits are listed before offer comparisons. Each row's open action leaves its
        // item in PayslipAuditStore for the target tab's onResume to restore, then switches tabs
        // through MainActivity; if the host is another activity, no tab switch happens.
        PayslipAuditStore.loadPayslipAudits().forEach { item ->
            addArchiveRow("${getString(R.string.tab_audit)} · ${item.headline}", item.syncState, item.receiptNo,
                onOpen = {
                    PayslipAuditStore.pendingRestorePayslip = item
                    (activity as? MainActivity)?.navigateToTab(R.id.tab_audit)
                },
                onResync = { MockPayslipAuditSyncRepository.syncPayslipAudit(item.id) })
        }
        PayslipAuditStore.loadOfferPks().forEach { item ->
            addArchiveRow("${item.winnerLabel} · ${item.summaryText}", item.syncState, item.receiptNo,
                onOpen = {
                    PayslipAuditStore.pendingRestoreOffer = item
                    (activity as? MainActivity)?.navigateToTab(R.id.tab_compare)
                },
                onResync = { MockPayslipAuditSyncRepository.syncOfferPk(item.id) })
        }
        // The empty message shows only when neither list added a row.
        if (archivesContainer.childCount == 0) {
            archivesContainer.addView(TextView(requireContext()).apply { setText(R.string.profile_samples_empty) })
        }
    }

    /**
     * Adds a card for one archive and, for PENDING archives, a resync button under it; onResync is
     * a suspend function so the caller can wait for the sync to finish.
     */
    private fun addArchiveRow(
        title: String,
        state: SyncState,
        receiptNo: String?,
        onOpen: () -> Unit,
        onResync: suspend () -> Unit,
    ) {
        // Any state other than SYNCED shows the pending text; a missing receipt number is shown as
        // empty.
        val status = if (state == SyncState.SYNCED) {
            getString(R.string.profile_archive_synced, receiptNo.orEmpty())
        } else {
            getString(R.string.profile_archive_pending)
        }
        archivesContainer.addView(TextView(requireContext()).apply {
            text = "$title\n$status"
            setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
            setBackgroundResource(R.drawable.bg_card)
            setOnClickListener { onOpen() }
        })
        // Only PENDING archives get a resync button, placed directly under their card.
        if (state == SyncState.PENDING) {
            archivesContainer.addView(TextView(requireContext()).apply {
                setText(R.string.profile_archive_resync)
                setBackgroundResource(R.drawable.bg_btn_text)
                setOnClickListener {
                    // The resync runs in the view lifecycle scope; after it returns, the whole
                    // list is rebuilt to show the new state, but only while the fragment is still
                    // added, since renderArchives calls requireContext.
                    viewLifecycleOwner.lifecycleScope.launch {
                        onResync()
                        if (isAdded) renderArchives()
                    }
                }
            })
        }
    }
}
