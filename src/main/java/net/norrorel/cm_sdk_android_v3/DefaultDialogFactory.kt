/*
 * Builds each dialog on the given activity using the platform's translucent, title-less,
 * fullscreen theme.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog

class DefaultDialogFactory: DialogFactory {
    override fun createDialog(activity: Activity): Dialog {
        return Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }
}
