/*
 * Suspends while collecting the purposes flow, handing each map to BettingPurposeCollector.
 */
package com.calletra.sharedcore

internal suspend fun collectBettingPurpose() {
    R89SDKCommon.globalConfig.userPrivacyTool.purposes.collect(BettingPurposeCollector)
}
