/*
 * Gives the ViewModelProvider an MspaViewModel built from the MSPA config and GBC repository in
 * ChoiceCmpHolder, plus ChoiceCmp's current callback. The result is cast to whatever class was
 * requested.
 */
package app.dialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp

internal class MspaViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val config = ChoiceCmpHolder.mspaConfig
        return MspaViewModel(
            config,
            gbcConsentRepository = ChoiceCmpHolder.gbcConsentRepository,
            callback = ChoiceCmp.callback
        ) as T
    }
}
