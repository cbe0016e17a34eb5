/*
 * Forwards a consent request for an identifier and regulation to the shared tracker.
 */
package consent

suspend fun ConsentRequestLambda(identifier: String, regulation: Regulation, enabled: Boolean) {
    ConsentActions.tracker.requestConsent(identifier, regulation, enabled)
}
