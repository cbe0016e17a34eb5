/*
 * Request payload holding a single location_id integer and nothing else.
 */
package com.velmelor.app.data.model

data class UpdateUserLocationRequest(
    val location_id: Int
)
