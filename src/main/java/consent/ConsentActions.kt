/*
 * Records consent-screen interactions on one shared tracker and hands results back to the UI as
 * LiveData. Each method first records a named event with tracker.record. Navigation and plain
 * actions then move the tracker's pendingEvents into an EventBatch and send it, while acceptance
 * and consent actions instead emit a stored consent string. The tracker is read from
 * ChoiceCmpHolder once, when this object initializes, so later changes to that holder's value are
 * not seen here.
 */
package consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.util.ChoiceCmpHolder
import storage.ConsentStringKey
import java.util.UUID

object ConsentActions {
    val tracker = ChoiceCmpHolder.eventTracker.value
    /**
     * A new random id is made when the object initializes; being a var, callers can replace it.
     */
    var sessionId: UUID = UUID.randomUUID()

    private val cachedConsentStringPairs: MutableMap<Pair<ConsentAcceptanceState, ConsentAction>, Pair<String?, String?>> = LinkedHashMap()
    private val cachedAcceptanceStateStrings: MutableMap<Triple<ConsentAction, ConsentAcceptanceState, String?>, String> = LinkedHashMap()

    suspend fun navigateToPage(regulation: Regulation, pageNo: Int) {
        tracker.record("goToPage", pageNo.toString())
        // Pending events are only sent once at least two have been collected
        if (tracker.pendingEvents.size >= 2) {
            // Copy first, so clearing pendingEvents below cannot empty the batch being sent.
            val events = ArrayList(tracker.pendingEvents)
            val batch = EventBatch(events)
            tracker.pendingEvents.clear()
            tracker.sendEvents(EventType.NAVIGATION, batch, regulation)
        }
    }

    fun trackAction(action: ConsentAction): LiveData<String> {
        val regulation = Regulation.GDPR
        tracker.record(action.eventName, "click")
        // The builder runs only once the LiveData has an active observer, so the batch is drained
        // and sent then, not at call time; regulation is always GDPR.
        return liveData {
            val events = ArrayList(tracker.pendingEvents)
            val batch = EventBatch(events)
            tracker.pendingEvents.clear()
            emit(tracker.sendEvents(EventType.CLICK, batch, regulation))
        }
    }

    fun sendAcceptanceAction(action: ConsentAction, consentAcceptanceState: ConsentAcceptanceState): LiveData<String> {
        // Any action other than the three named here maps to the PARTIAL_CONSENT name.
        val eventType = when (action) {
            ConsentAction.SAVE_AND_EXIT -> ConsentAction.SAVE_AND_EXIT.toString()
            ConsentAction.ACCEPT_ALL -> ConsentAction.ACCEPT_ALL.toString()
            ConsentAction.REJECT_ALL -> ConsentAction.REJECT_ALL.toString()
            else -> ConsentAction.PARTIAL_CONSENT.toString()
        }
        // Acceptance state as a numeric code
        val state = when (consentAcceptanceState.ordinal) {
            0 -> 1
            2 -> 2
            else -> 3
        }

        tracker.record(eventType, "click")
        // Read at call time; the LiveData emits this value, or an empty string if nothing is
        // saved.
        val mspaJurisdiction = ChoiceCmpHolder.consentStrings.value.get(ConsentStringKey.SAVED_MSPA_JURISDICTION)
        return liveData {
            emit(mspaJurisdiction ?: "")
        }
    }

    fun trackEvent(identifier: String, value: String){
        tracker.record(identifier,value)
    }

    fun sendConsentAction(actionTag: ConsentAction): LiveData<String> {
        val acceptAll: Boolean? = when (actionTag) {
            ConsentAction.ACCEPT_ALL -> true
            ConsentAction.REJECT_ALL -> false
            ConsentAction.SAVE_AND_EXIT -> null
            else -> false
        }
        // Same mapping as sendAcceptanceAction: unlisted actions become PARTIAL_CONSENT.
        val eventType = when (actionTag) {
            ConsentAction.ACCEPT_ALL -> ConsentAction.ACCEPT_ALL.toString()
            ConsentAction.REJECT_ALL -> ConsentAction.REJECT_ALL.toString()
            ConsentAction.SAVE_AND_EXIT -> ConsentAction.SAVE_AND_EXIT.toString()
            else -> ConsentAction.PARTIAL_CONSENT.toString()
        }
        // The TC string is captured before the LiveData is built and is emitted as an empty string
        // when missing.
        val tcString = ChoiceCmpHolder.consentStrings.value.get(ConsentStringKey.TC_STRING)
        val uspString = ChoiceCmpHolder.consentStrings.value.get(ConsentStringKey.HDR_GPP_STRING)

        tracker.record(eventType, "click")
        return liveData {
            emit(tcString ?: "")
        }
    }
}
