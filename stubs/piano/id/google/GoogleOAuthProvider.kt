// Stand-in for the paywall SDK's social sign-in providers; the sign-in stand-in does not use them.
package io.piano.android.id.google

import io.piano.android.id.OAuthProvider

class GoogleOAuthProvider : OAuthProvider
