/*
 * Builds a log line with the result code's string form, name and ordinal.
 */
package com.calletra.sharedcore.os_layer.extensions

import org.prebid.mobile.ResultCode

fun ResultCode.asString(): String = "Result code: ${this} result name: ${this.name} result ordinal: ${this.ordinal}"
