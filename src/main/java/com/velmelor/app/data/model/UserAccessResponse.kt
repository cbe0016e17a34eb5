/*
 * Wraps a subscriptions list whose elements are untyped and held as Any.
 */
package com.velmelor.app.data.model

data class UserAccessResponse(
    val subscriptions: List<Any>
)
