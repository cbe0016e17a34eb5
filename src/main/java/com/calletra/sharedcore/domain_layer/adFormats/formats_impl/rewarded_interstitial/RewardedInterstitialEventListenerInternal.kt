package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListenerInternal

/**
 * Adds the reward callback to the interstitial listener events; direct implementers must override
 * every method.
 */
interface RewardedInterstitialEventListenerInternal : InterstitialEventListenerInternal {

    /**
     * Invoked when the user has earned a reward.
     * @param rewardAmount The amount of reward earned.
     * @param rewardType The type of reward.
     */
    fun onRewardEarned(rewardAmount: Int, rewardType: String)

}
