package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.util.Log
import java.lang.reflect.InvocationTargetException

/**
 * Manager for coordinating consent settings with third-party SDKs via reflection.
 */
class ThirdPartyConsentManager {
  companion object {
    private const val TAG = "ThirdPartyConsentManager"

    /**
     * Check if AppsFlyer SDK is available in the app
     */
    fun appHasAppsFlyerSdk(): Boolean {
      // Presence is checked by class name so the app needs no compile-time dependency; only
      // ClassNotFoundException is treated as absent.
      return try {
        Class.forName("com.appsflyer.AppsFlyerLib")
        true
      } catch (e: ClassNotFoundException) {
        false
      }
    }

    /**
     * Set consent settings for AppsFlyer SDK if available in the app.
     * This works by finding the SDK at runtime and calling methods via reflection,
     * without adding any compile-time dependencies.
     */
    fun setAppsFlyerConsent(context: Context, consentSettings: Map<String, String>): Boolean {
      // False here means the SDK is absent; later false results mean a reflective step failed.
      if (!appHasAppsFlyerSdk()) {
        return false
      }

      return try {
        val appsFlyerLibClass = Class.forName("com.appsflyer.AppsFlyerLib")
        val getInstanceMethod = appsFlyerLibClass.getDeclaredMethod("getInstance")
        // Passing null as the receiver invokes the static getInstance.
        val instance = getInstanceMethod.invoke(null)

        // AppsFlyerLib.isInit() returns false if init() hasn't been called yet.
        var flySdkIsInitialized = true
        // A failing isInit lookup or call is swallowed so consent is still applied.
        try {
          val isInitMethod = appsFlyerLibClass.getDeclaredMethod("isInit")
          // A null or non-Boolean result counts as initialized; false is only logged, and consent
          // is set anyway.
          flySdkIsInitialized = isInitMethod.invoke(instance) as? Boolean ?: true
          if (!flySdkIsInitialized) {
            Log.w(TAG, "AppsFlyer SDK is present but not initialized by the app yet")
          }
        } catch (e: Exception) {
          // Initialization status could not be checked, log but proceed
          Log.d(TAG, "Could not check AppsFlyer initialization status, proceeding anyway")
        }

        val appsFlyerConsentClass = Class.forName("com.appsflyer.AppsFlyerConsent")

        // Create consent object based on consent settings
        val adStorage = consentSettings["ad_storage"]
        val adPersonalization = consentSettings["ad_personalization"]

        // Only the exact string "granted" counts; a missing key, "denied" or "GRANTED" all count
        // as denied.
        val hasAdStorageConsent = adStorage == "granted"
        val hasAdPersonalizationConsent = adPersonalization == "granted"

        // Either branch passes the two flags to forGDPRUser, e.g. ad_storage denied and
        // ad_personalization granted gives (false, true).
        val consent = if (!hasAdStorageConsent && !hasAdPersonalizationConsent) {
          // Both denied - use forGDPRUser with both set to false
          val forGdprUserMethod = appsFlyerConsentClass.getDeclaredMethod(
            "forGDPRUser",
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType
          )
          forGdprUserMethod.invoke(null, false, false)
        } else {
          // At least one is granted - use forGDPRUser
          val forGdprUserMethod = appsFlyerConsentClass.getDeclaredMethod(
            "forGDPRUser",
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType
          )
          forGdprUserMethod.invoke(null, hasAdStorageConsent, hasAdPersonalizationConsent)
        }

        // Call AppsFlyerLib.setConsentData(consent)
        val setConsentDataMethod = appsFlyerLibClass.getDeclaredMethod(
          "setConsentData",
          appsFlyerConsentClass
        )
        // The consent object goes to the same singleton fetched from getInstance above.
        setConsentDataMethod.invoke(instance, consent)

        Log.i(TAG, "Successfully set AppsFlyer consent via reflection (adStorage: $hasAdStorageConsent, adPersonalization: $hasAdPersonalizationConsent)")
        true
      } catch (e: Exception) {
        // Every Exception ends as false; an exception thrown inside the SDK arrives wrapped as
        // InvocationTargetException, whose cause message is logged.
        when (e) {
          is ClassNotFoundException -> Log.w(TAG, "AppsFlyer SDK classes not found")
          is NoSuchMethodException -> Log.w(TAG, "AppsFlyer SDK method not found - possibly incompatible version")
          is IllegalAccessException -> Log.w(TAG, "Unable to access AppsFlyer methods")
          is InvocationTargetException -> Log.w(TAG, "Error invoking AppsFlyer method: ${e.targetException?.message}")
          else -> Log.w(TAG, "Unexpected error setting AppsFlyer consent: ${e.message}")
        }
        false
      }
    }

    /**
     * Check if Adjust SDK is available in the app
     */
    fun appHasAdjustSdk(): Boolean {
      return try {
        Class.forName("com.adjust.sdk.Adjust")
        true
      } catch (e: ClassNotFoundException) {
        false
      }
    }

    /**
     * Set consent settings for Adjust SDK if available in the app.
     * This works by finding the SDK at runtime and calling methods via reflection,
     * without adding any compile-time dependencies.
     */
    fun setAdjustConsent(context: Context, consentSettings: Map<String, String>): Boolean {
      if (!appHasAdjustSdk()) {
        return false
      }

      return try {
        // Get Adjust class
        val adjustClass = Class.forName("com.adjust.sdk.Adjust")

        // Extract consent settings
        val adStorage = consentSettings["ad_storage"]
        // Adjust reads three keys; ad_user_data is not consulted here.
        val analyticsStorage = consentSettings["analytics_storage"]
        val adPersonalization = consentSettings["ad_personalization"]

        val hasAdStorageConsent = adStorage == "granted"
        val hasAnalyticsStorageConsent = analyticsStorage == "granted"
        val hasAdPersonalizationConsent = adPersonalization == "granted"

        // Get PrivacyConsent class for reference
        Class.forName("com.adjust.sdk.Adjust\$PrivacyConsent")

        // We're doing a static method call, so pass null as the first parameter for Adjust.setGdprAdPersonalizationConsent
        if (hasAdPersonalizationConsent) {
          // Each setter is static, so null is the receiver; the value passed equals the
          // corresponding flag.
          val setGdprAdPersonalizationConsentMethod = adjustClass.getDeclaredMethod(
            "setGdprAdPersonalizationConsent",
            Boolean::class.javaPrimitiveType
          )
          setGdprAdPersonalizationConsentMethod.invoke(null, true)
        } else {
          val setGdprAdPersonalizationConsentMethod = adjustClass.getDeclaredMethod(
            "setGdprAdPersonalizationConsent",
            Boolean::class.javaPrimitiveType
          )
          setGdprAdPersonalizationConsentMethod.invoke(null, false)
        }

        // Setters run in order personalization, analytics, ad storage; if a later one throws,
        // earlier ones stay applied but the result is false.
        if (hasAnalyticsStorageConsent) {
          val setGdprAnalyticsConsentMethod = adjustClass.getDeclaredMethod(
            "setGdprAnalyticsConsent",
            Boolean::class.javaPrimitiveType
          )
          setGdprAnalyticsConsentMethod.invoke(null, true)
        } else {
          val setGdprAnalyticsConsentMethod = adjustClass.getDeclaredMethod(
            "setGdprAnalyticsConsent",
            Boolean::class.javaPrimitiveType
          )
          setGdprAnalyticsConsentMethod.invoke(null, false)
        }

        if (hasAdStorageConsent) {
          val setGdprAdStorageConsentMethod = adjustClass.getDeclaredMethod(
            "setGdprAdStorageConsent",
            Boolean::class.javaPrimitiveType
          )
          setGdprAdStorageConsentMethod.invoke(null, true)
        } else {
          val setGdprAdStorageConsentMethod = adjustClass.getDeclaredMethod(
            "setGdprAdStorageConsent",
            Boolean::class.javaPrimitiveType
          )
          setGdprAdStorageConsentMethod.invoke(null, false)
        }

        Log.i(TAG, "Successfully set Adjust consent via reflection (adStorage: $hasAdStorageConsent, analyticsStorage: $hasAnalyticsStorageConsent, adPersonalization: $hasAdPersonalizationConsent)")
        true
      } catch (e: Exception) {
        when (e) {
          is ClassNotFoundException -> Log.w(TAG, "Adjust SDK classes not found")
          is NoSuchMethodException -> Log.w(TAG, "Adjust SDK method not found - possibly incompatible version")
          is IllegalAccessException -> Log.w(TAG, "Unable to access Adjust methods")
          is InvocationTargetException -> Log.w(TAG, "Error invoking Adjust method: ${e.targetException?.message}")
          else -> Log.w(TAG, "Unexpected error setting Adjust consent: ${e.message}")
        }
        false
      }
    }

    /**
     * Check if Branch SDK is available in the app
     */
    fun appHasBranchSdk(): Boolean {
      return try {
        Class.forName("io.branch.referral.Branch")
        true
      } catch (e: ClassNotFoundException) {
        false
      }
    }

    /**
     * Set consent settings for Branch SDK if available in the app.
     * This works by finding the SDK at runtime and calling methods via reflection,
     * without adding any compile-time dependencies.
     */
    fun setBranchConsent(context: Context, consentSettings: Map<String, String>): Boolean {
      if (!appHasBranchSdk()) {
        return false
      }

      return try {
        // Get Branch class
        val branchClass = Class.forName("io.branch.referral.Branch")
        // Both classes are resolved before any call, so a missing BranchUserData class changes
        // nothing.
        val branchUserDataClass = Class.forName("io.branch.referral.util.BranchUserData")

        // Extract consent settings
        val adStorage = consentSettings["ad_storage"]
        val analyticsStorage = consentSettings["analytics_storage"]
        val adUserData = consentSettings["ad_user_data"]

        val hasAdStorageConsent = adStorage == "granted"
        val hasAnalyticsStorageConsent = analyticsStorage == "granted"
        val hasAdUserDataConsent = adUserData == "granted"

        // Get Branch instance
        val getInstanceMethod = branchClass.getDeclaredMethod("getInstance")
        val branchInstance = getInstanceMethod.invoke(null)

        // Get BranchUserData
        val getUserDataMethod = branchClass.getDeclaredMethod("getUserData")
        val branchUserData = getUserDataMethod.invoke(branchInstance)

        // Disable tracking if neither ad nor analytics storage is granted
        if (!hasAdStorageConsent && !hasAnalyticsStorageConsent) {
          // Tracking is disabled only when ad_storage and analytics_storage are both not granted;
          // either grant enables it.
          val setTrackingDisabledMethod = branchUserDataClass.getDeclaredMethod(
            "setTrackingDisabled",
            Boolean::class.javaPrimitiveType
          )
          setTrackingDisabledMethod.invoke(branchUserData, true)
        } else {
          val setTrackingDisabledMethod = branchUserDataClass.getDeclaredMethod(
            "setTrackingDisabled",
            Boolean::class.javaPrimitiveType
          )
          setTrackingDisabledMethod.invoke(branchUserData, false)
        }

        // Set GDPR flag
        val setIsGDPRMethod = branchUserDataClass.getDeclaredMethod(
          "setIsGDPR",
          Boolean::class.javaPrimitiveType
        )
        // The GDPR flag is always set true, independent of the consent values.
        setIsGDPRMethod.invoke(branchUserData, true)

        // Set DMA consent status based on ad_storage or ad_user_data
        val setDmaConsentMethod = branchUserDataClass.getDeclaredMethod(
          "setDMAConsentStatus",
          Boolean::class.javaPrimitiveType
        )
        // Either grant suffices: ad_storage denied with ad_user_data granted still gives DMA
        // consent true.
        val dmaConsent = hasAdStorageConsent || hasAdUserDataConsent
        setDmaConsentMethod.invoke(branchUserData, dmaConsent)

        Log.i(TAG, "Successfully set Branch consent via reflection (tracking${if (!hasAdStorageConsent && !hasAnalyticsStorageConsent) " disabled" else " enabled"}, DMA consent ${if (dmaConsent) "granted" else "denied"})")
        true
      } catch (e: Exception) {
        when (e) {
          is ClassNotFoundException -> Log.w(TAG, "Branch SDK classes not found")
          is NoSuchMethodException -> Log.w(TAG, "Branch SDK method not found - possibly incompatible version")
          is IllegalAccessException -> Log.w(TAG, "Unable to access Branch methods")
          is InvocationTargetException -> Log.w(TAG, "Error invoking Branch method: ${e.targetException?.message}")
          else -> Log.w(TAG, "Unexpected error setting Branch consent: ${e.message}")
        }
        false
      }
    }

    /**
     * Set consent settings for all supported third-party SDKs if they are available in the app.
     * Returns a map of SDK names to their consent setting success status.
     */
    fun setAllThirdPartyConsent(context: Context, consentSettings: Map<String, String>): Map<String, Boolean> {
      // Only SDKs detected here get an entry, so an empty map means none was found; mutableMapOf
      // keeps insertion order.
      val results = mutableMapOf<String, Boolean>()

      // Handle AppsFlyer if available
      if (appHasAppsFlyerSdk()) {
        // Each setter catches its own exceptions, so a failure here does not stop Adjust or Branch
        // from being handled.
        val appsFlyerResult = setAppsFlyerConsent(context, consentSettings)
        results["AppsFlyer"] = appsFlyerResult
      }

      // Handle Adjust if available
      if (appHasAdjustSdk()) {
        val adjustResult = setAdjustConsent(context, consentSettings)
        results["Adjust"] = adjustResult
      }

      // Handle Branch if available
      if (appHasBranchSdk()) {
        val branchResult = setBranchConsent(context, consentSettings)
        results["Branch"] = branchResult
      }

      return results
    }
  }
}
