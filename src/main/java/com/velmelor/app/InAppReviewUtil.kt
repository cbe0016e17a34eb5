/*
 * Helpers for asking the user to rate the app. They launch the Play in-app review flow, decide
 * from an AppRatingResponse whether rating is allowed for an editorial slug, and open the store
 * listing, falling back from the market link to the web URL.
 */
package com.velmelor.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.core.net.toUri
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velmelor.app.data.model.AppRatingResponse
import java.lang.reflect.Type

fun sendFeedbackReview(context: Context) {
    val manager = ReviewManagerFactory.create(context)
    manager.requestReviewFlow().addOnCompleteListener {
        if (it.isSuccessful) {
            val reviewInfo = it.result
            // The context must be an Activity or this cast throws; a failed review-flow request is
            // silently skipped.
            manager.launchReviewFlow(context as Activity, reviewInfo).addOnCompleteListener {

            }
        }
    }
}

fun canRateApp(appRatingResponse: AppRatingResponse?, editorialSlug: String?): Boolean {
    var canRateApp = false
    if (appRatingResponse != null && editorialSlug != null) {
        // Round-trips the response through JSON to read its serialized fields as a name-to-Boolean
        // map, then takes the value whose key equals the slug; for {"a": true} and slug "a" the
        // result is true. Null input or no matching key gives false.
        Gson().also {
            val appRatingResponseJson: String = it.toJson(appRatingResponse)
            val appRatingResponseType: Type = object : TypeToken<Map<String, Boolean>>() {}.type
            val canRateAppList: List<Pair<String, Boolean>> =
                it.fromJson<Map<String, Boolean>>(appRatingResponseJson, appRatingResponseType)
                    .toList()
            for (canRatePair in canRateAppList) {
                if (canRatePair.first == editorialSlug) {
                    canRateApp = canRatePair.second
                }
            }
        }
    }
    return canRateApp
}

//Taking users to the store
fun goToStore(context: Context) {
    val appPackageName = context.packageName
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                "market://details?id=$appPackageName".toUri()
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        // Reached only when no activity handles the market link.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                "https://play.google.com/store/apps/details?id=$appPackageName".toUri()
            )
        )
    }
}
