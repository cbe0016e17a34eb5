package com.calletra.sharedcore.domain_layer.cheat_screen.commands

/** Shows the SDK's logs (R89LogUtil.getAllLogs). */
abstract class CommandLogReader : CheatScreenCommand
