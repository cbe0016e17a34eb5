package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlin.random.Random

/**
 * Epsilon Greedy based Multi-Armed Bandit selector.
 * Works by utilising epsilon value to decide between exploration and exploitation. Allows defining a chance for exploration,
 * that means epsilon percent of the time it will randomly explores the options. In other cases, it exploits
 * the one that performed the best so far.
 */
internal class EpsilonGreedyMABOptionSelector<T>(private val explorationProbability: Float) :
    IOptionSelector<T> {

    companion object {
        const val TAG = "EpsilonGreedyMAB"
    }

    private val options: MutableSet<T> = mutableSetOf()

    private val newOptions = mutableSetOf<T>()

    private val totalTries = mutableMapOf<T, Int>()
    private val averageWeights = mutableMapOf<T, Double>()

    override fun add(option: T) {
        options.add(option)
        newOptions.add(option)
        averageWeights[option] = 0.0
        totalTries[option] = 0
    }

    override fun select(): T? {
        when {
            newOptions.isNotEmpty() -> return newOptions.random().also { newOptions.remove(it) }
            Random.nextDouble() < explorationProbability -> return options.randomOrNull()
        }

        // Exploit: the option with the highest average weight (first one on ties)
        val best = averageWeights.entries.maxByOrNull { it.value }
        val selectedOption: T? = best?.key

        R89LogUtil.i("BannerPicker", "option= $selectedOption, weight= ${best?.value}")

        return selectedOption
    }

    override fun update(option: T, weight: Double) {
        val tries = (totalTries[option] ?: 0) + 1
        totalTries[option] = tries
        val average = averageWeights[option] ?: 0.0

        averageWeights[option] = average + (weight - average) / tries
    }

    override fun toString(): String {
        return averageWeights.toString()
    }
}
