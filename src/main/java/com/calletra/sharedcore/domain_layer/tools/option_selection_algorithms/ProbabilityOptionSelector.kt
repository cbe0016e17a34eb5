package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import kotlin.random.Random

/**
 * A naive approach that doesn't implement any learning algorithm. It
 * simply picks one option from the list randomly, utilising each options weight.
 * The greater the weight of the options - the more chance it has to get picked.
 */
internal class ProbabilityOptionSelector<T> : IOptionSelector<T> {

    private val options = mutableSetOf<T>()
    private val optionWeights = mutableMapOf<T, Double>()

    override fun add(option: T) {
        options.add(option)
    }

    override fun select(): T? {
        val sumWeights = options.sumOf { optionWeights[it] ?: 0.0 }
        if (sumWeights <= 0.0) return options.firstOrNull()
        val rnd = Random.nextDouble(0.0, sumWeights)

        var acc = 0.0
        options.forEach { option ->
            acc += optionWeights[option] ?: 0.0
            if (acc > rnd) {
                return option
            }
        }

        return null
    }

    override fun update(option: T, weight: Double) {
        if (optionWeights[option] == null) {
            optionWeights[option] = weight
        }
    }
}
