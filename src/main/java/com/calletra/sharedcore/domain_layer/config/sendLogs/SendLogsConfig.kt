/*
 * Serializable log-sending settings: the chosen send method plus Firebase settings, which may be
 * null.
 */
package com.calletra.sharedcore.domain_layer.config.sendLogs

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.DiagnosticsSendLogsMethodEnum
import kotlinx.serialization.Serializable

@Serializable
data class SendLogsConfig(
    var method: DiagnosticsSendLogsMethodEnum,
    var firebase: FirebaseConfig?,
)
