package com.calletra.sharedcore.domain_layer.cheat_screen.commands

/** A command listed on the cheat screen; [execute] opens its screen. */
interface CheatScreenCommand {
    val commandName: String

    fun execute()
}
