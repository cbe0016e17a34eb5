// Stand-in for the paywall/sign-in SDK's sign-in part (io.piano.android.id), which is not served:
// only the members the app calls. A fuller stand-in comes with the sign-in issue.
package io.piano.android.id

import io.piano.android.id.models.PianoIdToken
import io.piano.android.id.models.PianoUserProfile

class PianoIdClient {
    /** Answers the profile of the user the token was issued for: the token is `<uid>.<secret>`. */
    fun getUserInfo(accessToken: String, formName: String?, callback: (Result<PianoUserProfile>) -> Unit) {
        val uid = accessToken.substringBefore('.', "")
        callback(if (uid.isNotEmpty()) Result.success(PianoUserProfile(uid)) else Result.failure(IllegalArgumentException("invalid token")))
    }
}

object PianoId {
    private val client = PianoIdClient()

    fun getInstance(): PianoIdClient = client
}
