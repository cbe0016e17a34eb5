/*
 * Builds a ConsentViewModel from the shared values held in ChoiceCmpHolder and ChoiceCmp, so these
 * must be set before the first create call.
 */
package app.consent.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp

class ConsentViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked, so every request gets a ConsentViewModel cast to T.
        // Settings comes from the portal config's publisher vendor, and isEnabled comes from its
        // GBC applicability flag.
        return ConsentViewModel(
            ChoiceCmpHolder.tcModel,
            ChoiceCmpHolder.portalConfig,
            ChoiceCmp.googleVendorList,
            ChoiceCmpHolder.portalConfig.toPublisherVendor(),
            ChoiceCmpHolder.portalConfigRepository.value,
            ChoiceCmpHolder.consentRepository,
            ChoiceCmpHolder.portalConfig.gbcPortalConfig.gbcApplicable,
            ChoiceCmpHolder.translationsRepository.getInitScreen(),
            ChoiceCmpHolder.gbcPurposeResponse,
            ChoiceCmpHolder.gbcConsentRepository
        ) as T
    }
}
