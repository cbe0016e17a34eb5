/*
 * Builds option selectors: the UCB selector is wrapped in CachedOptionSelector with the given
 * cache name, version and data store, while the probability selector is returned bare, with no
 * caching.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache.CachedOptionSelector

class OptionSelectorFactory(private val simpleDataSave: ISimpleDataSave) {

    fun <T> createUCBOneOptionSelector(
        cacheName: String,
        cacheVersion: Int
    ): IOptionSelector<T> {
        val rawSelector = UCBOneMABOptionSelector<T>()

        // The version is passed before the name here, the reverse of this method's own parameters.
        return CachedOptionSelector(
            cacheVersion,
            cacheName,
            simpleDataSave,
            rawSelector
        )
    }

    fun <T> createProbabilityOptionSelector(): IOptionSelector<T> = ProbabilityOptionSelector<T>()
}
