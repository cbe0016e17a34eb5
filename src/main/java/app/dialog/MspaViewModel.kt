package app.dialog

import androidx.lifecycle.ViewModel
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmpCallback
import mspa.MspaConfig
import mspa.MspaState
import consentlist.ConsentListItem
import consentlist.ItemType
import consentlist.SwitchType
import gbc.GbcApplicability
import app.consent.vendors.NamedItem
import consent.portal.config.ChoiceConfig
import repository.GbcConsentRepository
import storage.ConsentStringKey

internal class MspaViewModel(
    val mspaConfig: MspaConfig,
    val gbcConsentRepository: GbcConsentRepository,
    val callback: ChoiceCmpCallback?
) : ViewModel() {
    val mspaVersion = 2

    companion object {
        fun storeConfig() {
            val portalConfig: ChoiceConfig = ChoiceCmpHolder.getPortalConfig()
            val consentStringProvider = ChoiceCmpHolder.provider
            portalConfig.themeUuid?.let {
                consentStringProvider.put(
                    ConsentStringKey.MSPA_CONFIG_THEME_UUID,
                    it
                )
            }
            consentStringProvider.put(
                ConsentStringKey.MSPA_CONFIG_LANGUAGE,
                portalConfig.language
            )
            consentStringProvider.put(
                ConsentStringKey.MSPA_CONFIG_GBC_APPLICABLE,
                GbcApplicability.applicable
            )
        }
    }

    fun getPurposesByIds(ids: IntArray): ArrayList<ConsentListItem> {
        val purposeItems = arrayListOf<ConsentListItem>()
        val bulkPurposes = mspaConfig.purposes?.filter { it.id?.let { id -> id.toInt() in ids } == true }
        bulkPurposes?.mapNotNullTo(purposeItems) {
            it.id?.let { id ->
                ConsentListItem(
                    item = NamedItem(
                        id.toInt(),
                        it.description?.text.orEmpty()
                    ),
                    isPurposeActive = it.consent,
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
        val purposes = mspaConfig.purposes ?: return

        val completion = PurposeCompletion(this)
        // Without a jurisdiction an error is logged and the completion gets null
        MspaState.submitPurposes(
            mspaPurpose = purposes,
            completion = completion
        )
    }

}
