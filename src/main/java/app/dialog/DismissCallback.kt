/*
 * Wraps a dialog fragment as a no-argument function that dismisses it.
 */
package app.dialog

import androidx.fragment.app.DialogFragment

class DismissCallback(val fragment: DialogFragment) : () -> Unit {
    override fun invoke() {
        fragment.dismiss()
    }
}
