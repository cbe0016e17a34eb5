package com.velmelor.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Provides a [CreationExtras] instance.
 *
 * @param extrasProducer A function that provides [CreationExtras], specifically prepared
 * elsewhere and potentially containing custom creation arguments or other extra information.
 * @param activity The [androidx.activity.ComponentActivity] instance from which
 * the default [CreationExtras] are sourced if [extrasProducer] is not provided or returns null.
 */
class GPBActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
