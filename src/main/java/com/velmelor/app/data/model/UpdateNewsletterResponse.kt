/*
 * Backend reply to a newsletter update, carrying only a message.
 */
package com.velmelor.app.data.model

data class UpdateNewsletterResponse(
    val message: String
)
