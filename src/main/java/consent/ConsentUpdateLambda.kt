/*
 * Unwraps the regulation and consent refs for the tracker's updateConsent, inverting accepted, so
 * true is passed as false.
 */
package consent

import kotlin.jvm.internal.Ref

suspend fun ConsentUpdateLambda(regulationRef: Ref.ObjectRef<Regulation>, consentRef: Ref.ObjectRef<ConsentData>, actionLabel: String, accepted: Boolean) {
    ConsentActions.tracker.updateConsent(regulationRef.element, consentRef.element, actionLabel, !accepted)
}
