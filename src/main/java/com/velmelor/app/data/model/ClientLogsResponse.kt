/*
 * Gson reply to a log upload, holding a status string and a written count.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

data class ClientLogsResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("written")
    val written: Int
)
