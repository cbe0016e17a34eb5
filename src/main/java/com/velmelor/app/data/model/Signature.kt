/*
 * Signature data; email is the only field that may be null.
 */
package com.velmelor.app.data.model

data class Signature(
    val id: Int,
    val name: String,
    val email: String?,
    val photo: String
)
