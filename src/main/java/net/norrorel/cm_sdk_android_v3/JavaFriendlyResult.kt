package net.norrorel.cm_sdk_android_v3

/**
 * A completion result for Java callers, made from the boxed kotlin.Result that Java receives.
 */
class JavaFriendlyResult<T>(result: Any?) {
    @Suppress("UNCHECKED_CAST")
    private val result = result as Result<T>

    fun isSuccess(): Boolean = result.isSuccess

    fun getError(): Throwable? = result.exceptionOrNull()
}
