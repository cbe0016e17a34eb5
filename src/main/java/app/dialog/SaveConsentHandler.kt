/*
 * Completion function that first submits the view model's MSPA purposes, then passes non-null
 * regulation data to the callback or reports a saving error. Submission happens even when the data
 * is null.
 */
package app.dialog

import com.inmobi.cmp.core.model.mspa.USRegulationData
import com.inmobi.cmp.model.ChoiceError
import kotlin.Unit

class SaveConsentHandler(private val viewModel: MspaViewModel) : (USRegulationData?) -> Unit {
    override fun invoke(regulationData: USRegulationData?) {
        viewModel.submitMspaPurposes()
        if (regulationData != null && viewModel.callback != null) {
            viewModel.callback?.onReceiveUSRegulationsConsent(regulationData)
        } else {
            viewModel.callback?.onCmpError(ChoiceError.ERROR_WHILE_SAVING_CONSENT)
        }
    }
}
