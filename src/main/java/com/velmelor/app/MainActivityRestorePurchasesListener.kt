/*
 * Connection listener built by restorePurchases. After an OK setup it queries subscription
 * purchases, sends each purchase token to mainViewModel.restorePurchase, then ends the connection.
 */
package com.velmelor.app

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams

class MainActivityRestorePurchasesListener(
    private val billingClient: BillingClient,
    private val activity: MainActivity
) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {
    }

    /**
     * Any other setup result does nothing here.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            // Only SUBS purchases are queried. An empty list sends nothing, and the connection
            // ends either way.
            billingClient.queryPurchasesAsync(queryPurchasesParams) { result, purchases ->
                purchases.forEach { purchase ->
                    activity.mainViewModel.restorePurchase(purchase.purchaseToken)
                }
                // End the connection after the operation is complete
                billingClient.endConnection()
            }
        }
    }
}
