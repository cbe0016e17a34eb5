/*
 * One-method contract whose performRetry reports its outcome through a Boolean completion
 * callback.
 */
package net.norrorel.cm_sdk_android_v3

interface Retryable {
  fun performRetry(completion: (Boolean) -> Unit)
}
