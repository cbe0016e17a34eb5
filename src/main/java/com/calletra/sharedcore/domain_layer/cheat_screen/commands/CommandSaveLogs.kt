/*
 * Stores the save-logs switch under R89_SAVE_LOGS and mirrors it into R89LogUtil.logFile, the file
 * the logger appends each entry to.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave

/** Writes the SDK's logs to a file while enabled (kept across starts) and hands the file out. */
abstract class CommandSaveLogs(
    private val simpleDataStore: ISimpleDataSave,
    private val simpleFileStore: ISimpleFileSave
) : CheatScreenCommand {

    /**
     * Read from storage on every access, default false, so it reflects the last saved switch, even
     * one saved before a restart.
     */
    val saveLogs: Boolean
        get() = simpleDataStore.getBoolean(SAVE_LOGS_KEY, false)

    /**
     * Puts the file back in place when saving was left on, so appending resumes as soon as the
     * command is built.
     */
    init {
        if (saveLogs) R89LogUtil.logFile = simpleFileStore
    }

    fun setSaveLogsInLogUtil(enabled: Boolean) {
        simpleDataStore.edit().putBoolean(SAVE_LOGS_KEY, enabled).apply()
        // Setting null stops further appends; this method does not touch the file itself.
        R89LogUtil.logFile = if (enabled) simpleFileStore else null
    }

    fun downloadFile() {
        simpleFileStore.downloadFile()
    }

    companion object {
        private const val SAVE_LOGS_KEY = "R89_SAVE_LOGS"
    }
}
