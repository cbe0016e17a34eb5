/*
 * Wraps one editorial slug as the whole request payload.
 */
package com.velmelor.app.data.model

data class FinishOnboardingRequest(
    val editorialSlug: String
)
