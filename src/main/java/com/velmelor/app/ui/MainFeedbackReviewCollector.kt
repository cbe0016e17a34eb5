/*
 * Calls sendFeedbackReview for each emitted true; false and null are ignored.
 */
package com.velmelor.app.ui

import android.content.Context
import com.velmelor.app.sendFeedbackReview
import kotlinx.coroutines.flow.FlowCollector

class MainFeedbackReviewCollector(private val context: Context): FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (value == true) {
            sendFeedbackReview(context)
        }
    }
}
