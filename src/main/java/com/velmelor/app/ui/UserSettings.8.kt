package com.velmelor.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.velmelor.app.ui.theme.notosans_extraLight
import com.velmelor.app.viewmodel.MainViewModel
import kotlin.UninitializedPropertyAccessException

internal fun getWebViewHeadersForUrl(url: String, bearerToken: String?): Map<String, String> {
    if (bearerToken.isNullOrBlank()) return emptyMap()
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return emptyMap()
    val host = uri.host?.lowercase() ?: return emptyMap()
    if (host != "www.newsapp.example" && host != "newsapp.example") return emptyMap()
    val path = uri.path ?: return emptyMap()

    // Mobile app endpoints on the backend host get the Bearer token.
    val isMobileApi = path.startsWith("/api/v1/mobile/")
    return if (isMobileApi) {
        mapOf("Authorization" to "Bearer $bearerToken")
    } else {
        emptyMap()
    }
}

internal fun getInAppWebFallbackUrl(url: String): String? {
    // Maps mobile backend page endpoints to the matching public web page.
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
    val host = uri.host?.lowercase() ?: return null
    if (host != "www.newsapp.example" && host != "newsapp.example") return null

    val path = uri.path ?: return null

    if (!path.startsWith("/api/v1/mobile/pages/")) return null

    val slug = path.removePrefix("/api/v1/mobile/pages/").trim('/')
    if (slug.isEmpty()) return null

    val editorialSlugParam = uri.getQueryParameter("editorialSlug")?.trim()?.lowercase().orEmpty()
    val audienceHost = if (editorialSlugParam.isBlank()) "www.newsapp.example" else "www.$editorialSlugParam.newsapp.example"

    val otherQueryParameterNames = uri.queryParameterNames.filterNot { it == "editorialSlug" }
    val query = otherQueryParameterNames
        .flatMap { name ->
            uri.getQueryParameters(name).map { value ->
                "${Uri.encode(name)}=${Uri.encode(value)}"
            }
        }
        .joinToString("&")
        .takeIf { it.isNotBlank() }
        ?.let { "?$it" }
        .orEmpty()

    return "https://$audienceHost/$slug$query"
}

@Composable
private fun AppInfo(model: MainViewModel) {
    val deviceId = try {
        model.deviceId
    } catch (e: UninitializedPropertyAccessException) {
        "N/A"
    }
    Spacer(Modifier.size(12.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
           "Application Version: 5.4.3",
            color = MaterialTheme.colors.secondary,
            style = MaterialTheme.typography.caption,
            fontFamily = notosans_extraLight
        )
        Spacer(Modifier.size(4.dp))
        Text(
            "Device ID: $deviceId",
            color = MaterialTheme.colors.secondary,
            style = MaterialTheme.typography.caption,
            fontFamily = notosans_extraLight
        )
    }
    Spacer(Modifier.size(12.dp))
}

private fun restorePurchases(context: Context, mainViewModel: MainViewModel) {
    try {
        val appContext = context.applicationContext
        val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            // no-op
        }
        val billingClient = BillingClient.newBuilder(appContext)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == 0) {
                        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                        billingClient.queryPurchasesAsync(queryPurchasesParams) { result, purchases ->
                            mainViewModel.setHasPurchases(purchases.isNotEmpty())
                            for (purchase in purchases) {
                                val token = purchase.purchaseToken
                                mainViewModel.restorePurchase(token)
                            }
                            billingClient.endConnection()
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // No-op.
                }
            }
        )
    } catch (ex: Exception) {
        mainViewModel.logError(ex, "billing_client_initialization_error", listOf("UserSettings", "restorePurchases"))
    }
}
