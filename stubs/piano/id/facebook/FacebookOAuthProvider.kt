// Stand-in for the paywall SDK's social sign-in providers; the sign-in stand-in does not use them.
package io.piano.android.id.facebook

import io.piano.android.id.OAuthProvider

class FacebookOAuthProvider : OAuthProvider
