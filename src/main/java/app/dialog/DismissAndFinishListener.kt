/*
 * A callable that dismisses the dialog, then ends the hosting activity when present.
 */
package app.dialog

class DismissAndFinishListener(val fragment: ActivityDialogFragment) : () -> Unit {
    override fun invoke() {
        fragment.dismiss()
        fragment.activity?.finish() // finish whole activity.
    }
}
