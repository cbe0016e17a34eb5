package com.calletra.sharedcore.domain_layer.config.consentConfig

/** The consent tool's buttons, as its events report them. */
enum class CMPButtonClicks {
    ACCEPT_ALL,
    REJECT_ALL,
    SAVE,
    CLOSE
}
