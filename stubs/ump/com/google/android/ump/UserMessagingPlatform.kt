// Stand-in for Google's User Messaging Platform SDK (not served by Maven Central): only the members
// the ad SDK calls. No consent server is asked: consent is required only in the EEA (the debug
// geography, or else the system property "ump.region"); elsewhere it is not required. The consent
// form is a plain placeholder view over the activity; a tap on it gives consent. The status is
// stored in the SDK's own preferences file, as the ad SDK reads it from there.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout

class FormError(val errorCode: Int, val message: String)

class ConsentDebugSettings private constructor(val debugGeography: Int, val testDeviceHashedIds: List<String>) {
    object DebugGeography {
        const val DEBUG_GEOGRAPHY_DISABLED = 0
        const val DEBUG_GEOGRAPHY_EEA = 1
        const val DEBUG_GEOGRAPHY_NOT_EEA = 2
    }

    class Builder(private val context: Context) {
        private var geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED
        private val ids = mutableListOf<String>()

        fun addTestDeviceHashedId(id: String) = apply { ids.add(id) }
        fun setDebugGeography(geography: Int) = apply { this.geography = geography }
        fun build() = ConsentDebugSettings(geography, ids.toList())
    }
}

class ConsentRequestParameters private constructor(val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var debugSettings: ConsentDebugSettings? = null

        fun setConsentDebugSettings(settings: ConsentDebugSettings) = apply { debugSettings = settings }
        fun build() = ConsentRequestParameters(debugSettings)
    }
}

class ConsentInformation internal constructor(private val context: Context) {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    val consentStatus: Int get() = preferences.getInt(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN)

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = PrivacyOptionsRequirementStatus.valueOf(
            preferences.getString(KEY_PRIVACY_OPTIONS, null) ?: PrivacyOptionsRequirementStatus.UNKNOWN.name
        )

    val isConsentFormAvailable: Boolean get() = privacyOptionsRequirementStatus == PrivacyOptionsRequirementStatus.REQUIRED

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        // Without a debug geography, the device's region decides: the system property "ump.region" ("EEA" or other)
        val geography = params.consentDebugSettings?.debugGeography ?: ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
        // The debug geography applies on any device here and testDeviceHashedIds is never read,
        // whereas the real SDK applies a debug geography only on test devices.
        val inEea = if (geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED) System.getProperty("ump.region") == "EEA"
            else geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
        val status = when {
            !inEea -> ConsentStatus.NOT_REQUIRED
            consentStatus == ConsentStatus.OBTAINED -> ConsentStatus.OBTAINED
            else -> ConsentStatus.REQUIRED
        }
        store(status, if (inEea) PrivacyOptionsRequirementStatus.REQUIRED else PrivacyOptionsRequirementStatus.NOT_REQUIRED)
        // Success is always reported and onFailure is never called, while the real SDK calls it
        // when the update request fails.
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentInfoUpdateSuccess() }
    }

    fun reset() {
        preferences.edit().clear().apply()
    }

    internal fun store(status: Int, privacyOptions: PrivacyOptionsRequirementStatus) {
        preferences.edit()
            .putInt(KEY_CONSENT_STATUS, status)
            .putString(KEY_PRIVACY_OPTIONS, privacyOptions.name)
            .apply()
    }

    private companion object {
        const val PREFERENCES = "__GOOGLE_FUNDING_CHOICE_SDK_INTERNAL__"
        const val KEY_CONSENT_STATUS = "consent_status"
        const val KEY_PRIVACY_OPTIONS = "privacy_options_requirement_status"
    }
}

fun interface ConsentFormDismissedListener {
    fun onConsentFormDismissed(error: FormError?)
}

object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context) = ConsentInformation(context.applicationContext)

    /** Shows the form when consent is required; the listener hears of its dismissal. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentFormDismissedListener) {
        val information = getConsentInformation(activity)
        if (information.consentStatus != ConsentInformation.ConsentStatus.REQUIRED) return listener.onConsentFormDismissed(null)
        showForm(activity, information, listener)
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentFormDismissedListener) {
        val information = getConsentInformation(activity)
        if (information.privacyOptionsRequirementStatus != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            return listener.onConsentFormDismissed(FormError(3, "Privacy options form is not required."))
        }
        showForm(activity, information, listener)
    }

    private fun showForm(activity: Activity, information: ConsentInformation, listener: ConsentFormDismissedListener) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val form = FrameLayout(activity).apply { setBackgroundColor(Color.WHITE) }
        form.setOnClickListener {
            content.removeView(form)
            // A tap always records OBTAINED, so the user cannot decline; no IABTCF_ values are
            // written to the default preferences, which the real form stores when it gathers
            // consent under TCF.
            information.store(ConsentInformation.ConsentStatus.OBTAINED, information.privacyOptionsRequirementStatus)
            listener.onConsentFormDismissed(null)
        }
        content.addView(form, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
