// Stand-in for the paywall/sign-in SDK's token and profile models (io.piano.android.id.models).
package io.piano.android.id.models

data class PianoIdToken(val accessToken: String)

data class PianoUserProfile(val uid: String)
