package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.IOptionSelector

interface ICacheableOptionSelector<T>: IOptionSelector<T> {
    /**
     * Reads a cached solution from [simpleDataSave]
     * and applies it to [option].
     * [optionKey] is the lookup key for [simpleDataSave].
     */
    fun restore(option: T, optionKey: String, simpleDataSave: ISimpleDataSave)

    /**
     * Writes the solution values of [option] to [simpleDataSave]
     * to keep state between process lifecycles.
     */
    fun store(option: T, optionKey: String, simpleDataSave: ISimpleDataSave)
}
