/*
 * Routes a throwable to logging: an R89Error logs itself through logMessage with the tag, and
 * anything else is logged as an unknown error.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

object R89ErrorHandler {



    /**
     * disableSendLog only affects the fallback branch.
     */
    fun handleError (tag: String, error: Throwable, disableSendLog: Boolean = false) {
        when (error) {
            is R89Error -> error.logMessage(tag)
            else -> R89LogUtil.e(tag, "Unknown Error: $error", disableSendLog)
        }
    }



}
