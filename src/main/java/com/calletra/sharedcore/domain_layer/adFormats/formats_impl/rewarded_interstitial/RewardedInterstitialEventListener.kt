/*
 * Supplies empty default bodies for the rewarded interstitial callbacks, so a subclass can
 * override just the events it needs.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * Event listener for `R89RewardedInterstitial` implementation.
 */
abstract class RewardedInterstitialEventListener : RewardedInterstitialEventListenerInternal {

    /**
     * By default the reward is ignored; override this to act on the earned amount and type.
     */
    override fun onRewardEarned(rewardAmount: Int, rewardType: String) {}

    override fun onAdDismissedFullScreenContent() {}

    override fun onAdFailedToShowFullScreen(errorMsg: String) {}

    override fun onOpen() {}

    override fun onClick() {}

    override fun onImpression() {}

    override fun onLoaded() {}

    override fun onFailedToLoad(error: R89LoadError) {}
}
