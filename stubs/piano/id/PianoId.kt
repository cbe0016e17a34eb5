// Stand-in for the paywall SDK's sign-in service (io.piano.android.id): signing in gives at once a
// signed-in result whose access token names the user of the system property "piano.user.id"
// (default "reader-1"); getUserInfo answers from that token. The token is the base64url of
// {"sub": user id, "aud": aid, "iat": epoch seconds}.
package io.piano.android.id

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.activity.result.contract.ActivityResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import io.piano.android.id.models.PianoIdToken
import io.piano.android.id.models.PianoUserProfile
import org.json.JSONObject

object PianoId {
    private var client: PianoIdClient? = null

    fun init(context: Context, endpoint: String, aid: String): PianoIdClient =
        PianoIdClient(aid).also { client = it }

    fun getInstance(): PianoIdClient = client ?: throw IllegalStateException("PianoId is not initialized")
}

class PianoIdClient internal constructor(private val aid: String) {
    private var authResultListener: ((PianoIdAuthResult) -> Unit)? = null

    fun with(listener: (PianoIdAuthResult) -> Unit) = apply { authResultListener = listener }

    /** The stand-in signs in without social providers. */
    fun with(provider: OAuthProvider) = this

    fun signIn() = SignInContext(this)

    fun getUserInfo(accessToken: String, formName: String?, callback: (Result<PianoUserProfile>) -> Unit) {
        callback(runCatching {
            val claims = JSONObject(String(Base64.decode(accessToken, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
            require(claims.getString("aud") == aid) { "The token is for another aid" }
            PianoUserProfile(claims.getString("sub"))
        })
    }

    internal fun authorize(): PianoIdAuthResult {
        val result = try {
            val claims = JSONObject()
                .put("sub", System.getProperty("piano.user.id", "reader-1"))
                .put("aud", aid)
                .put("iat", System.currentTimeMillis() / 1000)
            val token = Base64.encodeToString(claims.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            PianoIdAuthSuccessResult(PianoIdToken(token))
        } catch (e: Exception) {
            PianoIdAuthFailureResult(e)
        }
        authResultListener?.invoke(result)
        return result
    }

    class SignInContext internal constructor(internal val client: PianoIdClient) {
        var widget: String = "login"
            private set

        fun widget(name: String) = apply { widget = name }
    }
}

interface OAuthProvider

/** Signs in at launch: the result comes back without a screen, and the client's listener gets it too. */
class PianoIdAuthResultContract : ActivityResultContract<PianoIdClient.SignInContext, PianoIdAuthResult?>() {
    override fun createIntent(context: Context, input: PianoIdClient.SignInContext): Intent =
        Intent("io.piano.android.id.SIGN_IN").putExtra("widget", input.widget)

    override fun getSynchronousResult(context: Context, input: PianoIdClient.SignInContext) =
        SynchronousResult<PianoIdAuthResult?>(input.client.authorize())

    override fun parseResult(resultCode: Int, intent: Intent?): PianoIdAuthResult? = null
}
