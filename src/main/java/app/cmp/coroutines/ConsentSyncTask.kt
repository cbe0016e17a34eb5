/*
 * When GDPR applies, loads TC model data, pending vendors and the Google vendor list at the same
 * time, then applies each to ChoiceCmp.viewModel in a fixed order. TC vendors are indexed by
 * purpose into the vendor filter, and the state is refreshed. The Google list is trimmed by
 * override ids, and its consent bits are set from the stored additional consent string. Vendor
 * overrides and flexible-purpose moves then change the TC model in place, after the purpose index
 * was built, so that index reflects the unadjusted vendors.
 */
package app.cmp.coroutines

import app.cmp.model.PurposeBlock
import app.cmp.model.PurposeType
import storage.ConsentStringKey
import com.inmobi.cmp.ChoiceCmp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Loads the vendor data in parallel and applies it to the view model.
 */
suspend fun CoroutineScope.consentSyncTask(gdprApplies: Boolean) {
    // Returns before any load starts, so nothing in the view model changes.
    if (!gdprApplies) return

    // Start all three loads in parallel
    val tcDef = async { loadTcModelData() }
    // All three jobs run as children of the receiving scope, so a failure in any of them comes out
    // at its await.
    val pendingDef = async { loadPendingVendors() }
    val googleDef = async { loadGoogleVendorList() }

    // --- TC Model Data ---
    val tcModelData = tcDef.await()
    with(ChoiceCmp.viewModel) {
        cmpState.tcModelData = tcModelData
        cmpState.vendorFilter.apply {
            this.tcModelData = tcModelData
            tcModelData?.vendors?.forEach { (_, tcVendor) ->
                tcVendor.purposes.forEach { pid ->
                    if (pid in requireConsentIds) {
                        // Sets remove duplicates, so a vendor listing a purpose twice appears once
                        // under that purpose key.
                        purposeVendors.getOrPut(PurposeBlock(pid, PurposeType.REQUIRE_CONSENT).key()) {
                            mutableSetOf()
                        }.add(tcVendor.itemId)
                    }
                }
                tcVendor.legIntPurposes.forEach { pid ->
                    if (pid in requireLiIds) {
                        purposeVendors.getOrPut(PurposeBlock(pid, PurposeType.REQUIRE_LI).key()) {
                            mutableSetOf()
                        }.add(tcVendor.itemId)
                    }
                }
            }
        }
        cmpState.refresh(state.snapshot)
    }

    // --- Pending Vendors ---
    pendingDef.await()

    // --- Google Vendor List ---
    val googleList = googleDef.await()
    ChoiceCmp.viewModel.googleVendorList = googleList
    val filterIds = ChoiceCmp.viewModel.state.settings.overrides.filterIds
    // A list starting with 1 keeps every vendor, a list starting with -1 removes all of them, and
    // any other list keeps only the ids it names.
    if (filterIds.isNotEmpty() && filterIds.first() != 1) {
        if (filterIds.isNotEmpty() && filterIds.first() == -1)
            ChoiceCmp.viewModel.googleVendorList.vendors.clear()
        else
            ChoiceCmp.viewModel.googleVendorList.vendors = ChoiceCmp.viewModel.googleVendorList.vendors.filterValues { filterIds.contains(it.id) }.toMutableMap()
    }

    ChoiceCmp.viewModel.googleVendorList.vendors.values.forEach {
        val addtlConsentStr = ChoiceCmp.viewModel.consentRepository.getString(ConsentStringKey.ADDTL_CONSENT)
        val consented = if (addtlConsentStr.length > 2)
            // Skips the first two characters and keeps the text before the next "~". For example,
            // "1~2.3~x" yields {2, 3}. A non-numeric piece makes toInt throw.
            addtlConsentStr.substring(2).substringBefore("~").takeIf { it.isNotEmpty() }?.split(".")?.map { it.toInt() }?.toSet() ?: emptySet()
        else emptySet<Int>()
        if (it.id in consented) {
            ChoiceCmp.viewModel.cmpState.consentBits.set(it.id)
        } else {
            ChoiceCmp.viewModel.cmpState.consentBits.unset(it.id)
        }
    }

    // --- GVL overrides ---
    val uiSettings = ChoiceCmp.viewModel.state.settings
    val addedIds = uiSettings.overrides.addedIds
    val removedIds = uiSettings.overrides.removedIds
    val tcData = ChoiceCmp.viewModel.cmpState.tcModelData
    when {
        // Added ids win: removed ids apply only when no added ids exist. A null TC model skips
        // both.
        addedIds.isNotEmpty() && tcData != null ->
            tcData.vendors = tcData.vendors.filterValues { addedIds.contains(it.itemId) }.toMutableMap()
        removedIds.isNotEmpty() && tcData != null ->
            tcData.vendors = tcData.vendors.filterValues { !removedIds.contains(it.itemId) }.toMutableMap()
    }

    tcData?.vendors?.forEach { (_, vendor) ->
        vendor.flexiblePurposes.forEach { purposeId ->
            if (uiSettings.requireConsentIds.contains(purposeId)) {
                vendor.purposes.add(purposeId)
                vendor.legIntPurposes.remove(purposeId)
            }
            // A purpose listed in both requirement sets ends as legitimate interest, because this
            // check runs second.
            if (uiSettings.requireLiIds.contains(purposeId)) {
                vendor.legIntPurposes.add(purposeId)
                vendor.purposes.remove(purposeId)
            }
        }
    }
}
