/*
 * Adapts rewarded ad events. Every callback is forwarded to the optional publisher listener, and
 * an earned reward also becomes a RewardItem for the reward callback. With a null listener, only
 * the reward callback runs.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardItem
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/** Passes a rewarded ad's events to the publisher's listener and its reward to the publisher's callback. */
internal class RewardReceivedListener(
    private val rewardReceived: (RewardItem) -> Unit,
    private val listener: RewardedInterstitialEventListenerInternal?
) : RewardedInterstitialEventListener() {
    /**
     * The listener is told first, then the callback gets the same values; for example, 10 and
     * "coins" become RewardItem(10, "coins").
     */
    override fun onRewardEarned(rewardAmount: Int, rewardType: String) {
        listener?.onRewardEarned(rewardAmount, rewardType)
        rewardReceived(RewardItem(rewardAmount, rewardType))
    }

    /**
     * The remaining events are only forwarded and are dropped when no listener was given.
     */
    override fun onAdDismissedFullScreenContent() { listener?.onAdDismissedFullScreenContent() }
    override fun onAdFailedToShowFullScreen(errorMsg: String) { listener?.onAdFailedToShowFullScreen(errorMsg) }
    override fun onOpen() { listener?.onOpen() }
    override fun onClick() { listener?.onClick() }
    override fun onImpression() { listener?.onImpression() }
    override fun onLoaded() { listener?.onLoaded() }
    override fun onFailedToLoad(error: R89LoadError) { listener?.onFailedToLoad(error) }
}
