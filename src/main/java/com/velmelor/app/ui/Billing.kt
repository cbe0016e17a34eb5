/*
 * Hosts a Google Play Billing client in a composable screen and acknowledges completed purchases.
 * Billing builds a client wired to a remembered PurchasesUpdatedListener, starts its connection
 * and shows a subscription query parameter object as text. Purchase results go from the billing
 * library into the listener, which hands each purchase to handlePurchase or pops the back stack.
 * startPurchase opens the Play purchase sheet for one product offer.
 */
package com.velmelor.app.ui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.velmelor.app.viewmodel.BillingViewModel

@Composable
fun Billing(
    navController: NavHostController,
    billingViewModel: BillingViewModel
){
    val context = LocalContext.current

    // Holds the client so the listener, created before any client exists, reaches whichever client
    // is current when a callback arrives.
    val billingClient = remember { mutableStateOf<BillingClient?>(null) }

    // Keyed on navController, so the listener is rebuilt only when a different controller is
    // passed in.
    val updatePurchase = remember(navController) {
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    // If the holder is still null when the callback runs, that purchase is
                    // skipped.
                    billingClient.value?.let{
                        handlePurchase(it, purchase)
                    }
                }
            } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
                navController.popBackStack()
            } else {
                navController.popBackStack()
            }
        }
    }

    // Runs on each composition, building a client with the remembered listener and replacing the
    // held value.
    billingClient.value = BillingClient.newBuilder(context).setListener(updatePurchase)
        .enablePendingPurchases()
        .build()

    // The setup result and disconnection are received but not acted on here.
    billingClient.value?.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            var response = billingResult.responseCode
        }

        override fun onBillingServiceDisconnected() {
        }
    })

    // A single-entry product list whose only setting is the subscription product type.
    val queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(ProductType.SUBS)
                        .build())
            )
            .build()

    Column() {
        // Renders every element returned by zza(), then by zzb(), as its toString text.
        queryProductDetailsParams.zza().forEach {
            Text(it.toString())
        }
        queryProductDetailsParams.zzb().forEach {
            Text(it.toString())
        }
    }
}

fun handlePurchase(billingClient: BillingClient, purchase: Purchase?) {
    // Only purchased and not yet acknowledged purchases are acknowledged, so pending or already
    // acknowledged ones are left alone; a null purchase throws NullPointerException at the !!
    // operator.
    if (purchase!!.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { }
    }
}

private fun startPurchase(
    billingClient: BillingClient,
    productDetails: ProductDetails,
    selectedOfferToken: String,
    activity: Activity
) {
    val productDetailsParamsList = listOf(
        BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(selectedOfferToken)
            .build()
    )

    val billingFlowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .build()

    // Needs an Activity to show the sheet, and the outcome arrives later in the client's
    // PurchasesUpdatedListener rather than as a return value.
    billingClient.launchBillingFlow(activity, billingFlowParams)
}
