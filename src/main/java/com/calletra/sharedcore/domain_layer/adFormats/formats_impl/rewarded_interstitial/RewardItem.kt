package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

/**
 * Internal representation of the amount of reward and the type of reward given to the user.
 *
 * @param amount The amount of reward.
 * @param type   The type of reward.
 */
data class RewardItem(
    val amount: Int,
    val type: String
)
