/*
 * Always yields an empty map, fitting the same function type as the demand key-value tasks.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import kotlinx.coroutines.CoroutineScope

internal class EmptyDemandKeyValuesTask : suspend (CoroutineScope) -> Map<String, String> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, String> {
        return emptyMap()
    }
}
