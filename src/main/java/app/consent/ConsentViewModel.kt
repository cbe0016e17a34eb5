/*
 * Builds the rows of the consent screen's lists from the TC model and the portal config: purposes
 * with special features, special purposes with features, and the publisher's stacks. Each row
 * carries a vendor count that sums disclosed vendors (those without an alternate policy URL),
 * non-IAB vendors and the config's vendor id lists. Purposes and special features that belong to a
 * selected publisher stack are left out of their tabs, and the ids of those stacks are cached in
 * two sets the first time a list is built. Stack rows instead get a toggle label summarising the
 * consent states of their members, and applyPrivacyMode picks the repository's encoding mode from
 * the config.
 */
package app.consent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.consent.gbc.GbcPurposeResponse
import app.consent.purpose.ConsentListItem
import app.consent.purpose.ItemType
import app.consent.purpose.SwitchType
import app.consent.model.GoogleVendorList
import app.consent.model.TcModel
import app.consent.repository.ConsentRepository
import app.consent.repository.ConsentRepositoryHelper
import app.consent.repository.ConsentRepositoryImpl
import app.consent.repository.TranslationsTextRepository
import app.consent.ui.PublisherCustomLink
import app.consent.ui.ToggleItem
import app.consent.vendors.PurposeGroup
import app.consent.vendors.Vendor
import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode
import consent.portal.config.PortalConfig

