/*
 * Errors passed to onCmpError, each with a fixed message string.
 */
package com.inmobi.cmp.model

enum class ChoiceError(val message: String) {
    ERROR_WHILE_SAVING_CONSENT("The consent could not be saved"),
    UNKNOWN_CONFIG("The portal configuration could not be read"),
    /**
     * Its message names startChoice as the call that has to come first.
     */
    MISSING_INITIALIZATION("startChoice has not been called"),
    NETWORK_CALL_FAILED("The network call failed"),
    NETWORK_FILE_NOT_FOUND_ERROR("The requested file was not found"),
    NETWORK_UNEXPECTED_ERROR("Unexpected network error"),
    FAILED_LOGO_DOWNLOAD("The branding logo could not be downloaded")
}
