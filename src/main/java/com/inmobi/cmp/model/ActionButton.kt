package com.inmobi.cmp.model

/** The consent-or-pay action buttons. */
enum class ActionButton { ACTION_1, ACTION_2 }
