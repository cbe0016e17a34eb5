package com.inmobi.cmp.model

import com.inmobi.cmp.core.cmpapi.status.DisplayStatus

/** The consent UI's display state, with the regulation whose screen it is. */
data class DisplayInfo(val displayStatus: DisplayStatus, val regulation: Regulations?)
