/*
 * Exposes initialize on R89AdFactoryCommon as an extension that delegates to
 * R89AdFactoryAndroidInternal.
 */
package com.calletra.sharedcore

fun R89AdFactoryCommon.initialize() {
    R89AdFactoryAndroidInternal.initialize()
}
