package com.calletra.sharedcore.data_layer.schemes_models.diagnostics

// enum to define the method to send diagnostic logs
// to R89 server or Firebase

// ordinal == 0 => To R89 Server
// ordinal == 1 => To Firebase
enum class DiagnosticsSendLogsMethodEnum(val methodName: String) {
    R89("r89"),
    FIREBASE("firebase") ;

    companion object {
        fun fromDisplayName(name: String): DiagnosticsSendLogsMethodEnum? {
            return entries.find { it.methodName.equals(name, ignoreCase = true) }
        }
    }
}
