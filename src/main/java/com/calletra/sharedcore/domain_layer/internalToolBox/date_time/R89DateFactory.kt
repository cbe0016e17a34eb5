/*
 * Creates R89Date values for the current time or for an epoch-millisecond instant.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.date_time

interface R89DateFactory{
    fun now(): R89Date
    fun fromEpochMilliseconds(epochMillis: Long): R89Date
}
