/*
 * Errors as Throwables with a ready message. logMessage writes the subclass name first, so
 * ApiKeyIsEmpty("setup") logs "ApiKeyIsEmpty: API key is empty in setup".
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

sealed class R89Error(message: String) : Throwable(message) {
    class PublisherDataNotValid(message: String) : R89Error("Publisher data is not valid: $message")
    class ApiKeyIsEmpty(where: String) : R89Error("API key is empty in $where")
    class SendSessionFinishFailed(message: String) : R89Error(message)
    class SendLogFailed(message: String) : R89Error(message)

    fun logMessage(tag: String) {
        R89LogUtil.e(tag, "${this::class.simpleName}: $message")
    }
}
