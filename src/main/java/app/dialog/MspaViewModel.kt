/*
 * Turns the MSPA portal config's purposes into switch-list items, copies switch changes back into
 * those purposes, and submits them. enableItem writes the consent flag onto each matching purpose,
 * whether top level or inside a section. submitMspaPurposes then sends both groups to MspaState,
 * with a PurposeCompletion bound to this view model. storeConfig saves the theme, language and GBC
 * applicability from the shared portal config into the consent string provider.
 */
package app.dialog

import androidx.lifecycle.ViewModel
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmpCallback
import consent.portal.config.MSPAPortalConfig
import mspa.MspaState
import app.consent.purpose.ConsentListItem
import app.consent.purpose.ItemType
import app.consent.purpose.SwitchType
import gbc.GbcApplicability
import app.consent.vendors.NamedItem
import consent.portal.config.PortalConfig
import app.consent.repository.GbcConsentRepository
import storage.ConsentStringKey

class MspaViewModel(
    val mspaConfig: MSPAPortalConfig,
    val gbcConsentRepository: GbcConsentRepository,
    val callback: ChoiceCmpCallback?
) : ViewModel() {
    val mspaVersion = 2

    companion object {
        /**
         * The theme UUID is stored only when it is present, while language and GBC applicability
         * are always written.
         */
        fun storeConfig() {
            val portalConfig: PortalConfig = ChoiceCmpHolder.portalConfig
            val consentStringProvider = ChoiceCmpHolder.provider
            portalConfig.themeUuid?.let {
                consentStringProvider.put(
                    ConsentStringKey.MSPA_CONFIG_THEME_UUID,
                    it
                )
            }
            consentStringProvider.put(
                ConsentStringKey.MSPA_CONFIG_LANGUAGE,
                portalConfig.lang_
            )
            consentStringProvider.put(
                ConsentStringKey.MSPA_CONFIG_GBC_APPLICABLE,
                GbcApplicability.applicable
            )
        }
    }

    fun getPurposesByIds(ids: IntArray): ArrayList<ConsentListItem> {
        val purposeItems = arrayListOf<ConsentListItem>()
        // Only top-level purposes are searched, and the result keeps config order. Each id must
        // parse as an integer, or toInt throws. For example, ids [1, 3] keeps purposes "1" and
        // "3".
        val bulkPurposes = mspaConfig.purposes?.filter { it.id?.let { id -> id.toInt() in ids } == true }
        bulkPurposes?.mapNotNullTo(purposeItems) {
            // Purposes with a null id produce no item.
            it.id?.let { id ->
                ConsentListItem(
                    item = NamedItem(
                        id.toInt(),
                        it.description?.text.orEmpty()
                    ),
                    isEnable = it.consent,
                    type = ItemType.MSPA_PURPOSE,
                    switchType = if (it.nonSwitch) {
                        SwitchType.NON_SWITCH
                    } else {
                        SwitchType.NORMAL
                    },
                    disclosure = if (it.nonSwitch) {
                        it.description?.text.orEmpty()
                    } else {
                        ""
                    }
                )
            }
        }

        return purposeItems
    }

    fun submitMspaPurposes() {
        // Returns without submitting when the top-level purpose list is null, even if sections
        // hold purposes.
        val purposes = (mspaConfig.purposes ?: return) + mspaConfig.sections.orEmpty().flatMap { it.purposes.orEmpty() }

        val completion = PurposeCompletion(this)
        // Without a jurisdiction an error is logged and the completion gets null
        MspaState.submitPurposes(
            mspaPurpose = purposes,
            completion = completion
        )
    }

    /** Takes a switch's state into the purpose it stands for. */
    fun enableItem(item: ConsentListItem) {
        // Ids are compared as strings, so a config id of "01" would not match item 1. A null
        // isEnable sets consent to false.
        val id = item.item.itemId.toString()
        (mspaConfig.purposes.orEmpty() + mspaConfig.sections.orEmpty().flatMap { it.purposes.orEmpty() })
            .filter { it.id == id }
            .forEach { it.consent = item.isEnable == true }
    }

}
