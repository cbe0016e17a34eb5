package com.velmelor.app

import com.velmelor.app.data.model.ReceiptErrorModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Implements the [FlowCollector] interface to collect receipt errors.
 * This collector invokes the firebaseEvent method on the activity to log details of any error
 * that occurs during the receipt process, then closes the purchase screen.
 *
 * @property activity The activity that receive the firebase event about error.
 */
internal class GPBActivityReceiptErrorCollector(private val activity: GPBActivity) :
    FlowCollector<ReceiptErrorModel?> {
    override suspend fun emit(value: ReceiptErrorModel?) {
        activity.firebaseEvent(
            "5",
            "5. set_receipt_api_status: error. Payload is: " +
                    "receiptId=${value?.receiptId}, termId=${value?.termId}, productId=${value?.productId}, " +
                    "editorialSlug=${value?.editorialSlug}. Response is: ${value?.error}"
        )
        activity.finish()
    }
}
