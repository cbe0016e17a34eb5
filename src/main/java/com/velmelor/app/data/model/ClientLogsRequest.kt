/*
 * Wraps a batch of ClientLog entries under the JSON key "logs" for Gson.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

data class ClientLogsRequest(
    @SerializedName("logs")
    val logs: List<ClientLog>
)
