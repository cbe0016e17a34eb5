/*
 * Picks one option per call using the UCB1 multi-armed bandit rule and learns from rewards
 * reported afterwards. select first returns each added option once, in insertion order. After that
 * it returns the option with the highest normalized average reward plus exploration bonus, and
 * each pick raises the global and per-option try counts. update folds a reward into that option's
 * running mean after scaling it by the largest reward seen so far. store and restore save and
 * reload one option's values, together with the shared totals, as JSON under a caller-given key.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache.ICacheableOptionSelector
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.math.ln
import kotlin.math.sqrt

/**
 * Utilizes Upper Confidence Bound algorithm to choose options
 * which have a random reward.
 *
 * UCB defines an upper bound on the reward that can be expected. Given
 * the rewards are bounded between 0 and 1.
 * upperBound(arm) must be monotonically decreasing with the count of arms tried
 * and n(arm) is the count of times the random value of arm has been updated (aka tried).
 *
 * score(arm) = w(arm) + upperBound(arm)
 */
class UCBOneMABOptionSelector<T> : ICacheableOptionSelector<T> {

    companion object {
        const val TAG = "UCBOneMAB"
    }

    /**
     * Persisted record for one option. It also carries copies of the shared totalTryCount and
     * maxWeight, so every stored option repeats them.
     */
    @Serializable
    private data class Data(
        val optionTotalTryCount: Int?,
        val optionAverageReward: Double?,
        val totalTryCount: Int?,
        val maxWeight: Double?
    )

    private val options = ArrayList<T>()
    private val optionsTotalTryCount = LinkedHashMap<T, Int>()
    private val optionsAverageWeight = LinkedHashMap<T, Double>()
    private var totalTryCount: Int = 0
    private var maxWeight = 0.0

    private var loggingEnabled = true

    /**
     * Adding the same option again lists it twice and resets its average and try count to zero.
     */
    override fun add(option: T) {
        options.add(option)
        optionsAverageWeight[option] = 0.0
        optionsTotalTryCount[option] = 0
    }

    override fun select(): T? {
        // The global count is raised before the exploration check, so the first call reads index
        // 0.
        totalTryCount++

        val exploratoryOption = getNextExplorationOption()
        if (exploratoryOption != null) {
            incrementTotalTryCountForOption(exploratoryOption)
            return exploratoryOption
        }

        val option = getMaxUCBOption()
        if (option != null) {
            incrementTotalTryCountForOption(option)
            return option
        }
        return null
    }

    override fun update(option: T, weight: Double) {
        if (weight > maxWeight) {
            rearrangeOptionWeights(maxWeight, weight)
            maxWeight = weight
        }
        // Averages are kept in units of maxWeight, so every stored average lies between 0 and 1
        // for non-negative rewards.
        val nw = if (maxWeight > 0.0) weight / maxWeight else 0.0

        // Incremental update of averaging rewards
        // w(arm) += (1 / n(arm)) * (normalizedWeight - w(arm))
        val n = this.getTotalTryCountForOption(option).coerceAtLeast(1)
        val w = this.getAverageWeightForOption(option)
        optionsAverageWeight[option] = w + (nw - w) / n

        if (loggingEnabled) R89LogUtil.v(TAG, "update w=$weight\tnw=$nw option: $option")
    }

    override fun store(option: T, optionKey: String, simpleDataSave: ISimpleDataSave) {
        val totalTryCount = totalTryCount
        val maxWeight = maxWeight
        val optionTryCount = optionsTotalTryCount[option]
        val optionReward = optionsAverageWeight[option]
        val data = Data(optionTryCount, optionReward, totalTryCount, maxWeight)

        runCatching { Json.encodeToString(data) }
            .getOrNull()?.let { jsonString ->
                simpleDataSave.edit().putString(optionKey, jsonString).apply()
            }
    }

    override fun restore(option: T, optionKey: String, simpleDataSave: ISimpleDataSave) {
        val dataJson = simpleDataSave.getString(optionKey, "")
        // Blank or undecodable data leaves the current state unchanged.
        if (dataJson.isNullOrBlank()) return
        val data = runCatching { Json.decodeFromString<Data>(dataJson) }.getOrNull() ?: return

        // Shared totals are only ever raised. Because each option's record carries its own copy,
        // restoring several options keeps the largest. Per-option values are simply overwritten.
        if (data.maxWeight != null && data.maxWeight > maxWeight) {
            maxWeight = data.maxWeight
        }
        if (data.totalTryCount != null && data.totalTryCount > totalTryCount) {
            totalTryCount = data.totalTryCount
        }
        if (data.optionAverageReward != null) {
            optionsAverageWeight[option] = data.optionAverageReward
        }
        if (data.optionTotalTryCount != null) {
            // Restoring does not put the option into the selection list; add is still needed for
            // it to be chosen.
            optionsTotalTryCount[option] = data.optionTotalTryCount
        }
    }

    override fun toString(): String {
        return optionsAverageWeight.toString()
    }

    private fun getNextExplorationOption(): T? {
        // Applies while totalTryCount ≤ options.size, meaning one pass over the list. A restored
        // totalTryCount larger than the list size skips exploration entirely.
        if (options.size < totalTryCount) return null
        val option = options[totalTryCount - 1]
        if (loggingEnabled) R89LogUtil.v(TAG, "Exploration option: $option")
        return option
    }

    private fun getMaxUCBOption(): T? {
        var maxUCBOption: T? = null
        // Starting at zero with a strict comparison means ties go to the earlier option, and null
        // is returned when no score exceeds zero.
        var maxUCBScore = 0.0

        options.forEach { option ->
            val n = getTotalTryCountForOption(option)
            val w = getAverageWeightForOption(option)

            // The bonus grows with the log of all tries and shrinks as this option is tried more.
            // Example: total 4, n 1 gives sqrt(2·1.386/1)≈1.67.
            val upperBound = sqrt(2 * ln(totalTryCount.toDouble()) / n)
            val score = w + upperBound

            if (loggingEnabled) R89LogUtil.v(
                TAG,
                "score=$score\tw=$w\tucb=$upperBound\toption: $option"
            )

            if (score > maxUCBScore) {
                maxUCBOption = option
                maxUCBScore = score
            }
        }

        if (loggingEnabled) R89LogUtil.v(TAG, "Selected: $maxUCBOption")
        return maxUCBOption
    }

    private fun incrementTotalTryCountForOption(option: T) {
        val n = optionsTotalTryCount[option] ?: 0
        optionsTotalTryCount[option] = n + 1
    }

    private fun getTotalTryCountForOption(option: T): Int {
        return optionsTotalTryCount[option] ?: 0
    }

    private fun getAverageWeightForOption(option: T): Double {
        return optionsAverageWeight[option] ?: 0.0
    }

    /**
     * Rescales every average from the old maximum to the new one so they stay comparable. Example:
     * with max 2, an average of 0.5 means 1.0; with a new max of 4 it becomes 0.25.
     */
    private fun rearrangeOptionWeights(oldMaxWeight: Double, newMaxWeight: Double) {
        optionsAverageWeight.forEach { (t, w) ->
            optionsAverageWeight[t] = w * oldMaxWeight / newMaxWeight
        }
    }
}
