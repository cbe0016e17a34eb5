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
            ChoiceCmpHolder.portalConfig.purposeBundle,
            ChoiceCmpHolder.consentRepository,
            ChoiceCmpHolder.translationsRepository,
            ChoiceCmpHolder.portalConfig.choiceConfig.initScreen.customLinks,
            ChoiceCmpHolder.portalConfig.choiceConfig.vendorSpecialPurposeIds,
            ChoiceCmpHolder.portalConfig.choiceConfig.vendorFeatureIds,
            ChoiceCmpHolder.portalConfig.choiceConfig.publisherStackIds,
            ChoiceCmpHolder.gbcPurposeResponse,
        ) as T
    }
}
