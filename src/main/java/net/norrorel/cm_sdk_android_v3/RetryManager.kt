package net.norrorel.cm_sdk_android_v3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RetryManager(
  private val maxRetryCount: Int = 3,
  private val baseDelay: Long = 2000,
  internal val retryable: WebViewManager,
  private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default),
) {
  private var retryCount = 0

  fun reset() {
    retryCount = 0
  }

  private fun canRetry() = retryCount < maxRetryCount

  fun retry(completion: (Boolean) -> Unit) {
    if (!canRetry()) {
      println("Max retry count reached.")
      completion(false)
      return
    }

    // Exponential backoff based on the attempt count before this retry
    val delayTime = baseDelay * (1 shl retryCount)
    // With the defaults the delays are 2000, 4000 and 8000 ms; a fourth call fails immediately
    // until reset.
    retryCount++

    coroutineScope.launch {
      delay(delayTime)

      // A started reload is no success yet: the count is reset by the page's first message, so
      // consecutive failed loads keep lengthening the delay until the last retry.
      retryable.performRetry { success ->
        completion(success)
      }
    }
  }
}
