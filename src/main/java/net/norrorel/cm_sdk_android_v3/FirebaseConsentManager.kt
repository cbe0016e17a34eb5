/*
 * Passes consent choices to Firebase Analytics purely through reflection, so this code needs no
 * compile-time dependency on that SDK. setFirebaseAnalyticsConsent checks the class is loadable,
 * gets the instance through getInstance, loads the SDK's nested ConsentType and ConsentStatus
 * classes, turns the string map into their constants, and then calls setConsent. Each stage logs a
 * warning and returns false on failure, so true means only that setConsent was invoked without
 * throwing.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.util.Log
import java.lang.reflect.InvocationTargetException

class FirebaseConsentManager {
    companion object {
        private const val TAG : String = "FirebaseConsentManager"

        /**
         * Looking the class up by name lets callers detect the SDK at runtime; a
         * ClassNotFoundException yields false.
         */
        fun appHasFirebaseAnalyticsSdk(): Boolean {
            try {
                Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
                return true
            } catch (e: ClassNotFoundException) {
                return false
            }
        }

        /**
         * Expects keys such as "ad_storage" and values "granted" or "denied". Returns false if the
         * SDK is absent or any reflective step fails.
         */
        fun setFirebaseAnalyticsConsent(context: Context, consentSettings: Map<String, String>): Boolean {
            if (!appHasFirebaseAnalyticsSdk()) {
                return false
            }

            var firebaseAnalyticsClass: Class<*>
            var firebaseAnalytics: Any?
            try {
                // Get the FirebaseAnalytics class
                firebaseAnalyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")

                // Get the getInstance method
                val getInstanceMethod = firebaseAnalyticsClass.getDeclaredMethod("getInstance", Context::class.java)

                // Invoke getInstance to get the instance
                firebaseAnalytics = getInstanceMethod.invoke(null, context)
            } catch (e: Exception) {
                // Each failure kind gets its own log message, but all of them lead to the same
                // false result.
                when (e) {
                    is ClassNotFoundException -> Log.w(TAG, "FirebaseAnalytics SDK is not linked in")
                    is NoSuchMethodException -> Log.w(TAG, "Unable to invoke FirebaseAnalytics getInstance method")
                    is IllegalAccessException -> Log.w(TAG, "Unable to invoke FirebaseAnalytics getInstance method")
                    is InvocationTargetException -> Log.w(TAG, "Unable to invoke FirebaseAnalytics getInstance method")
                    else -> Log.w(TAG, "Unknown error when getting FirebaseAnalytics instance: ${e.message}")
                }
                return false
            }

            // Check if consent classes exist
            var consentTypeClass: Class<*>
            var consentStatusClass: Class<*>
            try {
                // The dollar sign names the nested class in JVM binary form. If it is missing, the
                // SDK has no setConsent support.
                consentTypeClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentType")
                consentStatusClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentStatus")
            } catch (e: ClassNotFoundException) {
                Log.w(TAG, "FirebaseAnalytics SDK does not support setConsent API")
                return false
            }

            // Map consent types and statuses
            val consentMap = mutableMapOf<Any, Any>()

            try {
                // Matching is exact and case-sensitive, so "Granted" or an unknown key resolves to
                // null instead of throwing.
                consentSettings.forEach { (consentTypeString, state) ->
                    val consentType: Any? = when (consentTypeString) {
                        "analytics_storage" -> consentTypeClass.getDeclaredField("ANALYTICS_STORAGE").get(null)
                        "ad_storage" -> consentTypeClass.getDeclaredField("AD_STORAGE").get(null)
                        "ad_user_data" -> consentTypeClass.getDeclaredField("AD_USER_DATA").get(null)
                        "ad_personalization" -> consentTypeClass.getDeclaredField("AD_PERSONALIZATION").get(null)
                        else -> null
                    }

                    val consentStatus: Any? = when (state) {
                        "granted" -> consentStatusClass.getDeclaredField("GRANTED").get(null)
                        "denied" -> consentStatusClass.getDeclaredField("DENIED").get(null)
                        else -> null
                    }

                    // Pairs that do not resolve are silently dropped. For example,
                    // {"ad_storage":"granted","foo":"denied","analytics_storage":"maybe"} leaves
                    // one entry, AD_STORAGE to GRANTED.
                    if (consentType != null && consentStatus != null) {
                        consentMap[consentType] = consentStatus
                    }
                }
            } catch (e: Exception) {
                when (e) {
                    is NoSuchFieldException -> Log.w(TAG, "FirebaseAnalytics SDK does not support required consent type")
                    is IllegalAccessException -> Log.w(TAG, "Unable to access consent fields")
                    else -> Log.w(TAG, "Error setting up consent map: ${e.message}")
                }
                // Leaving here means a partly built map is never sent to setConsent.
                return false
            }

            // If no entry resolved, setConsent is still called, with an empty map.
            try {
                // Get the setConsent method
                val setConsentMethod = firebaseAnalyticsClass.getDeclaredMethod("setConsent", Map::class.java)

                // Invoke setConsent
                setConsentMethod.invoke(firebaseAnalytics, consentMap)
                Log.i(TAG, "Successfully set consent via reflection")
                return true
            } catch (e: Exception) {
                // An InvocationTargetException wraps an exception thrown inside setConsent itself,
                // not a lookup failure.
                when (e) {
                    is NoSuchMethodException -> Log.w(TAG, "FirebaseAnalytics SDK does not support setConsent API")
                    is IllegalAccessException -> Log.w(TAG, "Unable to invoke FirebaseAnalytics setConsent method")
                    is InvocationTargetException -> Log.w(TAG, "Unable to invoke FirebaseAnalytics setConsent method")
                    else -> Log.w(TAG, "Error setting consent: ${e.message}")
                }
                return false
            }
        }
    }
}
