/*
 * Consent dialog actions, each with the event name it reports.
 */
package consent

enum class ConsentAction(val eventName: String) {
    SAVE_AND_EXIT("saveAndExit"),
    ACCEPT_ALL("acceptAll"),
    REJECT_ALL("rejectAll"),
    PARTIAL_CONSENT("partialConsent")
}
