package com.calletra.sharedcore.domain_layer.cheat_screen.commands

/** Shows what the app declares in its manifest. */
abstract class CommandManifestReader : CheatScreenCommand
