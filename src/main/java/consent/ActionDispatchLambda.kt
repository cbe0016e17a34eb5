/*
 * Forwards category, action and label to the shared tracker's track call, with false passed first.
 */
package consent

suspend fun ActionDispatchLambda(category: String, action: String, label: String) {
    ConsentActions.tracker.track(false, category, action, label)
}
