/*
 * Pointer-input handler with an empty tap callback, so taps on the element it is attached to are
 * consumed and do nothing.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CommandSendLogsAndroidImplAbsorbPointerInput {

    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(
            onTap = { }
        )
    }
}
