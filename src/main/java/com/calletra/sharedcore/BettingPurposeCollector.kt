/*
 * Keeps R89SDKCommon.bettingApproved in step with each purposes map the flow emits. It stores the
 * c50 purpose status when present. Otherwise it stores CHOICE_DOESNT_EXIST, so a later map without
 * c50 clears an earlier value.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import kotlinx.coroutines.flow.FlowCollector

internal object BettingPurposeCollector : FlowCollector<Map<String, R89ConsentStatus>> {
    override suspend fun emit(value: Map<String, R89ConsentStatus>) {
        // getValue throws if the key is absent, so any exception here also falls back to
        // CHOICE_DOESNT_EXIST.
        if (value.containsKey("c50")) {
            try {
                R89SDKCommon.bettingApproved = value.getValue("c50")
                R89LogUtil.d("Entrypoint", "Betting purpose (c50) had a value: ${R89SDKCommon.bettingApproved}")
            } catch (e: Exception) {
                R89SDKCommon.bettingApproved = R89ConsentStatus.CHOICE_DOESNT_EXIST
                R89LogUtil.wtf(
                    "Entrypoint",
                    "we are passing the check map.containsKey(c50) but still the map is not able to get c50 value"
                )
            }
        } else {
            // A missing c50 means no choice.
            R89SDKCommon.bettingApproved = R89ConsentStatus.CHOICE_DOESNT_EXIST
            R89LogUtil.d("Entrypoint", "Betting purpose (c50) not found in purposes map")
        }
    }
}
