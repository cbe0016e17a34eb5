package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

interface IOptionSelector<T> {
    /**
     * Adds new option into the list of selections.
     */
    fun add(option: T)

    /**
     * Uses the option weights and respective rules of the selector to choose and
     * return an option from the options list.
     * @return T - selected option, or null if no option is selected (i.e. because there was nothing to chose from)
     */
    fun select(): T?

    /**
     * Updates the given option with the latest weight.
     */
    fun update(option: T, weight: Double)
}
