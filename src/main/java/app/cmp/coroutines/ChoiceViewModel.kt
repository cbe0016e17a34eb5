/*
 * Holds the state that the start sequence builds: settings copied from the portal configuration,
 * restriction ids, the vendor filter, consent bits and the saved choice. applyConfig fills
 * Settings, UiState.settings and CmpState.vendorFilter from one PortalConfig. CmpStore.load
 * decodes the stored TC string into a ConsentSnapshot and keeps it in UiState. CmpState.refresh
 * then combines that snapshot with the loaded TcModelData into the shared ChoiceCmpHolder.tcModel.
 * refresh does nothing until tcModelData is set, so the vendor data must be assigned before it can
 * build a model.
 */
package app.cmp.coroutines

import app.consent.model.GoogleVendorList
import app.consent.model.TcModel
import app.consent.repository.ConsentRepository
import app.consent.vendors.TcModelData
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp
import com.iabtcf.decoder.TCString
import com.inmobi.cmp.model.Regulations
import consent.portal.config.PortalConfig
import storage.ConsentStringKey

/** The start sequence's state: what the configuration asks for, the vendor data and the saved choice. */
class ChoiceViewModel(val consentRepository: ConsentRepository) {
    val settings = Settings()
    val state = UiState()
    val cmpState = CmpState()
    /**
     * CmpStore gets this view model so that load() can read consentRepository and write
     * state.snapshot back into it.
     */
    val cmpStore = CmpStore(this)
    var googleVendorList = GoogleVendorList()

    fun applyConfig(config: PortalConfig) {
        // filterIsInstance keeps only Regulations entries, so anything else in the configured list
        // is dropped.
        settings.regulations = config.applicableRegulations.filterIsInstance<Regulations>()
        // An empty configured URL leaves logoUrl empty; any other value is resolved through
        // ChoiceCmp.portalUrl.
        settings.logoUrl = config.inmobiBrandingLogoUrl.takeIf { it.isNotEmpty() }?.let { ChoiceCmp.portalUrl(it) }.orEmpty()
        state.settings.requireConsentIds = config.gdprPortalConfig.publisherConsentRestrictionIds
        state.settings.requireLiIds = config.gdprPortalConfig.publisherLIRestrictionIds
        // Each of the three override lists keeps only Int entries, so ids of any other type are
        // dropped.
        state.settings.overrides.filterIds = config.gdprPortalConfig.premiumProperties.googleWhitelist.filterIsInstance<Int>()
        state.settings.overrides.addedIds = config.gdprPortalConfig.premiumProperties.vendorWhitelist.filterIsInstance<Int>()
        state.settings.overrides.removedIds = config.gdprPortalConfig.premiumProperties.vendorBlacklist.filterIsInstance<Int>()
        // The vendor filter receives the same list objects just set on state.settings, so both
        // hold identical restriction ids.
        cmpState.vendorFilter.requireConsentIds = state.settings.requireConsentIds
        cmpState.vendorFilter.requireLiIds = state.settings.requireLiIds
    }
}

class Settings {
    var regulations: List<Regulations> = emptyList()
    var logoUrl = ""
}

/** Vendor-list overrides: Google vendors kept, vendors kept (whitelist) and vendors removed (blacklist). */
class Overrides {
    var filterIds: List<Int> = emptyList()
    var addedIds: List<Int> = emptyList()
    var removedIds: List<Int> = emptyList()
}

class UiSettings {
    val overrides = Overrides()
    var requireConsentIds: List<Int> = emptyList()
    var requireLiIds: List<Int> = emptyList()
}

/** The consents of the saved choice by purpose, special feature and vendor id. */
class ConsentSnapshot(
    val purposes: Set<Int> = emptySet(),
    val specialFeatures: Set<Int> = emptySet(),
    val vendors: Set<Int> = emptySet()
)

class UiState {
    val settings = UiSettings()
    var snapshot = ConsentSnapshot()
}

class VendorFilter {
    var tcModelData: TcModelData? = null
    var requireConsentIds: List<Int> = emptyList()
    var requireLiIds: List<Int> = emptyList()
    val purposeVendors = mutableMapOf<String, MutableSet<Int>>()
}

/** The Google vendors that have consent. */
class ConsentBits {
    /**
     * A sorted set keeps the ids in ascending order, so setting an id twice or unsetting an absent
     * one changes nothing.
     */
    val ids = sortedSetOf<Int>()
    fun set(id: Int) { ids.add(id) }
    fun unset(id: Int) { ids.remove(id) }
}

class CmpState {
    var tcModelData: TcModelData? = null
    val vendorFilter = VendorFilter()
    val consentBits = ConsentBits()

    /** Builds the TC model of the loaded vendor list with the saved consents. */
    fun refresh(snapshot: ConsentSnapshot) {
        // Without loaded vendor data, ChoiceCmpHolder.tcModel stays as it was.
        val data = tcModelData ?: return
        ChoiceCmpHolder.tcModel = TcModel(data).apply {
            // Every item of the loaded list gets an explicit true or false. For purposes 1 to 3
            // and a snapshot of {1, 3}, this gives {1: true, 2: false, 3: true}. Snapshot ids that
            // are absent from the list are not copied.
            data.purposes.values.forEach { purposeConsents[it.itemId] = it.itemId in snapshot.purposes }
            data.specialFeatures.values.forEach { specialFeatureConsents[it.itemId] = it.itemId in snapshot.specialFeatures }
            data.vendors.values.forEach { vendorConsents[it.itemId] = it.itemId in snapshot.vendors }
        }
    }
}

/** Reads the saved choice back from the stored TC string. */
class CmpStore(private val viewModel: ChoiceViewModel) {
    fun load(): ConsentSnapshot {
        val tcString = viewModel.consentRepository.getString(ConsentStringKey.TC_STRING)
        // No stored string means no saved choice, so the result is an empty snapshot and nothing
        // is decoded.
        val snapshot = if (tcString.isEmpty()) ConsentSnapshot() else TCString.decode(tcString).let {
            ConsentSnapshot(it.purposesConsent.toSet(), it.specialFeatureOptIns.toSet(), it.vendorConsent.toSet())
        }
        // The snapshot is also kept on the view model's UiState, so later steps can read it
        // without decoding again.
        viewModel.state.snapshot = snapshot
        return snapshot
    }
}