class ConsentViewModel(
    val tcModel: TcModel,
    val portalConfig: PortalConfig,
    val googleVendorList: GoogleVendorList,
    val purposeBundle: Vendor?,
    val consentRepository: ConsentRepository,
    val translationsTextRepository: TranslationsTextRepository,
    val initScreenCustomLinks: List<PublisherCustomLink>,
    val vendorSpecialPurposeIds: List<Int>,
    val vendorFeaturesIds: List<Int>,
    val publisherStacksSelectedIds: List<Int>,
    val gbcPurposeResponse: GbcPurposeResponse
) : ViewModel() {

    val stackLimit: Int = 2

    /**
     * Ids that belong to the selected publisher stacks, filled inside the filters of
     * getPurposeItems and getSpecialFeatureItems while the set is empty and never cleared here, so
     * later calls reuse the first result.
     */
    val selectedPurposeIds = mutableSetOf<Int>()
    val selectedFeatureIds = mutableSetOf<Int>()

    /**
     * Counts occurrences rather than testing membership, so a duplicated id adds more than one:
     * for [3, 3, 5] and id 3 the result is 2.
     */
    fun countMatches(list: Collection<Int>, id: Int): Int = list.count { it == id }

    // Purposes of Stacks will move them out of Purposes tab to stacks tab
    fun getPurposeItems(): ArrayList<ConsentListItem> {
        val items = arrayListOf<ConsentListItem>()

        // If the model has no data or no purposes, the result holds only the special feature rows
        // appended at the end.
        tcModel.data?.purposes?.let { purposes ->
            // only consented
            val consentedPurposes = purposes.filter { tcModel.purposeConsents.contains(it.value.itemId) }

            // exclude portal's own stacks
            val purposesWithoutPublisherStacks =
                consentedPurposes.filter { purpose ->
                    if (selectedPurposeIds.isEmpty()) {
                        // The stack ids are gathered lazily on the first purpose filtered; if the
                        // selected stacks add no purposes, the set stays empty and this loop runs
                        // again for every purpose.
                        publisherStacksSelectedIds.forEach { pId ->
                            selectedPurposeIds.addAll(tcModel.data?.purposeGroups?.get(pId.toString())?.purposes ?: emptySet())
                        }
                    }

                    return@filter !selectedPurposeIds.contains(purpose.value.itemId)
                }

            // Example for purpose 3: two disclosed vendors listing 3 once each, one non-IAB vendor
            // listing it, and one entry in vendorPurposeIds give totalCount 2 + 1 + 1 = 4.
            purposesWithoutPublisherStacks.forEach {
                val purposeId = it.value.itemId
                // disclosed vendors
                val vendorCount = tcModel.data?.vendors?.filter { it.value.alternatePolicyUrl == null }
                    ?.values?.sumOf { countMatches(it.purposes, purposeId) }
                        ?: 0

                // iab non disclosed vendors
                var totalCount = vendorCount +
                    portalConfig.gdprPortalConfig.nonIabVendorsInfo.nonIabVendorList.sumOf { countMatches(it.nonIabPurposeConsentIds, purposeId) }

                // vendors from vendors-dialog -> purpose-partners
                totalCount += countMatches(portalConfig.gdprPortalConfig.vendorPurposeIds, purposeId)
                // Purposes that no vendor counts toward get no row; the row's state is the consent
                // value stored for the id.
                if (totalCount > 0) {
                    items.add(
                        ConsentListItem(
                            it.value,
                            tcModel.purposeConsents[purposeId],
                            null,
                            ItemType.PURPOSE,
                            translationsTextRepository.getTranslationUrls().icon,
                            totalCount
                        )
                    )
                }
            }
        }

        // Special features go after the purposes, so the purposes tab shows both in one list.
        items.addAll(getSpecialFeatureItems())
        return items
    }

    // Special Features of Stacks will move them out of Special Features tab to stacks tab
    fun getSpecialFeatureItems(): ArrayList<ConsentListItem> {
        val items = arrayListOf<ConsentListItem>()
        // Same steps as for purposes, except that non-IAB vendors are not counted here.
        tcModel.data?.specialFeatures?.let { specialFeatures ->
            // only consented
            val consentedSpecialFeatures = specialFeatures.filter { tcModel.specialFeatureConsents.contains(it.value.itemId) }

            // exclude portal's own stacks
            val specialFeaturesWithoutPublisherStacks =
                consentedSpecialFeatures.filter { specialFeature ->
                    if (selectedFeatureIds.isEmpty()) {
                        // Filled once per view model, like selectedPurposeIds, from the
                        // specialFeatures of each selected stack.
                        publisherStacksSelectedIds.forEach { pId ->
                            selectedFeatureIds.addAll(tcModel.data?.purposeGroups?.get(pId.toString())?.specialFeatures ?: emptySet())
                        }
                    }

                    return@filter !selectedFeatureIds.contains(specialFeature.value.itemId)
                }

            specialFeaturesWithoutPublisherStacks.forEach {
                val specialFeatureId = it.value.itemId
                // disclosed vendors
                val vendorCount = tcModel.data?.vendors?.filter { it.value.alternatePolicyUrl == null }
                    ?.values?.sumOf { countMatches(it.specialFeatures, specialFeatureId) }
                        ?: 0

                var totalCount = vendorCount

                // vendors from vendors-dialog -> purpose-partners
                totalCount += countMatches(portalConfig.gdprPortalConfig.vendorSpecialFeaturesIds, specialFeatureId)
                if (totalCount > 0) {
                    items.add(
                        ConsentListItem(
                            it.value,
                            tcModel.specialFeatureConsents[specialFeatureId],
                            null,
                            ItemType.SPECIAL_FEATURE,
                            translationsTextRepository.getTranslationUrls().icon,
                            totalCount
                        )
                    )
                }
            }
        }

        return items
    }

    fun getSpecialPurposesAndFeatures(): ArrayList<ConsentListItem> {
        val items = arrayListOf<ConsentListItem>()
        val specialPurposeItems = arrayListOf<ConsentListItem>()
        // Unlike purposes, special purposes are not filtered by consent or stacks, but kept when a
        // vendor list names them; the factory passes the config's own list as
        // vendorSpecialPurposeIds, so both checks then read the same ids.
        tcModel.data?.specialPurposes?.let { specialPurpose ->
            val specialPurposesWithoutPublisherStacks =
                specialPurpose.filter { sp ->
                    return@filter vendorSpecialPurposeIds.contains(sp.value.itemId) || portalConfig.gdprPortalConfig.vendorSpecialPurposesIds.contains(sp.value.itemId)
                }

            specialPurposesWithoutPublisherStacks.forEach {
                val specialPurposeId = it.value.itemId
                // disclosed vendors
                val vendorCount = tcModel.data?.vendors?.filter { it.value.alternatePolicyUrl == null }
                    ?.values?.sumOf { countMatches(it.specialPurposes, specialPurposeId) }
                        ?: 0

                // vendors from vendors-dialog -> special purpose-partners
                val totalCount = vendorCount +
                    countMatches(portalConfig.gdprPortalConfig.vendorSpecialPurposesIds, specialPurposeId)
                // Special purpose and feature rows carry no consent state, since the model holds
                // no consent entry for them here.
                if (totalCount > 0) {
                    specialPurposeItems.add(
                        ConsentListItem(
                            it.value,
                            null,
                            null,
                            ItemType.SPECIAL_PURPOSE,
                            translationsTextRepository.getTranslationUrls().icon,
                            totalCount
                        )
                    )
                }
            }
        }

        val featureItems = arrayListOf<ConsentListItem>()
        // Features follow the same rule as special purposes: kept when named by vendorFeaturesIds
        // or the config's feature list.
        tcModel.data?.features?.let { features ->
            val featuresWithoutPublisherStacks =
                features.filter { feature ->

                    return@filter vendorFeaturesIds.contains(feature.value.itemId) || portalConfig.gdprPortalConfig.vendorFeaturesIds.contains(feature.value.itemId)
                }

            featuresWithoutPublisherStacks.forEach {
                val featureId = it.value.itemId
                // disclosed vendors
                val vendorCount = tcModel.data?.vendors?.filter { it.value.alternatePolicyUrl == null }
                    ?.values?.sumOf { countMatches(it.features, featureId) }
                        ?: 0

                // vendors from vendors-dialog -> feature partners
                val totalCount = vendorCount +
                    countMatches(portalConfig.gdprPortalConfig.vendorFeaturesIds, featureId)
                if (totalCount > 0) {
                    featureItems.add(
                        ConsentListItem(
                            it.value,
                            null,
                            null,
                            ItemType.FEATURES,
                            translationsTextRepository.getTranslationUrls().icon,
                            totalCount
                        )
                    )
                }
            }
        }
        // Special purposes come first, then features, in the returned list.
        items.addAll(specialPurposeItems)
        items.addAll(featureItems)
        return items
    }

    fun getStackItems(): ArrayList<ToggleItem> {
        val items = ArrayList<ToggleItem>()
        // Without model data there are no stacks, so an empty list is returned.
        tcModel.data ?: return items

        tcModel.data!!.purposeGroups?.let { purposeGroups ->
            val filteredPGroups: MutableMap<String, PurposeGroup> = mutableMapOf()

            // add portal stacks
            purposeGroups.forEach {
                // Stacks are picked by their itemId, not by the map key.
                if (publisherStacksSelectedIds.contains(it.value.itemId))
                    filteredPGroups[it.key] = it.value
            }

            filteredPGroups.forEach { pgItem ->
                // stacks gets disclosed if 1+ vendors are on the same stack
                var isDisclosed = false
                // A stack is disclosed if any vendor without an alternate policy URL lists any of
                // the stack's purposes; special features of the stack play no part in this test.
                pgItem.value.purposes.forEach { purposeId ->
                    tcModel.data?.vendors?.let { vendors ->
                        vendors.forEach { vendor ->
                            if (vendor.value.alternatePolicyUrl == null && vendor.value.purposes.contains(purposeId))
                                isDisclosed = true
                        }
                    }
                }

                if (isDisclosed) {
                    var consentExist = false
                    var notConsentExist = false
                    // consent states are read from the group looked up again by its id
                    tcModel.data?.purposeGroups?.get(pgItem.value.itemId.toString())?.let { purposeGroup ->
                        purposeGroup.purposes.forEach {
                            // Members that have no consent entry count as neither consented nor
                            // not consented.
                            if (tcModel.purposeConsents.contains(it)) {
                                if (tcModel.purposeConsents[it] == true) consentExist = true
                                else notConsentExist = true
                            }
                        }
                        purposeGroup.specialFeatures.forEach {
                            if (tcModel.specialFeatureConsents.contains(it)) {
                                if (tcModel.specialFeatureConsents[it] == true) consentExist = true
                                else notConsentExist = true
                            }
                        }
                    }

                    // Example: purposes 1 and 2 with consents true and false give the mixed label;
                    // only true values give the consented label; only false values or no entries
                    // give the default label.
                    val defaultToggleLabel =
                        when {
                            consentExist && notConsentExist -> translationsTextRepository.getToggleLabels().mixedLabel
                            consentExist -> translationsTextRepository.getToggleLabels().consentedLabel
                            else -> translationsTextRepository.getToggleLabels().defaultLabel
                        }
                    items.add(
                        ToggleItem(
                            itemName = pgItem.value.itemName,
                            itemId = pgItem.value.itemId,
                            defaultToggleLabel = defaultToggleLabel
                        )
                    )
                }
            }
        }
        return items
    }

    fun applyPrivacyMode() {
        val choiceCmpEncodingMode = portalConfig.gdprPortalConfig.gdprEncodingMode
        // The config's encoding mode is compared with the enum's value, and GPP also turns on the
        // CCPA module.
        if (choiceCmpEncodingMode == PrivacyEncodingMode.GPP.value) {
            (consentRepository as ConsentRepositoryImpl).applyMode(PrivacyEncodingMode.GPP, true, CCPAModuleEnable = true)
        } else if (choiceCmpEncodingMode == PrivacyEncodingMode.TCF.value) {
            (consentRepository as ConsentRepositoryImpl).applyMode(PrivacyEncodingMode.TCF, true, true)
        } else {
            // Any other mode falls back to TCF and GPP together
            ConsentRepositoryHelper.applyMode(consentRepository, PrivacyEncodingMode.TCF_AND_GPP)
        }
    }

    /**
     * Builds the purpose-partner row for the "ALL_VENDORS" group from the publisher vendor bundle,
     * as a non-switch item whose fifth argument is the bundle's itemName. It returns null when
     * there is no bundle, when the group differs, or when purposeIds lacks purposeId.
     */
    fun getAllVendorsItem(groupId: String, purposeIds: Set<Int>, purposeId: Int): ConsentListItem? {
        purposeBundle?.apply {
            if (groupId == "ALL_VENDORS" && purposeIds.contains(purposeId))
                return ConsentListItem(
                    this,
                    null,
                    SwitchType.NON_SWITCH,
                    ItemType.PURPOSE_PARTNER,
                    itemName,
                    null
                )
        }
        return null
    }

    val items = MutableLiveData<ArrayList<ConsentListItem>>()
}
