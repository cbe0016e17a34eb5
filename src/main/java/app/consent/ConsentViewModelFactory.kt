/*
 * Creates the ConsentViewModel from the shared state in ChoiceCmpHolder and ChoiceCmp, whatever
 * modelClass is requested, and casts it to the requested type. Both vendor id lists and the stack
 * ids come from the holder's GDPR portal config.
 */
package app.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp

class ConsentViewModelFactory() : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ConsentViewModel(
            ChoiceCmpHolder.tcModel,
            ChoiceCmpHolder.portalConfig,
            ChoiceCmp.googleVendorList,
            ChoiceCmpHolder.portalConfig.toPublisherVendor(),
            ChoiceCmpHolder.consentRepository,
            ChoiceCmpHolder.translationsRepository,
            ChoiceCmpHolder.portalConfig.gdprPortalConfig.gdprUILabels.initScreenCustomLinks,
            ChoiceCmpHolder.portalConfig.gdprPortalConfig.vendorSpecialPurposesIds,
            ChoiceCmpHolder.portalConfig.gdprPortalConfig.vendorFeaturesIds,
            ChoiceCmpHolder.portalConfig.gdprPortalConfig.stacks,
            ChoiceCmpHolder.gbcPurposeResponse,
        ) as T
    }
}
