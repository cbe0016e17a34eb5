/*
 * Completion function that passes non-null US regulation data to the view model's callback, or
 * reports a saving error to that callback when the data is null.
 */
package app.dialog

import com.inmobi.cmp.core.model.mspa.USRegulationData
import com.inmobi.cmp.model.ChoiceError
import kotlin.Unit

class PurposeCompletion(private val viewModel: MspaViewModel) : (USRegulationData?) -> Unit {
    override fun invoke(regulationData: USRegulationData?) {
        if (regulationData != null && viewModel.callback != null) {
            viewModel.callback?.onReceiveUSRegulationsConsent(regulationData)
        } else {
            viewModel.callback?.onCmpError(ChoiceError.ERROR_WHILE_SAVING_CONSENT)
        }
    }
}
