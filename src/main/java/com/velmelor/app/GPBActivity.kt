/*
 * Runs a Google Play Billing subscription purchase for the product id passed in the intent, then
 * sends the purchase token to MainViewModel.setReceipt and closes once the receipt result arrives.
 * Control moves from onCreate through setupBillingClient, startConnection and startPurchaseFlow to
 * the billing dialog. The dialog's result returns through the client listener to
 * onPurchasesUpdated and then handlePurchase. The intent extras and the two price fields are
 * shared state that every analytics bundle reads. Most billing failures end the activity with
 * finish().
 */
package com.velmelor.app

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.velmelor.app.viewmodel.MainViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The class extends Hilt_GPBActivity, with AppCompatActivity named as its base, so the `by
 * viewModels()` delegate below can obtain an injected MainViewModel.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class GPBActivity : Hilt_GPBActivity() {

    /**
     * Assigned at the top of onCreate, before any path can call firebaseEvent or log
     * purchase_completed; both would throw if they ran before it is set.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Nullable and built only in setupBillingClient, so every billing call goes through `?.` and
     * is skipped while the client is null.
     */
    private var billingClient: BillingClient? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Counts service disconnects: the first one makes it 1, which is below 2, so the connection is
     * retried once; the second makes it 2 and finishes the activity.
     */
    private var retryConnection: Int = 0
    private val mainViewModel: MainViewModel by viewModels()
    /**
     * Keeps "" unless the intent carries a non-empty productId; the same applies to termId below.
     */
    private var productId = ""
    private var termId = ""
    /**
     * Null means the purchase did not start from an article, which selects the screen_name "become
     * member" in both analytics bundles.
     */
    private var articleUrl: String? = null

    /**
     * Filled from the product's first pricing phase in startPurchaseFlow; until then product_value
     * is logged as a single space.
     */
    private var introductoryPrice = ""
    private var priceCurrencyCode = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = Firebase.analytics
        // A boolean resource decides whether this screen is locked to portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        this.setContentView(R.layout.activity_gpb)
        // Pads only the top and bottom by the system bar insets, so content is not drawn under the
        // status or navigation bar. The insets are returned unconsumed so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.coordinator_gpb_activity)!!) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }

        // A vertical list whose items are spaced by ItemOffsetDecoration(10).
        recyclerView = findViewById<RecyclerView>(R.id.offersList)!!.apply {
            setHasFixedSize(true)
            val itemDecoration = ItemOffsetDecoration(10)
            addItemDecoration(itemDecoration)
            layoutManager = LinearLayoutManager(this@GPBActivity)
        }

        // The on-screen back button follows the same path as the system back action.
        findViewById<View>(R.id.back)!!.setOnClickListener { onBackPressed() }

        // An extra that is present but empty is ignored, so the default "" stays in place.
        if (intent.hasExtra("productId") && intent.getStringExtra("productId")!!.isNotEmpty()) {
            productId = intent.getStringExtra("productId")!!
        }
        if (intent.hasExtra("termId") && intent.getStringExtra("termId")!!.isNotEmpty()) {
            termId = intent.getStringExtra("termId")!!
        }

        // An absent or empty article extra leaves articleUrl null.
        if (intent.hasExtra("article") && intent.getStringExtra("article")!!.isNotEmpty()) {
            articleUrl = intent.getStringExtra("article")!!
        }

        // Collected in lifecycleScope, so collection stops when the activity is destroyed. Every
        // emission ends in finish(), and only a non-null one logs step 5 with the receipt payload
        // and the server response.
        lifecycleScope.launch {
            mainViewModel.setReceipt.collect {
                @Suppress("SENSELESS_COMPARISON") if (it != null) {
                    firebaseEvent(
                        "5",
                        "5. set_receipt_api_status: success. Payload is: " +
                                "receiptId=${it.receiptId}, " +
                                "termId=${it.termId}, " +
                                "productId=${it.productId}, " +
                                "editorialSlug=${it.editorialSlug}. " +
                                "Response is: " +
                                "message=${it.responseMessage}, " +
                                "isSubscribed=${it.isSubscribe}"
                    )
                }
                finish()
            }
        }

        // Receipt errors go to a separate collector object that receives this activity.
        lifecycleScope.launch {
            mainViewModel.errorSetReceipt.collect(GPBActivityReceiptErrorCollector(this@GPBActivity))
        }
        // Billing starts last, so both receipt flows are already being collected before any
        // purchase can reach setReceipt.
        setupBillingClient()
    }

    /**
     * The toolbar's up arrow behaves like back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The listener forwards every purchase update, including cancellations and errors, to
     * onPurchasesUpdated. Pending purchases are enabled for one-time products and prepaid plans.
     * The connection starts as soon as the client is built.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enablePrepaidPlans().enableOneTimeProducts().build(),
            )
            .setListener { billingResult, purchases ->
                onPurchasesUpdated(billingResult, purchases)
            }
            .build()
        startConnection()
    }

    private fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            // Only an OK setup result goes on to query the product; any other result closes the
            // screen.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    startPurchaseFlow()
                } else {
                    finish()
                }
            }

            // Reconnects by calling startConnection again, which reuses the same client, up to the
            // limit kept in retryConnection.
            override fun onBillingServiceDisconnected() {
                retryConnection += 1
                if (retryConnection < 2) {
                    startConnection()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Queries one SUBS product by productId. For each ProductDetails returned, it takes the first
     * subscription offer and launches the billing dialog for it.
     */
    private fun startPurchaseFlow() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .setProductId(productId)
                        .build(),
                ),
            ).build()
        billingClient?.queryProductDetailsAsync(
            queryProductDetailsParams,
        ) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                productDetailsList.forEach { productDetails ->
                    val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
                    // Records the first pricing phase of the first offer. For example, a
                    // formattedPrice of "€4.99" and a currency code of "EUR" are later logged as
                    // product_value "€4.99 EUR".
                    introductoryPrice = productDetails.subscriptionOfferDetails?.get(0)
                        ?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice ?: ""
                    priceCurrencyCode = productDetails.subscriptionOfferDetails?.get(0)
                        ?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode ?: ""
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build(),
                    )
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                    firebaseEvent(
                        "1",
                        "1. Google purchase dialog displayed, shows a subscription that is available for purchase.",
                    )
                    // The purchase result does not come back from this call; it arrives later
                    // through the listener set in setupBillingClient.
                    billingClient?.launchBillingFlow(this, billingFlowParams)
                }
            } else {
                finish()
            }
        }
    }

    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
        // Turns the response code into its name for the analytics text. Any code not listed maps
        // to "", which the check below treats as a failure.
        val response = when (billingResult.responseCode) {
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingResponseCode.ERROR -> "ERROR"
            BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
            BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
            BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
            BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
            BillingResponseCode.OK -> "OK"
            BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            else -> ""
        }

        firebaseEvent(
            "2",
            "2. Purchase response after click actions on Google purchase dialog. Response: " + response + " - " + "${billingResult.debugMessage}",
        )
        // Only "OK" goes on; every other outcome, USER_CANCELED included, finishes the activity.
        // On OK, each purchase in the list is handled in turn.
        if (response == "OK") {
            purchases?.apply { for (purchase in this) handlePurchase(purchase) }
        } else {
            finish()
        }
    }

    /**
     * Logs the purchase state, acknowledges a purchased but unacknowledged purchase, and then
     * reports only a PURCHASED purchase to the receipt API.
     */
    private fun handlePurchase(purchase: Purchase) {
        val purchaseState = when (purchase.purchaseState) {
            Purchase.PurchaseState.UNSPECIFIED_STATE -> "UNSPECIFIED_STATE"
            Purchase.PurchaseState.PURCHASED -> "PURCHASED"
            Purchase.PurchaseState.PENDING -> "PENDING"
            else -> ""
        }

        firebaseEvent(
            "3",
            "3. Purchase Done. Purchase state is: " + purchaseState,
        )
        // An already acknowledged purchase returns here. It skips the receipt upload and the
        // finish() call below.
        if (purchase.isAcknowledged) {
            firebaseEvent(
                "4",
                "4. AcknowledgePurchase - Purchase already acknowledged.",
            )
            return
        } else {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()
                // Acknowledgement is asynchronous. Its callback only prints and logs step 4, and
                // the receipt upload below starts without waiting for it.
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        println("GPBActivity --- acknowledgePurchase if purchaseTime ${purchase.purchaseTime}")
                    } else println(
                        "GPBActivity --- acknowledgePurchase else ${billingResult.responseCode} " +
                            "and ${billingResult.debugMessage}",
                    )
                    firebaseEvent(
                        "4",
                        "4. AcknowledgePurchase - " + purchase.isAcknowledged,
                    )
                }
            }
        }
        // Only a completed purchase has a receipt; a pending one is sent once it completes.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return finish()
        // Runs on the IO dispatcher. An exception from logging or setReceipt is passed to logError
        // with the product and term ids and does not finish the activity here; closing is left to
        // the receipt collectors.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val bundle = Bundle()
                bundle.putString("product_id", productId)
                // Built the same way as firebaseEvent's bundle, minus the step fields, so
                // purchase_completed carries the same product, price and screen values.
                bundle.putString("product_value", "$introductoryPrice $priceCurrencyCode")
                bundle.putString("article_url", articleUrl)
                bundle.putString(
                    "screen_name",
                    if (articleUrl != null) "article page" else "become member",
                )
                bundle.putString("os", "android")

                // analytics logging
                firebaseAnalytics.logEvent("purchase_completed", bundle)
                // call set receipt api
                val receiptId = purchase.purchaseToken
                // The purchase token is sent as the receipt id, together with the ids taken from
                // the intent.
                mainViewModel.setReceipt(receiptId, productId, termId)
            } catch (e: Exception) {
                mainViewModel.logError(
                    e,
                    "purchase_set_receipt_error",
                    listOf(
                        "GPBActivity",
                        "setReceipt",
                        "productId: $productId",
                        "termId: $termId",
                    ),
                )
            }
        }
    }

    /**
     * Builds the shared analytics bundle and logs it as a purchase_flow event. purchaseStep
     * carries the step number "1" to "5" used across the flow, and the bundle is also printed to
     * standard output.
     */
    fun firebaseEvent(purchaseStep: String, purchaseFlowDescription: String) {
        val bundle = Bundle()
        bundle.putString("product_id", productId)
        bundle.putString("product_value", "$introductoryPrice $priceCurrencyCode")
        bundle.putString("article_url", articleUrl)
        bundle.putString(
            "screen_name",
            if (articleUrl == null) "become member" else "article page",
        )
        bundle.putString(
            "os",
            "android",
        )
        bundle.putString("purchase_flow_step", purchaseStep)
        bundle.putString("purchase_flow_description", purchaseFlowDescription)
        println("purchase_flow ---- $bundle")
        firebaseAnalytics.logEvent("purchase_flow", bundle)
    }
}
