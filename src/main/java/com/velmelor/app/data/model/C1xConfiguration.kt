/*
 * Pairs a username with an API key as one immutable value.
 */
package com.velmelor.app.data.model

data class C1xConfiguration(
    val username: String,
    val apiKey: String
)
