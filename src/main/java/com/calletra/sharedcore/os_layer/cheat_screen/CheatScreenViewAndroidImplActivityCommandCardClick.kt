package com.calletra.sharedcore.os_layer.cheat_screen

// The click on a command's card: opens the command's screen.
internal class CheatScreenViewAndroidImplActivityCommandCardClick(
    private val activity: CheatScreenViewAndroidImplActivity,
    private val command: AndroidCheatScreenCommand,
) : () -> Unit {
    override fun invoke() {
        command.execute()
    }
}
