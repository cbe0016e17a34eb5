// Stand-in for the analytics SDK (io.piano.android.cxense), which is not served: the members the app calls.
package io.piano.android.cxense

class CxenseSdk private constructor() {
    var userId: String? = null
        private set

    fun setUserId(uid: String) {
        userId = uid
    }

    companion object {
        private val instance = CxenseSdk()

        fun getInstance(): CxenseSdk = instance
    }
}
