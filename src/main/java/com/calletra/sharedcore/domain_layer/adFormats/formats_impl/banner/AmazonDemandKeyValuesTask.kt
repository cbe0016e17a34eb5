/*
 * Suspend task that asks the banner for Amazon demand key-values, using its slot id and size list.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import kotlinx.coroutines.CoroutineScope

internal class AmazonDemandKeyValuesTask(
    private val banner: R89Banner,
    private val tag: String
) : suspend (CoroutineScope) -> Map<String, String> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, String> {
        // The non-null assertion throws if the banner has no Amazon slot id, so this task needs
        // one set.
        val amazonSlotId: String = banner.amazonSlotId!!
        val sizeList = banner.r89SizeList

        return banner.getAmazonDemand(tag, amazonSlotId, sizeList)
    }
}
