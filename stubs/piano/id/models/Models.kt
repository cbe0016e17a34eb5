// Stand-in for the paywall SDK's sign-in models (io.piano.android.id.models).
package io.piano.android.id.models

sealed class PianoIdAuthResult

data class PianoIdAuthSuccessResult(val token: PianoIdToken?) : PianoIdAuthResult()

data class PianoIdAuthFailureResult(val exception: Exception) : PianoIdAuthResult()

data class PianoIdToken(val accessToken: String)

data class PianoUserProfile(val uid: String)

/** A custom field value of a profile update; its fields are not used by the app. */
class CustomField
