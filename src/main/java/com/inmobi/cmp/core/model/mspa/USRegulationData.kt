package com.inmobi.cmp.core.model.mspa

/** The saved US-regulation choice: jurisdiction, US privacy string and opt-outs by purpose id. */
data class USRegulationData(
    val jurisdiction: String,
    val uspString: String,
    val optOuts: Map<Int, Boolean>
)
