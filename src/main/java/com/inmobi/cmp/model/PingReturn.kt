package com.inmobi.cmp.model

import com.inmobi.cmp.core.cmpapi.status.CmpStatus
import com.inmobi.cmp.core.cmpapi.status.DisplayStatus

/** The tool's state as reported by onCmpLoaded. */
data class PingReturn(
    val gdprApplies: Boolean?,
    val usRegulationApplies: Boolean?,
    val cmpLoaded: Boolean,
    val cmpStatus: CmpStatus,
    val displayStatus: DisplayStatus
)
