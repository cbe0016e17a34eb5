/*
 * Draws the label inside one card of the cheat screen's command list, sized to the card and
 * centered there.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

// The content of a command's card: the command's name.
internal class CheatScreenViewAndroidImplActivityCommandCardContent(
    private val command: AndroidCheatScreenCommand,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // fillMaxSize gives the text the card's full area, then wrapContentHeight centers the
        // text's own height vertically inside it, while TextAlign.Center centers each line.
        Text(
            text = command.commandName,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxSize().wrapContentHeight(),
        )
    }
}
