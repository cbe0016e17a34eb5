package app.dialog

import androidx.fragment.app.DialogFragment

/** A consent dialog that is the whole content of its activity. */
open class ActivityDialogFragment : DialogFragment()
