// Stand-in for the analytics SDK (io.piano.android.cxense): keeps the credentials and the user id
// that the app hands it.
package io.piano.android.cxense

class CxenseSdk private constructor() {
    val configuration = Configuration()
    private var user: String? = null
    val userId: String? get() = user

    fun setUserId(id: String) {
        user = id
    }

    class Configuration {
        private var provider: CredentialsProvider? = null
        val credentialsProvider: CredentialsProvider? get() = provider

        fun setCredentialsProvider(provider: CredentialsProvider) {
            this.provider = provider
        }
    }

    companion object {
        private val instance = CxenseSdk()

        fun getInstance(): CxenseSdk = instance
    }
}

interface CredentialsProvider {
    fun getUsername(): String
    fun getApiKey(): String
    fun getDmpPushPersistentId(): String
}
