package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.IOptionSelector

/**
 * The source of truth for this decorator is the wrapped
 * [ICacheableOptionSelector]. It is stateless.
 *
 * It has its own naming scheme to prevent collision with other
 * [ICacheableOptionSelector] decorators wrapping the same interface.
 */
class CachedOptionSelector<T>(
    private val version: Int,
    private val name: String,
    private val simpleDataSave: ISimpleDataSave,
    private val optionSelector: ICacheableOptionSelector<T>
): IOptionSelector<T> {

    override fun add(option: T) {
        optionSelector.add(option)
        optionSelector.restore(
            option = option,
            optionKey = createKeyFor(option),
            simpleDataSave = simpleDataSave)
    }

    override fun select(): T? {
        val selectedOption = optionSelector.select()
        selectedOption?.let { option ->
            optionSelector.store(
                option = option,
                optionKey = createKeyFor(option),
                simpleDataSave = simpleDataSave)
        }
        return selectedOption
    }

    override fun update(option: T, weight: Double) {
        optionSelector.update(option, weight)
        optionSelector.store(
            option = option,
            optionKey = createKeyFor(option),
            simpleDataSave = simpleDataSave)
    }

    private fun createKeyFor(option: T): String {
        return "$name/$version/$option"
    }
}
