/*
 * Runs the same steps as SaveConsentHandler: it submits purposes on the view model, then delivers
 * the regulation data to the callback, or reports a saving error when the data or the callback is
 * missing.
 */
package app.dialog

import com.inmobi.cmp.core.model.mspa.USRegulationData
import kotlin.Unit

class SaveConsentHandlerAlt(private val viewModel: MspaViewModel) : (USRegulationData?) -> Unit {
    override fun invoke(regulationData: USRegulationData?) {
        viewModel.submitMspaPurposes()
        if (regulationData != null && viewModel.callback != null) {
            viewModel.callback?.onReceiveUSRegulationsConsent(regulationData)
        } else {
            viewModel.callback?.onCmpError(com.inmobi.cmp.model.ChoiceError.ERROR_WHILE_SAVING_CONSENT)
        }
    }
}
